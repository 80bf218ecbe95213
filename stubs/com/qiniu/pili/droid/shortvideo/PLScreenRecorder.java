/*
 * Stand-in for the short-video SDK (a screen recorder and a video encoder, a device and a renderer,
 * not served by any registry here). No encoder is here: a "video" is a text file of key=value lines
 * that says what was recorded (size, dpi) and what was done to it (clips joined, transcoding,
 * watermark, filter); PLMediaFile reads those values back.
 * The recorder asks for screen capture as Android does (request code 2008), and records to the
 * setting's file what it would capture: the size, the dpi and whether sound is taken.
 */
package com.qiniu.pili.droid.shortvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PLScreenRecorder {
    public static final int REQUEST_CODE = 2008;

    private final Activity mActivity;
    private PLScreenRecordStateListener mListener;
    private PLScreenRecorderSetting mSetting;
    private boolean mGranted;
    private boolean mRecording;

    public PLScreenRecorder(Activity activity) {
        mActivity = activity;
    }

    public void setRecordStateListener(PLScreenRecordStateListener listener) {
        mListener = listener;
    }

    public boolean prepare(PLScreenRecorderSetting setting, PLMicrophoneSetting microphoneSetting) {
        mSetting = setting;
        if (mListener != null) {
            mListener.onReady();
        }
        return true;
    }

    public void requestScreenRecord() {
        MediaProjectionManager manager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mActivity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    /** Whether screen capture was granted. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        mGranted = requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
        return mGranted;
    }

    public void start() {
        if (!mGranted || mRecording || mSetting == null) {
            return;
        }
        try {
            Files.write(Paths.get(mSetting.mRecordFile), ("width=" + mSetting.mWidth + "\nheight=" + mSetting.mHeight
                    + "\ndpi=" + mSetting.mDpi + "\naudio=" + mSetting.mInputAudioEnabled + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            if (mListener != null) {
                mListener.onError(VideoWork.ERROR_IO);
            }
            return;
        }
        mRecording = true;
        if (mListener != null) {
            mListener.onRecordStarted();
        }
    }

    public void stop() {
        if (mRecording) {
            mRecording = false;
            if (mListener != null) {
                mListener.onRecordStopped();
            }
        }
    }

    public boolean isRecording() {
        return mRecording;
    }
}
