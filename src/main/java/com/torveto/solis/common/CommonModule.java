/*
 * React Native bridge module that gives JavaScript two native calls: one fetches the Firebase
 * Cloud Messaging registration token and returns it through a promise, and one switches contrast
 * enforcement for the Android navigation bar on the current activity's window.
 */
package com.torveto.solis.common;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Objects;

public class CommonModule extends ReactContextBaseJavaModule {

  private ReactApplicationContext reactContext;

  public CommonModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }


  @NonNull
  @Override
  public String getName() {
      return "CommonModule";
  }

  @ReactMethod
  public void getFCMToken(final Promise promise) {
    FirebaseMessaging.getInstance().getToken()
      .addOnCompleteListener(task -> {
        // A failed task and an empty token both reject with the same code and message, so
        // JavaScript cannot tell the two cases apart; each path settles the promise once.
        if (!task.isSuccessful()) {
          Log.w("MainActivity", "Fetching FCM registration token failed", task.getException());
          promise.reject("-1", "failed");
          return;
        }
        String deviceToken = task.getResult();
        if(TextUtils.isEmpty(deviceToken)) {
          promise.reject("-1", "failed");
        } else {
          Log.i("MainActivity", "DeviceToken received");
          promise.resolve(deviceToken);
        }
      });
  }

  @ReactMethod
  public void setNavigationBarContrastEnforced(final boolean contrastEnforced) {
    // Window changes have to run on the UI thread. The setter exists only from Android Q, so on
    // older versions the call does nothing, and requireNonNull throws if no activity is attached.
    UiThreadUtil.runOnUiThread(() -> {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        Objects.requireNonNull(getCurrentActivity()).getWindow()
          .setNavigationBarContrastEnforced(contrastEnforced);
      }
    });
  }

}
