package com.velretro.teacher.reactnative.feedback;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class BXFeedbackModule extends ReactContextBaseJavaModule {

    public BXFeedbackModule(final ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript uses this name to find the module.
        return "BXFeedbackModule";
    }

    @ReactMethod
    public void openFeedback(Promise promise) {
        // The feedback screen is opened only while an activity is attached to this React context.
        if (getCurrentActivity() != null) {
            FeedbackAPI.openFeedbackActivity();
        }
    }

    @ReactMethod
    public void getFeedbackUnreadCount(final Promise promise) {
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(int i) {
                promise.resolve(i);
            }

            // The error code is resolved rather than rejected, so callers always receive a number,
            // whether the lookup succeeded or failed.
            @Override
            public void onError(int i, String s) {
                promise.resolve(i);
            }
        });
    }
}
