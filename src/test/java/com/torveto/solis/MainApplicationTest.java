/*
 * Checks, in one test, that Robolectric builds MainApplication from the manifest and runs its
 * onCreate with the native loaders shadowed, leaving both chat SDKs initialised. It then checks
 * that the launcher intent resolves to MainActivity and that the app packages produce exactly the
 * expected module and view manager names, in order.
 */
package com.torveto.solis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;

import io.smooch.core.InitializationStatus;
import io.smooch.core.Smooch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import zendesk.chat.Chat;

/** Starts the app from its manifest, as Android does, and checks what it hands React Native. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

  @Test
  public void appStartsFromItsManifestAndRegistersItsPackages() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    assertTrue(app instanceof MainApplication);
    // Runs what onCreate left queued on the main looper before SDK state is read.
    ShadowLooper.idleMainLooper();
    // Set only by NativeLoaderShadows, so these show that onCreate reached both loaders.
    assertTrue(NativeLoaderShadows.soLoaderInitialised);
    assertTrue(NativeLoaderShadows.newArchitectureLoaded);
    assertEquals(InitializationStatus.SUCCESS, Smooch.getInitializationStatus());
    assertNotNull(Chat.INSTANCE.providers());

    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    ResolveInfo launched = app.getPackageManager().resolveActivity(launcher, 0);
    assertEquals(MainActivity.class.getName(), launched.activityInfo.name);
    assertEquals("Solis", app.getString(R.string.app_name));

    List<ReactPackage> packages = AppPackages.all();
    // Wraps the application so each package can construct its modules and managers.
    BridgeReactContext context = new BridgeReactContext(app);
    List<String> modules = new ArrayList<>();
    List<String> viewManagers = new ArrayList<>();
    for (ReactPackage reactPackage : packages) {
      // React Native's own package is skipped; only the app's packages are compared.
      if (reactPackage instanceof MainReactPackage) continue;
      for (NativeModule module : reactPackage.createNativeModules(context)) modules.add(module.getName());
      for (ViewManager<?, ?> manager : reactPackage.createViewManagers(context)) viewManagers.add(manager.getName());
    }
    assertTrue(packages.get(0) instanceof MainReactPackage);
    // The order follows getPackages, so SmoochManager must precede CommonModule.
    assertEquals(List.of("SmoochManager", "CommonModule"), modules);
    assertEquals(List.of("RNVLCPlayer"), viewManagers);
  }
}
