/*
 * Opens the native recording screen from JavaScript, with or without a list of images, keeping the
 * caller's promise in a static field rather than settling it. Both methods need a current
 * activity, and only a call that starts the screen replaces the stored promise.
 */
package com.velretro.teacher.reactnative.record;

import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.velretro.teacher.pages.RecordActivity;

import java.util.ArrayList;

public class BXWeClassModule extends ReactContextBaseJavaModule {

    /**
     * Public and static, so it is shared across instances, and each started screen overwrites the
     * previous pending promise.
     */
    public static Promise mPromise = null;

    public BXWeClassModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "BXWeClassModule";
    }

    @ReactMethod
    public void openWeClassWithImages(ReadableArray images, Promise promise) {

      // Without a foreground activity nothing starts, the promise is rejected and mPromise is not
      // replaced.
      if (getCurrentActivity() != null) {
        // Stays null for a null or empty array, so the intent then carries a null "images" extra;
        // for a two-item array it holds a two-element list.
        ArrayList<Object> imageRemoteUrls = null;
        if (images != null && images.size() > 0) {
          imageRemoteUrls = images.toArrayList();
        }
        mPromise = promise;
        Intent intent = new Intent(getCurrentActivity(), RecordActivity.class);
        intent.putExtra("images", imageRemoteUrls);
        getCurrentActivity().startActivity(intent);
      } else {
        promise.reject("E_NO_ACTIVITY", "No activity is attached");
      }
    }

    @ReactMethod
    public void openWeClass(Promise promise) {
      // Same check as above, but the intent carries no "images" extra at all.
      if (getCurrentActivity() != null) {
        mPromise = promise;
        Intent intent = new Intent(getCurrentActivity(), RecordActivity.class);
        getCurrentActivity().startActivity(intent);
      } else {
        promise.reject("E_NO_ACTIVITY", "No activity is attached");
      }
    }
}
