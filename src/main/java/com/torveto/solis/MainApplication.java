/*
 * The app's start. Its React Native host lists the native packages, and onCreate loads React
 * Native's native code, then initialises the Smooch SDK, which SmoochManagerModule waits for, and
 * the Zendesk Chat SDK, whose providers ZendeskMessagingService uses.
 */
package com.torveto.solis;

import android.app.Application;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactHost;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import com.facebook.soloader.SoLoader;
import com.torveto.solis.common.CommonPackage;
import com.torveto.solis.smooch.SmoochManagerPackage;

import io.smooch.core.Smooch;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import zendesk.chat.Chat;

public class MainApplication extends Application implements ReactApplication {

  /**
   * One host per application instance: getReactNativeHost returns it and getReactHost builds from
   * it, so both architectures read the same packages, entry module and flags.
   */
  private final ReactNativeHost mReactNativeHost = new DefaultReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return BuildConfig.DEBUG;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // MainApplicationTest expects MainReactPackage first, then the modules SmoochManager and
      // CommonModule in this order and the RNVLCPlayer view manager, so a change here must be
      // matched there.
      return Arrays.asList(new MainReactPackage(), new SmoochManagerPackage(), new CommonPackage());
    }

    @Override
    protected String getJSMainModuleName() {
      // React Native loads the JavaScript bundle's entry module by this name.
      return "index";
    }

    @Override
    protected boolean isNewArchEnabled() {
      return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
    }

    @Override
    protected Boolean isHermesEnabled() {
      return BuildConfig.IS_HERMES_ENABLED;
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public ReactHost getReactHost() {
    return DefaultReactHost.getDefaultReactHost(getApplicationContext(), mReactNativeHost, null);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    try {
      // Native libraries must be registered before any React Native code loads them; a failure to
      // read them stops the app's start as an unchecked exception instead of running without them.
      SoLoader.init(this, OpenSourceMergedSoMapping.INSTANCE);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    if (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED) {
      // Runs only after SoLoader.init, and only under the same build flag that the host's
      // isNewArchEnabled reports.
      DefaultNewArchitectureEntryPoint.load();
    }
    // The callback only logs the outcome; nothing here waits or retries, so a failed init shows
    // only in the log and in Smooch's initialization status.
    Smooch.init(this, BuildConfig.SMOOCH_INTEGRATION_ID, response ->
        Log.d("MainApplication", "Smooch init: " + response.getData() + " error=" + response.getError()));
    // Chat's providers exist only after this call.
    Chat.INSTANCE.init(this, BuildConfig.ZENDESK_CHAT_ACCOUNT_KEY);
  }
}
