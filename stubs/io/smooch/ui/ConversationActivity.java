package io.smooch.ui;

import android.app.Activity;
import android.content.Context;

// SKELETON
public class ConversationActivity extends Activity {
    public static Builder builder() { return new Builder(); }

    public static class Builder {
        public Builder withConversationId(String conversationId) { return this; }
        public void show(Context context) { }
    }
}
