package io.smooch.core;

import java.util.List;
import java.util.Map;

// SKELETON
public class Conversation {
    public String getId() { return null; }
    public String getDisplayName() { return null; }
    public String getDescription() { return null; }
    public Map<String, Object> getMetadata() { return null; }
    public List<Message> getMessages() { return null; }
}
