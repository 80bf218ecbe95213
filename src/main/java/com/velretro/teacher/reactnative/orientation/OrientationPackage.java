/*
 * Registers the orientation bridge module with React Native, handing it the application context,
 * and contributes no view managers.
 */
package com.velretro.teacher.reactnative.orientation;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class OrientationPackage implements ReactPackage {

    @Override
    public List<NativeModule>
    createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new OrientationModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(
        ReactApplicationContext reactContext) {
        // With no arguments this yields an empty fixed-size list, so no native views are added.
        return Arrays.<ViewManager>asList();
    }
}
