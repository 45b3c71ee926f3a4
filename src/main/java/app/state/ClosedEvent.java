/*
 * Event marking a close, shared through one static instance.
 */
package app.state;

public final class ClosedEvent extends Event {
    public static final ClosedEvent instance = new ClosedEvent();

    public ClosedEvent() {
        super();
    }
}
