/*
 * React Native event for a ReactVlcPlayerView's player state, named topStateChange (onStateChange
 * in JavaScript). It carries paused, duration, currentTime, remainingTime, bufferTime and state.
 */
package com.torveto.solis.vlc;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/**
 * Values are copied into final fields when the event is built, so the map sent later shows the
 * player's state at that moment, not at dispatch.
 */
public class VLCPlayerEvent extends Event<VLCPlayerEvent> {
    private final boolean paused;
    private final double duration;
    private final double currentTime;
    private final double remainingTime;
    private final double bufferTime;
    private final String state;

    /**
     * viewId is the player view's id; times arrive in milliseconds as ReactVlcPlayerView computes
     * them.
     */
    public VLCPlayerEvent(int viewId, boolean paused, double duration, double currentTime, double remainingTime, double bufferTime, String state) {
        super(viewId);
        this.paused = paused;
        this.duration = duration;
        this.currentTime = currentTime;
        this.remainingTime = remainingTime;
        this.bufferTime = bufferTime;
        this.state = state;
    }

    @Override
    public String getEventName() {
        // Must match the name the view manager registers for onStateChange, or the JavaScript
        // handler never fires.
        return "topStateChange";
    }

    @Override
    protected WritableMap getEventData() {
        // A fresh map per call, holding all six keys each time.
        WritableMap data = Arguments.createMap();
        data.putBoolean("paused", paused);
        data.putDouble("duration", duration);
        data.putDouble("currentTime", currentTime);
        data.putDouble("remainingTime", remainingTime);
        data.putDouble("bufferTime", bufferTime);
        data.putString("state", state);
        return data;
    }
}
