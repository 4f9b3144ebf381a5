/*
 * Stand-in for ConversationActivity, the conversation screen of the Smooch SDK (no registry here
 * serves it). show() starts this plain activity with the conversation id, or none, in its intent;
 * opening it makes that conversation the SDK's current one.
 */
package io.smooch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.smooch.core.Smooch;

public class ConversationActivity extends Activity {
    private static final String EXTRA_CONVERSATION_ID = "conversationId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Smooch.openConversation(getIntent().getStringExtra(EXTRA_CONVERSATION_ID));
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private String conversationId;

        public Builder withConversationId(String conversationId) {
            this.conversationId = conversationId;
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, ConversationActivity.class).putExtra(EXTRA_CONVERSATION_ID, conversationId));
        }
    }
}
