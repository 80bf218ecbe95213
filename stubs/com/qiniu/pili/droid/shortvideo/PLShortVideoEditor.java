/*
 * Stand-in for the short-video SDK (a screen recorder and a video encoder, a device and a renderer,
 * not served by any registry here). No encoder is here: a "video" is a text file of key=value lines
 * that says what was recorded (size, dpi) and what was done to it (clips joined, transcoding,
 * watermark, filter); PLMediaFile reads those values back.
 * The editor shows no frames here: playback only brings onSurfaceCreated, as a renderer would.
 */
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;

import java.util.Collections;

public class PLShortVideoEditor {
    private final PLVideoEditSetting mSetting;
    private final VideoWork mWork = new VideoWork();
    private PLVideoSaveListener mSaveListener;
    private PLWatermarkSetting mWatermark;
    private String mFilter;

    public PLShortVideoEditor(GLSurfaceView preview, PLVideoEditSetting setting) {
        mSetting = setting;
    }

    public void startPlayback(final PLVideoFilterListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onSurfaceCreated();
            }
        }).start();
    }

    public void pausePlayback() {
    }

    public void stopPlayback() {
    }

    public void setVideoSaveListener(PLVideoSaveListener listener) {
        mSaveListener = listener;
    }

    public void setWatermark(PLWatermarkSetting watermark) {
        mWatermark = watermark;
    }

    public void setBuiltinFilter(String filter) {
        mFilter = filter;
    }

    /** Writes the destination: the source with the watermark and the filter noted. */
    public void save() {
        String done = (mWatermark == null ? "" : "watermark=" + mWatermark.mResourceId + "@" + mWatermark.mX
                + "," + mWatermark.mY + "\n") + (mFilter == null ? "" : "filter=" + mFilter + "\n");
        mWork.start(Collections.singletonList(mSetting.mSourceFilepath), mSetting.mDestFilepath, done, mSaveListener);
    }

    public void cancelSave() {
        mWork.cancel();
    }
}
