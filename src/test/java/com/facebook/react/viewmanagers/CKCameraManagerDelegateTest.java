/*
 * Plays the camera library's part: a view manager implementing CKCameraManagerInterface hands itself
 * to CKCameraManagerDelegate, and props arrive as React Native passes them, to be checked at the
 * setter they reach.
 */
package com.facebook.react.viewmanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;

import android.view.View;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.SimpleViewManager;

import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.invocation.Invocation;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric provides the Application the View needs and the resources that the platform-color
 * prop is resolved against.
 */
@RunWith(RobolectricTestRunner.class)
public class CKCameraManagerDelegateTest {

  /**
   * Abstract so Mockito can mock it; SimpleViewManager adds the base props such as opacity to the
   * camera setters.
   */
  abstract static class CameraManager extends SimpleViewManager<View> implements CKCameraManagerInterface<View> {}

  private final CameraManager manager = mock(CameraManager.class);
  /**
   * Every setProperty goes through the mock, so each setter call and its converted argument are
   * recorded.
   */
  private final CKCameraManagerDelegate<View, CameraManager> delegate = new CKCameraManagerDelegate<>(manager);
  private final View view = new View(RuntimeEnvironment.getApplication());

  /** Sets one prop and returns the value that reached the prop's own setter, its only call. */
  private Object applied(String prop, Object value) {
    // Without clearing, calls from earlier props would count towards the single call checked
    // below.
    clearInvocations(manager);
    delegate.setProperty(view, prop, value);
    Collection<Invocation> calls = mockingDetails(manager).getInvocations();
    // A prop that reached no setter, or two, fails with the prop's name as the message.
    assertEquals(prop, 1, calls.size());
    Invocation call = calls.iterator().next();
    // The setter name is derived from the prop, e.g. "maxZoom" becomes "setMaxZoom".
    assertEquals("set" + Character.toUpperCase(prop.charAt(0)) + prop.substring(1), call.getMethod().getName());
    assertEquals(view, call.getArgument(0));
    return call.getArgument(1);
  }

  @Test
  public void everyCameraPropReachesItsSetterConverted() {
    JavaOnlyMap frameSize = JavaOnlyMap.of("width", 0.6, "height", 0.4);
    // assertSame: the map is handed on as the same object.
    assertSame(frameSize, applied("barcodeFrameSize", frameSize));
    assertEquals("back", applied("cameraType", "back"));
    assertEquals("auto", applied("flashMode", "auto"));
    assertEquals("on", applied("focusMode", "on"));
    // JavaScript numbers arrive as doubles: 0xFF00FF00 is the int -16711936, sent as -16711936.0
    // and expected back as that Integer.
    assertEquals(0xFF00FF00, applied("frameColor", (double) 0xFF00FF00));
    JavaOnlyMap platformColor = JavaOnlyMap.of("resource_paths", JavaOnlyArray.of("@android:color/black"));
    // A platform color arrives as a map of resource paths and is resolved to the ARGB value of
    // Android's black.
    assertEquals(0xFF000000, applied("laserColor", platformColor));
    assertEquals("quality", applied("maxPhotoQualityPrioritization", "quality"));
    assertEquals(10.5, applied("maxZoom", 10.5));
    assertEquals("/tmp/shot.jpg", applied("outputPath", "/tmp/shot.jpg"));
    assertEquals("16:9", applied("ratioOverlay", "16:9"));
    assertEquals(0x80FF0000, applied("ratioOverlayColor", (double) 0x80FF0000));
    // 1500.9 becomes 1500: the fraction is cut off, not rounded.
    assertEquals(1500, applied("resetFocusTimeout", 1500.9));
    assertEquals(true, applied("resetFocusWhenMotionDetected", true));
    assertEquals("cover", applied("resizeMode", "cover"));
    assertEquals(true, applied("scanBarcode", true));
    assertEquals(2000, applied("scanThrottleDelay", 2000.0));
    assertEquals("qr", applied("scanType", "qr"));
    // -250.7 becomes -250, so the cut is towards zero; flooring would give -251.
    assertEquals(-250, applied("shutterAnimationDuration", -250.7));
    assertEquals(true, applied("shutterPhotoSound", true));
    assertEquals(true, applied("showFrame", true));
    assertEquals("on", applied("torchMode", "on"));
    assertEquals(2.25, applied("zoom", 2.25));
    assertEquals("off", applied("zoomMode", "off"));
  }

  @Test
  public void nullReachesEachSetterAsNullZeroOrFalse() {
    for (String prop : List.of("barcodeFrameSize", "cameraType", "flashMode", "focusMode", "frameColor", "laserColor",
        "maxPhotoQualityPrioritization", "outputPath", "ratioOverlay", "ratioOverlayColor", "resizeMode", "scanType",
        "torchMode", "zoomMode")) {
      // All 14 nullable props, checked one at a time so a failure names the prop.
      assertNull(prop, applied(prop, null));
    }
    // 0.0 is a Double, so a Float or Integer default would fail here.
    assertEquals(0.0, applied("maxZoom", null));
    assertEquals(0.0, applied("zoom", null));
    for (String prop : List.of("resetFocusTimeout", "scanThrottleDelay", "shutterAnimationDuration")) {
      assertEquals(prop, 0, applied(prop, null));
    }
    for (String prop : List.of("resetFocusWhenMotionDetected", "scanBarcode", "shutterPhotoSound", "showFrame")) {
      assertEquals(prop, false, applied(prop, null));
    }
  }

  @Test
  public void propOutsideTheCameraSetGoesToTheBaseDelegate() {
    // opacity is no camera prop, so the delegate passes it to the base delegate, which narrows 0.5
    // to the float 0.5f.
    delegate.setProperty(view, "opacity", 0.5);
    verify(manager).setOpacity(view, 0.5f);
    // Proves that no camera setter was called as well.
    verifyNoMoreInteractions(manager);
  }
}
