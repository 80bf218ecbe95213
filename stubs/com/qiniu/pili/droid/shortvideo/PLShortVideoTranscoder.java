/*
 * Stand-in for the short-video SDK (a screen recorder and a video encoder, a device and a renderer,
 * not served by any registry here). No encoder is here: a "video" is a text file of key=value lines
 * that says what was recorded (size, dpi) and what was done to it (clips joined, transcoding,
 * watermark, filter); PLMediaFile reads those values back.
 */
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.io.File;
import java.util.Collections;

public class PLShortVideoTranscoder {
    private final String mSource;
    private final String mTarget;
    private final VideoWork mWork = new VideoWork();

    public PLShortVideoTranscoder(Context context, String source, String target) {
        mSource = source;
        mTarget = target;
    }

    /** Copies the source into the target at the given size and bitrate; false without a source. */
    public boolean transcode(int width, int height, int bitrate, PLVideoSaveListener listener) {
        if (!new File(mSource).isFile()) {
            return false;
        }
        mWork.start(Collections.singletonList(mSource), mTarget, "width=" + width + "\nheight=" + height
                + "\nbitrate=" + bitrate + "\ntranscoded=true\n", listener);
        return true;
    }

    public void cancelTranscode() {
        mWork.cancel();
    }
}
