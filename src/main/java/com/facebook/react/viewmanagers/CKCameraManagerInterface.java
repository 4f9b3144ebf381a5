/*
 * Declares the typed setters a camera view manager must provide so CKCameraManagerDelegate can
 * forward each prop; primitive parameters never see null because the delegate substitutes false or
 * 0, while @Nullable ones (maps, strings, colors) may receive null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface CKCameraManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setBarcodeFrameSize(T view, @Nullable ReadableMap value);
  void setCameraType(T view, @Nullable String value);
  void setFlashMode(T view, @Nullable String value);
  void setFocusMode(T view, @Nullable String value);
  void setFrameColor(T view, @Nullable Integer value);
  void setLaserColor(T view, @Nullable Integer value);
  void setMaxPhotoQualityPrioritization(T view, @Nullable String value);
  void setMaxZoom(T view, double value);
  void setOutputPath(T view, @Nullable String value);
  void setRatioOverlay(T view, @Nullable String value);
  void setRatioOverlayColor(T view, @Nullable Integer value);
  void setResetFocusTimeout(T view, int value);
  void setResetFocusWhenMotionDetected(T view, boolean value);
  void setResizeMode(T view, @Nullable String value);
  void setScanBarcode(T view, boolean value);
  void setScanThrottleDelay(T view, int value);
  void setScanType(T view, @Nullable String value);
  void setShutterAnimationDuration(T view, int value);
  void setShutterPhotoSound(T view, boolean value);
  void setShowFrame(T view, boolean value);
  void setTorchMode(T view, @Nullable String value);
  void setZoom(T view, double value);
  void setZoomMode(T view, @Nullable String value);
}
