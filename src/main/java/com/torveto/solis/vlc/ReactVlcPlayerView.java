package com.torveto.solis.vlc;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;

// SKELETON
public class ReactVlcPlayerView extends FrameLayout {
    public interface EventListener {
        void onEventUpdate(boolean paused, double duration, double currentTime, double remainingTime, double bufferTime, @NonNull String state);
        void onLayoutChange(@NonNull VLCPlayerLayoutEvent layoutEvent);
    }

    public ReactVlcPlayerView(ThemedReactContext context) { super(context); }
    public void setEventListener(EventListener listener) { }
    public void setSource(ReadableMap source) { }
    public void setPausedModifier(boolean paused) { }
    public void seekTo(long timeMs) { }
    public void setRateModifier(float rate) { }
    public void setVolumeModifier(int volume) { }
    public void setMutedModifier(boolean muted) { }
    public void setAutoAspectRatio(boolean auto) { }
    public void setAspectRatio(String aspectRatio) { }
}
