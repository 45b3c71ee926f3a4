/*
 * Event marking the idle state, shared through one static instance.
 */
package app.state;

public final class IdleEvent extends Event {
    public static final IdleEvent instance = new IdleEvent();

    public IdleEvent() {
        super();
    }
}
