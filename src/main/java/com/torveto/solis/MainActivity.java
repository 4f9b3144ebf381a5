/*
 * The app's React Native activity: it hosts the JavaScript component "Solis", with Fabric as
 * BuildConfig's new-architecture flag says. ZendeskMessagingService's notifications open it.
 */
package com.torveto.solis;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultReactActivityDelegate;

public class MainActivity extends ReactActivity {

  @Override
  protected String getMainComponentName() {
    return "Solis";
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(this, getMainComponentName(), BuildConfig.IS_NEW_ARCHITECTURE_ENABLED);
  }
}
