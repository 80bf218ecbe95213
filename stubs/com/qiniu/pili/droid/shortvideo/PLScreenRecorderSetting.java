/*
 * Stand-in for the short-video SDK (a screen recorder and a video encoder, a device and a renderer,
 * not served by any registry here). No encoder is here: a "video" is a text file of key=value lines
 * that says what was recorded (size, dpi) and what was done to it (clips joined, transcoding,
 * watermark, filter); PLMediaFile reads those values back.
 */
package com.qiniu.pili.droid.shortvideo;

public class PLScreenRecorderSetting {
    String mRecordFile;
    boolean mInputAudioEnabled;
    int mWidth;
    int mHeight;
    int mDpi;

    public PLScreenRecorderSetting setRecordFile(String recordFile) {
        mRecordFile = recordFile;
        return this;
    }

    public PLScreenRecorderSetting setInputAudioEnabled(boolean inputAudioEnabled) {
        mInputAudioEnabled = inputAudioEnabled;
        return this;
    }

    public PLScreenRecorderSetting setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    public PLScreenRecorderSetting setDpi(int dpi) {
        mDpi = dpi;
        return this;
    }
}
