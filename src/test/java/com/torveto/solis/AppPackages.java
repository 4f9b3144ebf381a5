/*
 * Test helper: the packages that MainApplication's React Native host hands React Native.
 * getPackages is protected, as React Native calls it; tests reach it by reflection.
 */
package com.torveto.solis;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.lang.reflect.Method;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

public final class AppPackages {
  private AppPackages() {}

  @SuppressWarnings("unchecked")
  public static List<ReactPackage> all() throws Exception {
    ReactNativeHost host = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
    Method getPackages = host.getClass().getDeclaredMethod("getPackages");
    getPackages.setAccessible(true);
    return (List<ReactPackage>) getPackages.invoke(host);
  }

  public static <T extends ReactPackage> T find(Class<T> type) throws Exception {
    for (ReactPackage reactPackage : all()) {
      if (type.isInstance(reactPackage)) return type.cast(reactPackage);
    }
    throw new AssertionError(type.getSimpleName() + " is not registered");
  }
}
