package io.smooch.core;

// SKELETON
public class Message {
    public String getId() { return null; }
    public String getText() { return null; }
}
