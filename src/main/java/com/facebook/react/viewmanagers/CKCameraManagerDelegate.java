/*
 * Routes each camera prop update from React Native, by name, to the matching typed setter on the
 * view manager and converts the untyped value on the way. Strings are cast, and numbers arrive as
 * Double and are narrowed to double or int. Booleans are unboxed, and colors go through
 * ColorPropConverter with the view's context. A null value becomes null, 0 or false to suit the
 * setter's parameter type, and any name not listed here goes to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * U must be both a BaseViewManager and a CKCameraManagerInterface, so mViewManager, which the base
 * class stores from the constructor, exposes every setter called below.
 */
public class CKCameraManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CKCameraManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CKCameraManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "barcodeFrameSize":
        // The map is cast without a null check, and casting null yields null, so a cleared prop
        // reaches the setter as null.
        mViewManager.setBarcodeFrameSize(view, (ReadableMap) value);
        break;
      case "cameraType":
        mViewManager.setCameraType(view, value == null ? null : (String) value);
        break;
      case "flashMode":
        mViewManager.setFlashMode(view, value == null ? null : (String) value);
        break;
      case "focusMode":
        mViewManager.setFocusMode(view, value == null ? null : (String) value);
        break;
      case "frameColor":
        // Whatever ColorPropConverter.getColor returns for the raw value is passed on unchanged;
        // laserColor and ratioOverlayColor use the same conversion.
        mViewManager.setFrameColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "laserColor":
        mViewManager.setLaserColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "maxPhotoQualityPrioritization":
        mViewManager.setMaxPhotoQualityPrioritization(view, value == null ? null : (String) value);
        break;
      case "maxZoom":
        // The zoom limit keeps full double precision, and a null value resets it to 0.
        mViewManager.setMaxZoom(view, value == null ? 0 : ((Double) value).doubleValue());
        break;
      case "outputPath":
        mViewManager.setOutputPath(view, value == null ? null : (String) value);
        break;
      case "ratioOverlay":
        mViewManager.setRatioOverlay(view, value == null ? null : (String) value);
        break;
      case "ratioOverlayColor":
        mViewManager.setRatioOverlayColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "resetFocusTimeout":
        // intValue truncates toward zero, so 1500.9 becomes 1500; scanThrottleDelay and
        // shutterAnimationDuration are narrowed the same way.
        mViewManager.setResetFocusTimeout(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "resetFocusWhenMotionDetected":
        // The cast unboxes a Boolean, so a value of any other boxed type would throw
        // ClassCastException instead of falling back to false.
        mViewManager.setResetFocusWhenMotionDetected(view, value == null ? false : (boolean) value);
        break;
      case "resizeMode":
        mViewManager.setResizeMode(view, value == null ? null : (String) value);
        break;
      case "scanBarcode":
        mViewManager.setScanBarcode(view, value == null ? false : (boolean) value);
        break;
      case "scanThrottleDelay":
        mViewManager.setScanThrottleDelay(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "scanType":
        mViewManager.setScanType(view, value == null ? null : (String) value);
        break;
      case "shutterAnimationDuration":
        mViewManager.setShutterAnimationDuration(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "shutterPhotoSound":
        mViewManager.setShutterPhotoSound(view, value == null ? false : (boolean) value);
        break;
      case "showFrame":
        mViewManager.setShowFrame(view, value == null ? false : (boolean) value);
        break;
      case "torchMode":
        mViewManager.setTorchMode(view, value == null ? null : (String) value);
        break;
      case "zoom":
        mViewManager.setZoom(view, value == null ? 0 : ((Double) value).doubleValue());
        break;
      case "zoomMode":
        mViewManager.setZoomMode(view, value == null ? null : (String) value);
        break;
      default:
        // Forwarding unmatched names to BaseViewManagerDelegate lets props outside this camera set
        // still be applied; without this call they would be dropped silently.
        super.setProperty(view, propName, value);
    }
  }
}
