/*
 * Stand-in for IterableFirebaseMessagingService of Iterable's Android SDK (not served by any
 * registry), the marketing push service. It keeps the token and the pushes handed to it, in place of
 * sending the token to Iterable and showing Iterable's pushes.
 */
package com.iterable.iterableapi;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

public class IterableFirebaseMessagingService extends FirebaseMessagingService {
    private String token;
    private final List<RemoteMessage> messages = new ArrayList<>();

    @Override
    public void onNewToken(String token) { this.token = token; }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) { messages.add(remoteMessage); }

    /** The last token handed to this service. */
    public String getToken() { return token; }

    /** The pushes handed to this service, oldest first. */
    public List<RemoteMessage> getMessages() { return messages; }
}
