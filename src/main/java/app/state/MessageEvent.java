/*
 * Event carrying a text message in a public mutable field.
 */
package app.state;

public final class MessageEvent extends Event {
    public String message;

    public final String getMessage() {
        return this.message;
    }
}
