/*
 * Stand-in for FirebaseMessagingService of Firebase Cloud Messaging (firebase-messaging), whose
 * token and push delivery need Google Play services. A plain Android Service with the two calls a
 * subclass overrides; it does nothing with them itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) { }

    public void onMessageReceived(RemoteMessage remoteMessage) { }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
