/*
 * View manager that lets React Native render ReactVlcPlayerView and control it through props. The
 * generated delegate sends each prop update to the matching setter below. Player status and layout
 * changes come back from the view through its listener and are dispatched as events. The exported
 * constants map those events to the onStateChange and onLayoutChange handlers in JavaScript.
 */
package com.torveto.solis.vlc;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.viewmanagers.RNVLCPlayerManagerDelegate;
import com.facebook.react.viewmanagers.RNVLCPlayerManagerInterface;

import java.util.Map;

@ReactModule(name = RNVLCPlayerManager.REACT_CLASS)
public class RNVLCPlayerManager extends SimpleViewManager<ReactVlcPlayerView> implements RNVLCPlayerManagerInterface<ReactVlcPlayerView> {
    public static final String REACT_CLASS = "RNVLCPlayer";
    /**
     * Generated delegate that maps incoming prop names to this class's interface methods.
     * getDelegate returns it, so prop updates pass through it and not through reflection on the
     * annotations.
     */
    private final ViewManagerDelegate<ReactVlcPlayerView> mDelegate;

    public RNVLCPlayerManager(ReactApplicationContext context) {
        mDelegate = new RNVLCPlayerManagerDelegate<>(this);
    }

    @Nullable
    @Override
    protected ViewManagerDelegate<ReactVlcPlayerView> getDelegate() {
        return mDelegate;
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @NonNull
    @Override
    protected ReactVlcPlayerView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new ReactVlcPlayerView(reactContext);
    }

    @Override
    protected void addEventEmitters(@NonNull ThemedReactContext reactContext, @NonNull ReactVlcPlayerView view) {
        // One listener is attached per view. Each callback looks up the dispatcher by the view's
        // current React tag at dispatch time, so the manager never holds a dispatcher reference.
        view.setEventListener(new ReactVlcPlayerView.EventListener() {
            @Override
            public void onEventUpdate(boolean paused, double duration, double currentTime, double remainingTime, double bufferTime, @NonNull String state) {
                UIManagerHelper.getEventDispatcherForReactTag(reactContext, view.getId()).dispatchEvent(
                        new VLCPlayerEvent(view.getId(), paused, duration, currentTime, remainingTime, bufferTime, state));
            }

            @Override
            public void onLayoutChange(@NonNull VLCPlayerLayoutEvent layoutEvent) {
                UIManagerHelper.getEventDispatcherForReactTag(reactContext, view.getId()).dispatchEvent(layoutEvent);
            }
        });
    }

    /**
     * Direct, non-bubbling events: the native names on the left must match the names the
     * dispatched events report, or the JavaScript handlers never fire.
     */
    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of(
                "topStateChange",
                MapBuilder.of("registrationName", "onStateChange"),
                "topLayoutChange",
                MapBuilder.of("registrationName", "onLayoutChange")
        );
    }

    @ReactProp(name = "rate")
    @Override
    public void setRate(ReactVlcPlayerView videoPlayer, float playbackRate) {
        videoPlayer.setRateModifier(playbackRate);
    }

    @ReactProp(name = "seek")
    @Override
    public void setSeek(ReactVlcPlayerView videoPlayer, int seconds) {
        // Converts whole seconds to milliseconds, so 12 becomes 12000.0F and rounds to 12000.
        // Because the input is an int, the rounding never changes the value.
        videoPlayer.seekTo(Math.round(seconds * 1000.0F));
    }

    /**
     * The default of 1 applies when the prop is unset or removed. Any other value goes to the view
     * unchanged.
     */
    @ReactProp(name = "volume", defaultInt = 1)
    @Override
    public void setVolume(ReactVlcPlayerView videoPlayer, int volume) {
        videoPlayer.setVolumeModifier(volume);
    }

    @ReactProp(name = "muted")
    @Override
    public void setMuted(ReactVlcPlayerView videoPlayer, boolean muted) {
        videoPlayer.setMutedModifier(muted);
    }

    @ReactProp(name = "paused")
    @Override
    public void setPaused(ReactVlcPlayerView videoPlayer, boolean paused) {
        videoPlayer.setPausedModifier(paused);
    }

    @ReactProp(name = "autoAspectRatio")
    @Override
    public void setAutoAspectRatio(ReactVlcPlayerView videoPlayer, boolean value) {
        videoPlayer.setAutoAspectRatio(value);
    }

    @ReactProp(name = "videoAspectRatio")
    @Override
    public void setVideoAspectRatio(ReactVlcPlayerView videoPlayer, @Nullable String value) {
        // A null value, for a removed prop, goes to the view as is.
        videoPlayer.setAspectRatio(value);
    }

    @ReactProp(name = "source")
    @Override
    public void setSource(ReactVlcPlayerView videoPlayer, ReadableMap source) {
        // Only a source with a non-empty uri is forwarded, and the whole map goes to the view, not
        // just the uri. A null map, or a missing or empty uri, leaves the current source in place.
        String playUri = source != null && source.hasKey("uri") ? source.getString("uri") : null;
        if (!TextUtils.isEmpty(playUri)) {
            videoPlayer.setSource(source);
        }
    }
}
