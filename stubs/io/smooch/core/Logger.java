/*
 * Stand-in for Logger of the Smooch SDK (no registry here serves it), which WebSocketClient uses:
 * it writes info lines to the Android log.
 */
package io.smooch.core;

import android.util.Log;

public final class Logger {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
