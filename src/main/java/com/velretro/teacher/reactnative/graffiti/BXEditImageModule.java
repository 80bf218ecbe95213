/*
 * Bridges JavaScript calls that open the native image editing and camera screens, keeping the
 * caller's promise in a static field so it outlives the bridge call. Each method first checks for
 * a current activity and stores the promise only when it starts a screen. Neither method settles
 * the promise it stores.
 */
package com.velretro.teacher.reactnative.graffiti;

import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.velretro.teacher.graffiti.GraffitiParams;
import com.velretro.teacher.pages.CameraActivity;
import com.velretro.teacher.pages.GraffitiActivity;

public class BXEditImageModule extends ReactContextBaseJavaModule {

    /**
     * Holds only the latest pending request: it is static, so it is shared across module
     * instances, and each call that starts a screen overwrites it.
     */
    public static Promise mPromise = null;
    /**
     * Kept alongside the base class's context, although the shown methods use only
     * getCurrentActivity().
     */
    private final ReactApplicationContext reactContext;

    public BXEditImageModule(ReactApplicationContext context) {
        super(context);
        this.reactContext = context;
    }

    @Override
    public String getName() {
        return "BXEditImageModule";
    }

    @ReactMethod
    public void editImage(String imgSourcePath, boolean isFromAlbum, double degrees, Promise promise) {

        if (getCurrentActivity() == null) {
            promise.reject("E_NO_ACTIVITY", "No activity is attached");
            return;
        }
        // Set only after the activity check passes, so a rejected call never replaces the stored
        // promise.
        mPromise = promise;
        GraffitiParams params = new GraffitiParams();
        params.mImagePath = imgSourcePath;
        params.mIsFromAlbum = isFromAlbum;
        // The sign of the angle is dropped, so -90 and 90 both reach the editor as 90.
        params.mDegrees = Math.abs(degrees);
        Intent intent = new Intent(getCurrentActivity(), GraffitiActivity.class);
        intent.putExtra(GraffitiActivity.KEY_PARAMS, params);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void openCamera(Promise promise) {

        // Without a current activity nothing starts, the promise is rejected and mPromise keeps its
        // earlier value.
        if (getCurrentActivity() != null) {
            mPromise = promise;
            Intent intent = new Intent(getCurrentActivity(), CameraActivity.class);
            getCurrentActivity().startActivity(intent);
        } else {
            promise.reject("E_NO_ACTIVITY", "No activity is attached");
        }
    }
}
