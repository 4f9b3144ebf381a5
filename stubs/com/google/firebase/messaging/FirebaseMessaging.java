/*
 * Stand-in for FirebaseMessaging of Firebase Cloud Messaging (firebase-messaging). The library is
 * served, but a token needs Google Play services and Google's servers, which can't be had here.
 * getToken answers a real play-services-tasks Task: it completes with this install's registration
 * token, made on first use and then kept, and fails while messaging is unavailable. Both states can
 * be set by a test.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static boolean available = true;
    private static String token;

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    /** Whether Play services and the messaging servers can be reached; when not, getToken fails. */
    public static void setAvailable(boolean isAvailable) { available = isAvailable; }

    /** Sets this install's token; null lets the next getToken make a new one. */
    public static synchronized void setToken(String installToken) { token = installToken; }

    public Task<String> getToken() {
        if (!available) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        synchronized (FirebaseMessaging.class) {
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
            return Tasks.forResult(token);
        }
    }
}
