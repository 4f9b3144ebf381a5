package io.smooch.core;

import android.app.Application;

import java.util.List;
import java.util.Map;

// SKELETON
public final class Smooch {
    public static void init(Application application, String integrationId, SmoochCallback<InitializationStatus> callback) { }
    public static InitializationStatus getInitializationStatus() { return InitializationStatus.UNKNOWN; }
    public static void login(String externalId, String jwt, SmoochCallback<Void> callback) { }
    public static void logout(SmoochCallback<Void> callback) { }
    public static Conversation getConversation() { return null; }
    public static void getConversationsList(SmoochCallback<List<Conversation>> callback) { }
    public static void getConversationById(String conversationId, SmoochCallback<Conversation> callback) { }
    public static void createConversation(String name, Map<String, String> textTranslations, Map<String, Object> options,
                                          String iconUrl, String description, Map<String, Object> metadata,
                                          SmoochCallback<String> callback) { }
    public static void updateConversationById(String conversationId, String name, String description, String iconUrl,
                                              Map<String, Object> metadata, SmoochCallback<Conversation> callback) { }
}
