/*
 * Common base for state events; it holds no data itself.
 */
package app.state;

public abstract class Event {
}
