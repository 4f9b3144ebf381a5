/*
 * Declares the typed setters a player view manager must provide so RNVLCPlayerManagerDelegate can
 * forward each prop; primitive parameters never see null because the delegate substitutes false or
 * 0, while @Nullable ones may receive null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface RNVLCPlayerManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setAutoAspectRatio(T view, boolean value);
  void setMuted(T view, boolean value);
  void setPaused(T view, boolean value);
  void setRate(T view, float value);
  void setSeek(T view, int value);
  void setSource(T view, @Nullable ReadableMap value);
  void setVideoAspectRatio(T view, @Nullable String value);
  void setVolume(T view, int value);
}
