/*
 * Outcome that carries a value set once in the constructor.
 */
package app.result;

public final class SuccessOutcome<T> extends Outcome<T> {
    public final T value;

    public SuccessOutcome(T t) {
        this.value = t;
    }

    public final T getValue() {
        return this.value;
    }
}
