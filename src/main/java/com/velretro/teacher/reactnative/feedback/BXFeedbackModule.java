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
        // The feedback screen is opened only while an activity is attached to this React context;
        // without one the promise is rejected.
        if (getCurrentActivity() != null) {
            FeedbackAPI.openFeedbackActivity();
            promise.resolve(null);
        } else {
            promise.reject("E_NO_ACTIVITY", "No activity is attached");
        }
    }

    @ReactMethod
    public void getFeedbackUnreadCount(final Promise promise) {
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(int count) {
                promise.resolve(count);
            }

            // A failed lookup rejects with its error code, so it is never taken for a count.
            @Override
            public void onError(int code, String msg) {
                promise.reject(String.valueOf(code), msg);
            }
        });
    }
}
