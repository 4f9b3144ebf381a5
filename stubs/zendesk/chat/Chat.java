package zendesk.chat;

import android.content.Context;

// SKELETON
public enum Chat {
    INSTANCE;

    public void init(Context context, String accountKey) { }
    public Providers providers() { return null; }
}
