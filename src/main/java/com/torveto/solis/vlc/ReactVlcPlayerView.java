/*
 * The video view that RNVLCPlayerManager gives React Native. It plays a source's uri through libvlc
 * onto a SurfaceView child, applies the manager's props to the player, and tells its EventListener
 * about the player's state changes (times in milliseconds) and about the video's size once the
 * video output knows it. The player is released when the view leaves the window.
 */
package com.torveto.solis.vlc;

import android.net.Uri;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class ReactVlcPlayerView extends FrameLayout implements MediaPlayer.EventListener, IVLCVout.OnNewVideoLayoutListener {
    public interface EventListener {
        void onEventUpdate(boolean paused, double duration, double currentTime, double remainingTime, double bufferTime, @NonNull String state);
        void onLayoutChange(@NonNull VLCPlayerLayoutEvent layoutEvent);
    }

    private LibVLC libVLC;
    private MediaPlayer mediaPlayer;
    private EventListener eventListener;
    private String state = "Idle";
    private float bufferTime;
    private boolean paused;
    private boolean muted;
    private int volume = 100;
    private boolean autoAspectRatio;
    @Nullable
    private String aspectRatio;

    public ReactVlcPlayerView(ThemedReactContext context) {
        super(context);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        libVLC = new LibVLC(context);
        mediaPlayer = new MediaPlayer(libVLC);
        mediaPlayer.setEventListener(this);
        IVLCVout vout = mediaPlayer.getVLCVout();
        vout.setVideoView(surfaceView);
        vout.attachViews(this);
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setSource(ReadableMap source) {
        if (mediaPlayer == null) return;
        Media media = new Media(libVLC, Uri.parse(source.getString("uri")));
        mediaPlayer.setMedia(media);
        media.release();
        if (!paused) mediaPlayer.play();
    }

    public void setPausedModifier(boolean paused) {
        this.paused = paused;
        if (mediaPlayer == null) return;
        if (paused) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.play();
        }
    }

    public void seekTo(long timeMs) {
        if (mediaPlayer != null) mediaPlayer.setTime(timeMs);
    }

    public void setRateModifier(float rate) {
        if (mediaPlayer != null) mediaPlayer.setRate(rate);
    }

    /** While muted, the volume is kept for when sound comes back. */
    public void setVolumeModifier(int volume) {
        this.volume = volume;
        if (mediaPlayer != null && !muted) mediaPlayer.setVolume(volume);
    }

    public void setMutedModifier(boolean muted) {
        this.muted = muted;
        if (mediaPlayer != null) mediaPlayer.setVolume(muted ? 0 : volume);
    }

    public void setAutoAspectRatio(boolean auto) {
        autoAspectRatio = auto;
        applyAspectRatio();
    }

    /** A ratio such as "16:9"; null gives the player's default, the video's own ratio. */
    public void setAspectRatio(@Nullable String aspectRatio) {
        this.aspectRatio = aspectRatio;
        applyAspectRatio();
    }

    /**
     * With autoAspectRatio the video takes the view's own ratio and is fitted to it, so it fills
     * the view; until the view has a size, and otherwise, the given ratio applies.
     */
    private void applyAspectRatio() {
        if (mediaPlayer == null) return;
        if (autoAspectRatio && getWidth() > 0 && getHeight() > 0) {
            mediaPlayer.setScale(0);
            mediaPlayer.setAspectRatio(getWidth() + ":" + getHeight());
        } else {
            mediaPlayer.setAspectRatio(aspectRatio);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (mediaPlayer == null) return;
        mediaPlayer.getVLCVout().setWindowSize(width, height);
        applyAspectRatio();
    }

    /**
     * Playing, pausing, stopping, the end and errors change the reported state; buffering and
     * time changes are reported under the state the player is in.
     */
    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Playing: state = "Playing"; break;
            case MediaPlayer.Event.Paused: state = "Paused"; break;
            case MediaPlayer.Event.Stopped: state = "Stopped"; break;
            case MediaPlayer.Event.EndReached: state = "Ended"; break;
            case MediaPlayer.Event.EncounteredError: state = "Error"; break;
            case MediaPlayer.Event.Buffering: bufferTime = event.getBuffering(); break;
            case MediaPlayer.Event.TimeChanged: break;
            default: return;
        }
        if (eventListener == null) return;
        // libvlc gives -1 for a length it doesn't know yet; that is reported as 0, as is the
        // remaining time then.
        long duration = Math.max(mediaPlayer.getLength(), 0);
        long currentTime = mediaPlayer.getTime();
        long remainingTime = duration > 0 ? Math.max(duration - currentTime, 0) : 0;
        eventListener.onEventUpdate(!mediaPlayer.isPlaying(), duration, currentTime, remainingTime, bufferTime, state);
    }

    /** The video's size is known once the output reports a picture that isn't empty. */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        if (eventListener == null || visibleWidth == 0 || visibleHeight == 0) return;
        eventListener.onLayoutChange(new VLCPlayerLayoutEvent(getId(), visibleWidth, visibleHeight));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mediaPlayer == null) return;
        mediaPlayer.setEventListener(null);
        mediaPlayer.getVLCVout().detachViews();
        mediaPlayer.release();
        libVLC.release();
        mediaPlayer = null;
        libVLC = null;
    }
}
