package com.torveto.solis.vlc;

import com.facebook.react.uimanager.events.Event;

// SKELETON
public class VLCPlayerLayoutEvent extends Event<VLCPlayerLayoutEvent> {
    public VLCPlayerLayoutEvent(int viewId) {
        super(viewId);
    }
    @Override
    public String getEventName() { return "topLayoutChange"; }
}
