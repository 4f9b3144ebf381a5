/*
 * Stand-in for libvlc's IVLCVout, a player's video output: the surface it draws on, the size of
 * the window around it, and the listener told the video's layout once the output knows it. The
 * real output is a native renderer for Android devices only; MediaPlayer's stand-in implements
 * this interface in memory.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {
    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoView);

    void setWindowSize(int width, int height);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();
}
