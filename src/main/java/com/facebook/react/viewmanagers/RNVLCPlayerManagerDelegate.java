/*
 * Dispatches player prop updates by name to the matching setter of RNVLCPlayerManagerInterface and
 * casts the loosely typed value to that setter's parameter type. Null booleans become false and
 * null numbers become 0, and names not listed fall through to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class RNVLCPlayerManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & RNVLCPlayerManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RNVLCPlayerManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "autoAspectRatio":
        mViewManager.setAutoAspectRatio(view, value == null ? false : (boolean) value);
        break;
      case "muted":
        mViewManager.setMuted(view, value == null ? false : (boolean) value);
        break;
      case "paused":
        mViewManager.setPaused(view, value == null ? false : (boolean) value);
        break;
      case "rate":
        // The rate is narrowed to float, so 1.5 arrives as 1.5f and null gives 0.
        mViewManager.setRate(view, value == null ? 0 : ((Double) value).floatValue());
        break;
      case "seek":
        // intValue truncates, so a seek of 12.7 becomes 12; volume below is narrowed the same way,
        // turning 75.9 into 75.
        mViewManager.setSeek(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "source":
        // The map is passed unchecked, so null reaches setSource as null, which the interface
        // marks @Nullable.
        mViewManager.setSource(view, (ReadableMap) value);
        break;
      case "videoAspectRatio":
        mViewManager.setVideoAspectRatio(view, value == null ? null : (String) value);
        break;
      case "volume":
        mViewManager.setVolume(view, value == null ? 0 : ((Double) value).intValue());
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
