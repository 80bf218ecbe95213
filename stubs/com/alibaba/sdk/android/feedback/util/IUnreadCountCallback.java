/*
 * Stand-in for the hosted feedback service's SDK (not served by any registry here): the callback
 * that receives the unread count.
 */
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
    void onSuccess(int count);

    void onError(int code, String msg);
}
