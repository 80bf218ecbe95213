/*
 * Stand-in for the short-video SDK (a screen recorder and a video encoder, a device and a renderer,
 * not served by any registry here). No encoder is here: a "video" is a text file of key=value lines
 * that says what was recorded (size, dpi) and what was done to it (clips joined, transcoding,
 * watermark, filter); PLMediaFile reads those values back.
 */
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.util.List;

public class PLShortVideoComposer {
    private final VideoWork mWork = new VideoWork();

    public PLShortVideoComposer(Context context) {
    }

    /** Joins the clips into the target; false when there is nothing to join. */
    public boolean composeVideos(List<String> videos, String target, PLVideoEncodeSetting setting,
                                 PLVideoSaveListener listener) {
        if (videos == null || videos.isEmpty()) {
            return false;
        }
        mWork.start(videos, target, "clips=" + videos.size() + "\nwidth=" + setting.mWidth + "\nheight="
                + setting.mHeight + "\nbitrate=" + setting.mBitrate + "\nlevel=" + setting.mSizeLevel + "\n", listener);
        return true;
    }

    public void cancelComposeVideos() {
        mWork.cancel();
    }
}
