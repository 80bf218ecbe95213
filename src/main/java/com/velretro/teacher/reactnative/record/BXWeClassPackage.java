/*
 * Registers the recording bridge module with React Native, giving it the application context, and
 * contributes no view managers.
 */
package com.velretro.teacher.reactnative.record;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BXWeClassPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new BXWeClassModule(reactContext)
        );

    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The immutable empty list means no native UI components come from this package.
        return Collections.emptyList();
    }
}
