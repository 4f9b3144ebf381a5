/*
 * Handles Firebase push traffic. Token refreshes go to the Iterable base service and are also
 * registered with the Zendesk chat push provider. Incoming messages are first offered to that
 * provider. A chat MESSAGE or END push builds a local notification on channel 10010 that reopens
 * MainActivity, unless isForeground reports the chat screen on top. Everything else, including
 * missing Chat providers or an unrecognised push, falls through to the base service.
 */
package com.torveto.solis;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.iterable.iterableapi.IterableFirebaseMessagingService;

import java.util.List;

import zendesk.chat.Chat;
import zendesk.chat.Providers;
import zendesk.chat.PushData;
import zendesk.chat.PushNotificationsProvider;

/** Receives Zendesk chat push notifications and shows them on the status bar when the chat is not in front. */
public class ZendeskMessagingService extends IterableFirebaseMessagingService {


  /**
   * The base service is called before any Zendesk work, so Iterable gets the token even when Chat
   * has no providers or the token is empty.
   */
  @Override
  public void onNewToken(String token) {
    System.out.println("FCM Token --> " + token);
    super.onNewToken(token);
    Providers providers = Chat.INSTANCE.providers();
    if (providers == null) {
      return;
    }
    PushNotificationsProvider pushNotificationsProvider = providers.pushNotificationsProvider();

    if (pushNotificationsProvider != null && !TextUtils.isEmpty(token)) {
      pushNotificationsProvider.registerPushToken(token);
    }
  }

  /**
   * This receives messages sent to Firebase Messaging (FCM).
   */

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {

    Providers providers = Chat.INSTANCE.providers();

    if (providers == null || providers.pushNotificationsProvider() == null) {
      super.onMessageReceived(remoteMessage);
      return;
    }

    // The provider returns null for pushes it does not recognise as chat pushes, and those are
    // left to the base service.
    PushData pushData = providers.pushNotificationsProvider().processPushNotification(remoteMessage.getData());

    if (pushData == null) {
      super.onMessageReceived(remoteMessage);
      return;
    }

    // Only new chat messages and chat-ended events become notifications; other chat push types, or
    // any push while isForeground is true, go to the base service instead.
    if (!isForeground() && (pushData.getType() == PushData.Type.MESSAGE || pushData.getType() == PushData.Type.END)) {

      createNotificationChannel();
      String title = pushData.getAuthor();
      String message = pushData.getMessage();

      Intent notificationIntent = new Intent(this, MainActivity.class);
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

      PendingIntent pendingIntent;

      // From Android 12 on, a PendingIntent must declare mutability, so FLAG_IMMUTABLE is used
      // there; older versions use FLAG_UPDATE_CURRENT.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        pendingIntent = PendingIntent.getActivity(this,0,notificationIntent,PendingIntent.FLAG_IMMUTABLE);
      } else {
        pendingIntent = PendingIntent.getActivity(this,0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
      }

      // The channel id must match the one registered in createNotificationChannel.
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "10010")
              .setSmallIcon(R.mipmap.ic_launcher)
              .setContentTitle(title)
              .setContentText(message)
              .setPriority(NotificationCompat.PRIORITY_DEFAULT)
              .setContentIntent(pendingIntent)
              .setAutoCancel(true);

      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
      // The id is five digits taken from the current millisecond count, so separate pushes usually
      // get separate notifications: for a millis string of 1234567890123, substring(7,12) gives
      // 89012.
      notificationManager.notify(Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(7,12)), builder.build());

    } else super.onMessageReceived(remoteMessage);
  }

  /**
   * Runs on every notification; registering an existing channel id again does not create a
   * duplicate.
   */
  private void createNotificationChannel() {
    int importance = NotificationManager.IMPORTANCE_DEFAULT;
    String channelId="10010";
    String description ="Allow Solis users to accept customer service information";
    String channelName = "Solis zendesk push notification channel name";

    NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
    channel.setDescription(description);
    NotificationManager notificationManager = getSystemService(NotificationManager.class);
    notificationManager.createNotificationChannel(channel);
  }

  private boolean isForeground() {
    ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
    // Asks for at most one task, the most recent, whose top activity is then compared.
    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
    String topActivity =
            (taskInfo != null && !taskInfo.isEmpty()) ? taskInfo.get(0).topActivity.getClassName() : null;
    if (topActivity==null) return false;
    // Compares the class's simple name, without its package.
    return topActivity.substring(topActivity.lastIndexOf('.') + 1).equals("MessageActivity");
  }
}
