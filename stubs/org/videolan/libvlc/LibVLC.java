/*
 * Stand-in for libvlc's LibVLC (org.videolan.android:libvlc-all), the library instance that
 * players and media are made from. The real one is native code built for Android devices only;
 * this one holds nothing, so releasing it frees nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    public LibVLC(Context context) {
    }

    public void release() {
    }
}
