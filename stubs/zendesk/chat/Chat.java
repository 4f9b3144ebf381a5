/*
 * Stand-in for Chat of the Zendesk Chat SDK (not served by any registry). init gives the app its
 * providers, which are null before it; reset puts Chat back to before init.
 */
package zendesk.chat;

import android.content.Context;

public enum Chat {
    INSTANCE;

    private Providers providers;

    public void init(Context context, String accountKey) {
        providers = new Providers();
    }

    public Providers providers() { return providers; }

    /** Back to not initialised, as before init. */
    public void reset() { providers = null; }
}
