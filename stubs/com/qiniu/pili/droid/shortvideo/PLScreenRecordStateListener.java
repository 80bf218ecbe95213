/*
 * Stand-in for the short-video SDK (a screen recorder and a video encoder, a device and a renderer,
 * not served by any registry here). No encoder is here: a "video" is a text file of key=value lines
 * that says what was recorded (size, dpi) and what was done to it (clips joined, transcoding,
 * watermark, filter); PLMediaFile reads those values back.
 */
package com.qiniu.pili.droid.shortvideo;

public interface PLScreenRecordStateListener {
    void onReady();

    void onError(int code);

    void onRecordStarted();

    void onRecordStopped();
}
