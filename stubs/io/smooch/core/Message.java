/*
 * Stand-in for Message of the Smooch SDK (no registry here serves it): one message of a
 * conversation, with its id and text.
 */
package io.smooch.core;

public class Message {
    private final String id;
    private final String text;

    public Message(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() { return id; }
    public String getText() { return text; }
}
