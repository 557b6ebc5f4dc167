package event;

/**
 * A message posted on the event bus: its name and, for some, the data it carries.
 */
public class EventMessage<T> {
    public final String message;
    public final T data;

    public EventMessage(String message) {
        this(message, null);
    }

    public EventMessage(String message, T data) {
        this.message = message;
        this.data = data;
    }
}
