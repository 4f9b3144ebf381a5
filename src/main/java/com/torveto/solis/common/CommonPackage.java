/*
 * Registers CommonModule as this package's native module and RNVLCPlayerManager as its view
 * manager.
 */
package com.torveto.solis.common;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.torveto.solis.vlc.RNVLCPlayerManager;

import java.util.Collections;
import java.util.List;

public class CommonPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new CommonModule per React context, in an immutable one-element list;
        // MainApplicationTest expects its name to be CommonModule.
        return Collections.singletonList(new CommonModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // MainApplicationTest expects this manager's name to be RNVLCPlayer.
        return Collections.singletonList(new RNVLCPlayerManager(reactContext));
    }
}
