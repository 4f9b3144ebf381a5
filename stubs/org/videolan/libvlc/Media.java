/*
 * Stand-in for libvlc's Media: a source for a player, opened from a uri. The real one is native
 * code for Android devices only; this one keeps its uri and opens nothing.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** The caller gives up its reference; a player that was handed this media keeps its own. */
    public void release() {
    }
}
