/*
 * Outcome with no value, shared through the single static instance.
 */
package app.result;

public final class EmptyOutcome extends Outcome {
    public static final EmptyOutcome instance = new EmptyOutcome();

    public EmptyOutcome() {
        super();
    }
}
