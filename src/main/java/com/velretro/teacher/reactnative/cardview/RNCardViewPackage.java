/*
 * Supplies React Native with one native module and one view manager for the card view, creating
 * fresh instances on each call with no state shared between them.
 */
package com.velretro.teacher.reactnative.cardview;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class RNCardViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new RNCardViewModule(reactContext)
        );

    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The manager is built without the application context, unlike the module above.
        RNCardViewManager cardViewManager = new RNCardViewManager();
        return Arrays.<ViewManager>asList(cardViewManager);
    }
}
