/*
 * Stand-in for Smooch, the entry point of the Smooch SDK, which no registry here serves; the chat
 * server behind it can't be had either, so this class also plays that server, in memory. The
 * server lives as long as the app run that initialised it: init starts it empty. It keeps users
 * by externalId, each with their own conversations, plus the logged-in user and the current
 * conversation (the one last created or opened). Only the calls MainApplication and
 * SmoochManagerModule make are here. Answers reach the callback on the main looper, as the module
 * expects; a call that needs a user answers with an error when none is logged in.
 */
package io.smooch.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Smooch {
    private static InitializationStatus status = InitializationStatus.UNKNOWN;
    private static final Map<String, User> users = new HashMap<>();
    static User currentUser;
    private static Conversation current;
    private static int lastId;
    // How the server answers getConversationsList; set by setListAnswer
    private static String listError;
    private static long listDelayMillis;

    public static void init(Application application, String integrationId, SmoochCallback<InitializationStatus> callback) {
        users.clear();
        currentUser = null;
        current = null;
        lastId = 0;
        listError = null;
        listDelayMillis = 0;
        status = InitializationStatus.UNKNOWN;
        // Initialization completes asynchronously and fails without an integration id.
        InitializationStatus result = TextUtils.isEmpty(integrationId) ? InitializationStatus.ERROR : InitializationStatus.SUCCESS;
        new Handler(Looper.getMainLooper()).post(() -> {
            status = result;
            callback.run(new SmoochCallback.Response<>(result == InitializationStatus.SUCCESS ? null : "no integration id", result));
        });
    }

    public static InitializationStatus getInitializationStatus() {
        return status;
    }

    public static void login(String externalId, String jwt, SmoochCallback<Void> callback) {
        if (TextUtils.isEmpty(externalId) || TextUtils.isEmpty(jwt)) {
            answer(callback, "externalId and jwt are required", null, 0);
            return;
        }
        User user = users.get(externalId);
        if (user == null) {
            user = new User(externalId);
            users.put(externalId, user);
        }
        currentUser = user;
        current = null;
        answer(callback, null, null, 0);
    }

    public static void logout(SmoochCallback<Void> callback) {
        currentUser = null;
        current = null;
        answer(callback, null, null, 0);
    }

    public static Conversation getConversation() {
        return current;
    }

    public static void getConversationsList(SmoochCallback<List<Conversation>> callback) {
        if (currentUser == null) {
            answer(callback, "no user logged in", null, 0);
        } else if (listError != null) {
            answer(callback, listError, null, listDelayMillis);
        } else {
            answer(callback, null, new ArrayList<>(currentUser.conversations), listDelayMillis);
        }
    }

    public static void getConversationById(String conversationId, SmoochCallback<Conversation> callback) {
        Conversation conversation = find(conversationId);
        answer(callback, missing(conversation, conversationId), conversation, 0);
    }

    public static void createConversation(String name, Map<String, String> textTranslations, Map<String, Object> options,
                                          String iconUrl, String description, Map<String, Object> metadata,
                                          SmoochCallback<String> callback) {
        if (currentUser == null) {
            answer(callback, "no user logged in", null, 0);
            return;
        }
        // Ids grow with creation, so a later conversation's id sorts greater
        Conversation conversation = new Conversation(String.format("conv%06d", ++lastId), name, description, metadata);
        currentUser.conversations.add(conversation);
        current = conversation;
        answer(callback, null, conversation.getId(), 0);
    }

    public static void updateConversationById(String conversationId, String name, String description, String iconUrl,
                                              Map<String, Object> metadata, SmoochCallback<Conversation> callback) {
        Conversation conversation = find(conversationId);
        if (conversation != null) {
            // Given fields replace the stored ones; metadata keys are merged into the stored metadata.
            if (name != null) conversation.displayName = name;
            if (description != null) conversation.description = description;
            if (metadata != null) conversation.metadata.putAll(metadata);
        }
        answer(callback, missing(conversation, conversationId), conversation, 0);
    }

    /**
     * Called by the stand-in ConversationActivity when it opens: a conversation of the current
     * user becomes the current one. A null or unknown id leaves the current one as it is.
     */
    public static void openConversation(String conversationId) {
        Conversation conversation = find(conversationId);
        if (conversation != null) current = conversation;
    }

    /**
     * For tests: the server answers each later conversation list with error (null for the
     * conversations) after delayMillis on the main looper.
     */
    public static void setListAnswer(String error, long delayMillis) {
        listError = error;
        listDelayMillis = delayMillis;
    }

    // The current user's conversation with this id, or null
    private static Conversation find(String conversationId) {
        if (currentUser != null) {
            for (Conversation conversation : currentUser.conversations) {
                if (conversation.getId().equals(conversationId)) return conversation;
            }
        }
        return null;
    }

    // The error for a conversation that was not found, or null when it was
    private static String missing(Conversation conversation, String conversationId) {
        if (conversation != null) return null;
        return currentUser == null ? "no user logged in" : "no such conversation: " + conversationId;
    }

    private static <T> void answer(SmoochCallback<T> callback, String error, T data, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> callback.run(new SmoochCallback.Response<>(error, data)), delayMillis);
    }
}
