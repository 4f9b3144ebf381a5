/*
 * Tests of ZendeskMessagingService as Android creates it from the manifest: new tokens go to the
 * Iterable base service and to Zendesk's push provider, and chat pushes become notifications that
 * open MainActivity while any other push falls through to the base service.
 */
package com.torveto.solis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zendesk.chat.Chat;
import zendesk.chat.Providers;
import zendesk.chat.PushNotificationsProvider;

@RunWith(RobolectricTestRunner.class)
public class ZendeskMessagingServiceTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Created as Android would from the manifest; the same application already ran
   * MainApplication.onCreate, so Chat is initialised.
   */
  private final ZendeskMessagingService service = Robolectric.setupService(ZendeskMessagingService.class);

  /**
   * Uses Zendesk's own payload keys; only the type varies, and the message text repeats it so a
   * notification shows which push made it.
   */
  private static RemoteMessage chatPush(String type) {
    return new RemoteMessage(Map.of(PushNotificationsProvider.TYPE_KEY, type,
        PushNotificationsProvider.AUTHOR_KEY, "Agent Ana", PushNotificationsProvider.MESSAGE_KEY, "Hello " + type));
  }

  private List<Notification> notifications() {
    // Robolectric's NotificationManager keeps every notification posted, in posting order.
    return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
  }

  @Test
  public void newTokenReachesIterableAndIsRegisteredWithZendesk() {
    service.onNewToken("token-1");
    // Read back from the service, showing the base service received the token.
    assertEquals("token-1", service.getToken());
    assertEquals("token-1", Chat.INSTANCE.providers().pushNotificationsProvider().getPushToken());
  }

  @Test
  public void emptyTokenIsNotRegisteredAndTokensReachIterableWithoutChat() {
    // An empty token still reaches the base service but is not registered with Zendesk, whose
    // token stays null.
    service.onNewToken("");
    assertEquals("", service.getToken());
    assertNull(Chat.INSTANCE.providers().pushNotificationsProvider().getPushToken());

    // With Chat reset there are no providers, yet the token must still reach the base service
    // without failing.
    Chat.INSTANCE.reset();
    service.onNewToken("token-2");
    assertEquals("token-2", service.getToken());
  }

  @Test
  public void chatMessagePushPostsANotificationThatOpensMainActivity() {
    service.onMessageReceived(chatPush("MESSAGE"));

    Notification notification = notifications().get(0);
    // The service's notification channel id.
    assertEquals("10010", notification.getChannelId());
    assertEquals("Agent Ana", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Hello MESSAGE", notification.extras.getString(Notification.EXTRA_TEXT));
    // The pending intent's saved intent shows a tap opens MainActivity.
    Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    // A handled chat push is not passed on to the base service.
    assertTrue(service.getMessages().isEmpty());
  }

  @Test
  public void chatEndPushAlsoPostsButOtherPushesFallThrough() {
    service.onMessageReceived(chatPush("END"));
    assertEquals("Hello END", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

    // A push without chat keys, a JOIN push, and a MESSAGE after Chat.reset all go to the base
    // service in arrival order, leaving only END's notification.
    RemoteMessage notChat = new RemoteMessage(Map.of("itbl", "{}"));
    RemoteMessage join = chatPush("JOIN");
    service.onMessageReceived(notChat);
    service.onMessageReceived(join);
    Chat.INSTANCE.reset();
    RemoteMessage beforeInit = chatPush("MESSAGE");
    service.onMessageReceived(beforeInit);
    assertEquals(List.of(notChat, join, beforeInit), service.getMessages());
    assertEquals(1, notifications().size());
  }

  @Test
  public void chatPushFallsThroughWhileTheChatScreenIsOnTopOrWithoutAPushProvider() throws Exception {
    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
    task.topActivity = new ComponentName(app, "com.torveto.solis.MessageActivity");
    // The service sees MessageActivity as the top activity, so the chat push goes to the base
    // service instead of posting.
    shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    RemoteMessage onTop = chatPush("MESSAGE");
    service.onMessageReceived(onTop);

    shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of());
    Field providers = Chat.class.getDeclaredField("providers");
    providers.setAccessible(true);
    // A Mockito mock returns null for pushNotificationsProvider, so the service finds no push
    // provider.
    providers.set(Chat.INSTANCE, mock(Providers.class));
    RemoteMessage noProvider = chatPush("MESSAGE");
    service.onMessageReceived(noProvider);
    // Both pushes fell through and nothing was posted.
    assertEquals(List.of(onTop, noProvider), service.getMessages());
    assertTrue(notifications().isEmpty());
  }
}
