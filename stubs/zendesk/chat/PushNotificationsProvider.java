package zendesk.chat;

import java.util.Map;

// SKELETON
public class PushNotificationsProvider {
    public void registerPushToken(String token) { }
    public PushData processPushNotification(Map<String, String> data) { return null; }
}
