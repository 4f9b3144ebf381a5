/*
 * Stand-in for RemoteMessage of Firebase Cloud Messaging (firebase-messaging), a push as delivered
 * to FirebaseMessagingService; pushes can't arrive here, so one is built from its data map.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() { return data; }
}
