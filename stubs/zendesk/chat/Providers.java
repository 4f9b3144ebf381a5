/*
 * Stand-in for Providers of the Zendesk Chat SDK (not served by any registry): the providers that
 * Chat.init makes; the app uses only the push notifications provider.
 */
package zendesk.chat;

public class Providers {
    private final PushNotificationsProvider pushNotificationsProvider = new PushNotificationsProvider();

    public PushNotificationsProvider pushNotificationsProvider() { return pushNotificationsProvider; }
}
