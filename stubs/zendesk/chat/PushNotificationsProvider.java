/*
 * Stand-in for PushNotificationsProvider of the Zendesk Chat SDK (not served by any registry). It
 * keeps the registered push token, in place of sending it to Zendesk, and reads a chat push from a
 * push's data map under this stand-in's own keys: TYPE_KEY (a PushData.Type name), AUTHOR_KEY and
 * MESSAGE_KEY. A push without a known chat type is not a chat push, and gives null.
 */
package zendesk.chat;

import java.util.Map;

public class PushNotificationsProvider {
    public static final String TYPE_KEY = "zendesk.chat.type";
    public static final String AUTHOR_KEY = "zendesk.chat.author";
    public static final String MESSAGE_KEY = "zendesk.chat.message";

    private String pushToken;

    public void registerPushToken(String token) { pushToken = token; }

    /** The token last registered, or null. */
    public String getPushToken() { return pushToken; }

    public PushData processPushNotification(Map<String, String> data) {
        String type = data.get(TYPE_KEY);
        for (PushData.Type chatType : PushData.Type.values()) {
            if (chatType.name().equals(type)) {
                return new PushData(chatType, data.get(AUTHOR_KEY), data.get(MESSAGE_KEY));
            }
        }
        return null;
    }
}
