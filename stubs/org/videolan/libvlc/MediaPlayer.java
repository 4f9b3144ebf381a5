/*
 * Stand-in for libvlc's MediaPlayer. The real player is native code for Android devices only and
 * a renderer: it decodes the media and draws it. This one decodes nothing. It keeps the player's
 * state (media, playing or paused, time, length, rate, volume, aspect ratio and scale), and tells
 * its event listener about the state changes its caller asks for. The media's length and the
 * video's size are only known once reportFromRenderer says them, as the native renderer would.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public class MediaPlayer {
    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Playing = 1;
        public static final int Paused = 2;
        public static final int Stopped = 3;
        public static final int EndReached = 4;
        public static final int EncounteredError = 5;
        public static final int Buffering = 6;
        public static final int TimeChanged = 7;

        public final int type;
        /** The fill percentage of a Buffering event; this stand-in buffers nothing and sends none. */
        private final float buffering;

        Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }

        public float getBuffering() {
            return buffering;
        }
    }

    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private boolean playing;
    private boolean released;
    private long time;
    private long length = -1;
    private float rate = 1f;
    private int volume = 100;
    private String aspectRatio;
    private float scale;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    /** A new media starts from its beginning, stopped, with its length not yet known. */
    public void setMedia(Media media) {
        this.media = media;
        playing = false;
        time = 0;
        length = -1;
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        if (media != null && !playing) {
            playing = true;
            report(Event.Playing);
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            report(Event.Paused);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setTime(long time) {
        if (media != null) {
            this.time = time;
            report(Event.TimeChanged);
        }
    }

    public long getTime() {
        return time;
    }

    public long getLength() {
        return length;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public float getRate() {
        return rate;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }

    /** Null goes back to the player's default, the video's own aspect ratio. */
    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    /** 0 fits the video to the window. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void release() {
        playing = false;
        released = true;
        listener = null;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Stand-in only: what the native renderer learns once it has opened the media, its length
     * and the video's size, which it passes to the video output's layout listener. Tests call it
     * in the renderer's place.
     */
    public void reportFromRenderer(long length, int videoWidth, int videoHeight) {
        this.length = length;
        if (vout.layoutListener != null) {
            vout.layoutListener.onNewVideoLayout(vout, videoWidth, videoHeight, videoWidth, videoHeight, 1, 1);
        }
    }

    private void report(int type) {
        if (listener != null) {
            listener.onEvent(new Event(type, 0f));
        }
    }

    private static class Vout implements IVLCVout {
        SurfaceView videoView;
        int windowWidth;
        int windowHeight;
        OnNewVideoLayoutListener layoutListener;

        @Override
        public void setVideoView(SurfaceView videoView) {
            this.videoView = videoView;
        }

        @Override
        public void setWindowSize(int width, int height) {
            windowWidth = width;
            windowHeight = height;
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            layoutListener = onNewVideoLayoutListener;
        }

        @Override
        public void detachViews() {
            layoutListener = null;
        }
    }
}
