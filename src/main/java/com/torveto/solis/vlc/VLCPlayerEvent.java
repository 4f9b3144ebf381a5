package com.torveto.solis.vlc;

import com.facebook.react.uimanager.events.Event;

// SKELETON
public class VLCPlayerEvent extends Event<VLCPlayerEvent> {
    public VLCPlayerEvent(int viewId, boolean paused, double duration, double currentTime, double remainingTime, double bufferTime, String state) {
        super(viewId);
    }
    @Override
    public String getEventName() { return "topStateChange"; }
}
