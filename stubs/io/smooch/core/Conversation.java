/*
 * Stand-in for Conversation of the Smooch SDK (no registry here serves it): a conversation as the
 * in-memory server of the stand-in Smooch keeps it, with its id, display name, description,
 * metadata and messages.
 */
package io.smooch.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Conversation {
    private final String id;
    String displayName;
    String description;
    final Map<String, Object> metadata;
    private final List<Message> messages = new ArrayList<>();

    Conversation(String id, String displayName, String description, Map<String, Object> metadata) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.metadata = metadata == null ? new HashMap<>() : new HashMap<>(metadata);
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getDescription() { return description; }
    public Map<String, Object> getMetadata() { return metadata; }
    public List<Message> getMessages() { return messages; }
}
