/*
 * Tests of CommonModule as MainApplication's package list creates it: the FCM token through the
 * promise, and the navigation bar contrast flag on the current activity's window.
 */
package com.torveto.solis.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import android.app.Activity;
import android.view.Window;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.Promise;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torveto.solis.AppPackages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommonModuleTest {
  /**
   * JUnit makes a new instance per test method, so each test gets its own context.
   */
  private final BridgeReactContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());

  @After
  public void restoreMessaging() {
    FirebaseMessaging.setAvailable(true);
    FirebaseMessaging.setToken(null);
  }

  private CommonModule module() throws Exception {
    // Takes index 0 of CommonPackage's native modules, as the app builds them.
    return (CommonModule) AppPackages.find(CommonPackage.class).createNativeModules(context).get(0);
  }

  private Promise fetchToken() throws Exception {
    Promise promise = mock(Promise.class);
    module().getFCMToken(promise);
    // Runs callbacks queued on the main looper, so the promise has its answer before it is
    // checked.
    ShadowLooper.idleMainLooper();
    return promise;
  }

  @Test
  public void getFCMTokenResolvesWithTheInstallToken() throws Exception {
    Promise promise = fetchToken();
    // getToken keeps the token it made on first use, so asking again gives the same value the
    // module resolved with.
    verify(promise).resolve(FirebaseMessaging.getInstance().getToken().getResult());
  }

  @Test
  public void getFCMTokenRejectsWhenTheTaskFailsOrTheTokenIsEmpty() throws Exception {
    // While unavailable, getToken answers a Task already failed with an IOException.
    FirebaseMessaging.setAvailable(false);
    Promise failed = fetchToken();
    verify(failed).reject("-1", "failed");
    verify(failed, never()).resolve(anyString());

    FirebaseMessaging.setAvailable(true);
    // An empty token comes from a Task that succeeded, yet the promise must still be rejected.
    FirebaseMessaging.setToken("");
    Promise empty = fetchToken();
    verify(empty).reject("-1", "failed");
    verify(empty, never()).resolve(anyString());
  }

  @Test
  public void setNavigationBarContrastEnforcedSetsTheFlagOnTheUiThread() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Window window = activity.getWindow();
    // Makes this activity the context's current one; its window is what the module changes.
    context.onHostResume(activity);
    CommonModule module = module();

    window.setNavigationBarContrastEnforced(false);
    module.setNavigationBarContrastEnforced(true);
    // Still false right after the call: the change is queued on the main looper and applied only
    // once it idles.
    assertFalse(window.isNavigationBarContrastEnforced());
    ShadowLooper.idleMainLooper();
    assertTrue(window.isNavigationBarContrastEnforced());

    module.setNavigationBarContrastEnforced(false);
    ShadowLooper.idleMainLooper();
    assertFalse(window.isNavigationBarContrastEnforced());
  }
}
