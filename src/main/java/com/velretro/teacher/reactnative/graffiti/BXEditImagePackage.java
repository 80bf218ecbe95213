/*
 * Registers the image editing bridge module with React Native, handing it the application context,
 * and adds no view managers.
 */
package com.velretro.teacher.reactnative.graffiti;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BXEditImagePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new BXEditImageModule(reactContext)
        );

    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native views come from this package, so an immutable empty list is returned.
        return Collections.emptyList();
    }
}
