/*
 * Stand-in for the hosted feedback service's SDK (not served by any registry here). Its page can't
 * be had, so opening it is only logged; no server answers, so the unread count is the setting that
 * stands for the server, system property "feedback.unread": unset means 0, a number is the count,
 * anything else is the server's error.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

public class FeedbackAPI {

    public static final int ERROR_BAD_ANSWER = 1;

    public static void openFeedbackActivity() {
        Log.i("FeedbackAPI", "asked to open the feedback page");
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        String answer = System.getProperty("feedback.unread", "0");
        try {
            callback.onSuccess(Integer.parseInt(answer.trim()));
        } catch (NumberFormatException e) {
            callback.onError(ERROR_BAD_ANSWER, "unreadable answer: " + answer);
        }
    }
}
