/*
 * Base type for results; subclasses carry a value or none.
 */
package app.result;

public abstract class Outcome<T> {
}
