/*
 * Registers a native module under the JavaScript name "RNCardView" that declares no bridge
 * methods, so it contributes only its name and the context it holds.
 */
package com.velretro.teacher.reactnative.cardview;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class RNCardViewModule extends ReactContextBaseJavaModule {

    public RNCardViewModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "RNCardView";
    }

}
