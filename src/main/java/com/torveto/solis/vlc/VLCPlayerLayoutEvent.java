/*
 * React Native event for a ReactVlcPlayerView whose video size has become known, named
 * topLayoutChange (onLayoutChange in JavaScript). It carries the video's width and height.
 */
package com.torveto.solis.vlc;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

public class VLCPlayerLayoutEvent extends Event<VLCPlayerLayoutEvent> {
    private final int width;
    private final int height;

    public VLCPlayerLayoutEvent(int viewId, int width, int height) {
        super(viewId);
        this.width = width;
        this.height = height;
    }

    @Override
    public String getEventName() {
        return "topLayoutChange";
    }

    @Override
    protected WritableMap getEventData() {
        WritableMap data = Arguments.createMap();
        data.putInt("width", width);
        data.putInt("height", height);
        return data;
    }
}
