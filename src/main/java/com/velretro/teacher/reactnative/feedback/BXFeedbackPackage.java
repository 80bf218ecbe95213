/*
 * Registers the feedback bridge module with React Native and contributes no view managers, so
 * feedback is reached only through the module's methods.
 */
package com.velretro.teacher.reactnative.feedback;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BXFeedbackPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new BXFeedbackModule(reactContext)
        );

    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The immutable empty list means this package adds no native UI components.
        return Collections.emptyList();
    }
}
