package zendesk.chat;

// SKELETON
public class PushData {
    public enum Type { MESSAGE, END, JOIN }
    public Type getType() { return null; }
    public String getAuthor() { return null; }
    public String getMessage() { return null; }
}
