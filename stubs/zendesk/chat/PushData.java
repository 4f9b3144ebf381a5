/*
 * Stand-in for PushData of the Zendesk Chat SDK (not served by any registry): a chat push as read by
 * PushNotificationsProvider, with its type, its author and its message.
 */
package zendesk.chat;

public class PushData {
    public enum Type { MESSAGE, END, JOIN }

    private final Type type;
    private final String author;
    private final String message;

    PushData(Type type, String author, String message) {
        this.type = type;
        this.author = author;
        this.message = message;
    }

    public Type getType() { return type; }

    public String getAuthor() { return author; }

    public String getMessage() { return message; }
}
