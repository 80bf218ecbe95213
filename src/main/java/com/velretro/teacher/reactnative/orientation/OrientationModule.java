/*
 * Lets JavaScript change the orientation of whatever activity is current and read the configured
 * orientation. Every lock goes through setRequestedOrientation, which checks that an activity
 * exists first.
 */
package com.velretro.teacher.reactnative.orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * React Native module "Orientation": locks the current activity to portrait or landscape, unlocks
 * it back to the sensor, and reports the current orientation. Without an activity the locks do
 * nothing.
 */
public class OrientationModule extends ReactContextBaseJavaModule {

    public OrientationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // The name JavaScript uses to look up this module.
        return "Orientation";
    }

    @ReactMethod
    public void lockToPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @ReactMethod
    public void lockToLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @ReactMethod
    public void unlockAllOrientations() {
        // Returns control to the device's orientation sensor instead of a fixed orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @ReactMethod
    public void getOrientation(Callback callback) {
        // Reads the application context's configuration rather than the activity's, so it works
        // even with no activity attached.
        int orientation = getReactApplicationContext().getResources().getConfiguration().orientation;
        // The callback gets null in its first slot and the orientation name in the second; any
        // value other than landscape, including undefined, is reported as "PORTRAIT".
        callback.invoke(null, orientation == Configuration.ORIENTATION_LANDSCAPE ? "LANDSCAPE" : "PORTRAIT");
    }

    private void setRequestedOrientation(int orientation) {
        // getCurrentActivity is null while no activity is attached, for example in the background;
        // the request is then dropped.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
