package zendesk.chat;

// SKELETON
public class Providers {
    public PushNotificationsProvider pushNotificationsProvider() { return null; }
}
