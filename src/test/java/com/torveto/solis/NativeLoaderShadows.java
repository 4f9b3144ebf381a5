/*
 * Robolectric shadows that do React Native's runtime part for MainApplication.onCreate: native
 * libraries can't be loaded on the JVM, so SoLoader.init and the new architecture's entry point
 * only record that they were called.
 */
package com.torveto.solis;

import android.content.Context;

import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.soloader.ExternalSoMapping;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class NativeLoaderShadows {
  public static boolean soLoaderInitialised;
  public static boolean newArchitectureLoaded;

  @Implements(SoLoader.class)
  public static class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, ExternalSoMapping mapping) {
      soLoaderInitialised = true;
    }
  }

  @Implements(DefaultNewArchitectureEntryPoint.class)
  public static class ShadowNewArchitectureEntryPoint {
    @Implementation
    protected static void load() {
      newArchitectureLoaded = true;
    }
  }
}
