/*
 * Stand-in for the short-video SDK (a screen recorder and a video encoder, a device and a renderer,
 * not served by any registry here). No encoder is here: a "video" is a text file of key=value lines
 * that says what was recorded (size, dpi) and what was done to it (clips joined, transcoding,
 * watermark, filter); PLMediaFile reads those values back.
 * One piece of video work: it writes the target from its sources and the lines that tell what was
 * done, on a thread of its own, reporting progress and success, failure or cancel.
 */
package com.qiniu.pili.droid.shortvideo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

class VideoWork {
    static final int ERROR_IO = 1;

    private volatile boolean mCanceled;

    void start(final List<String> sources, final String target, final String done, final PLVideoSaveListener listener) {
        mCanceled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder video = new StringBuilder();
                try {
                    for (int i = 0; i < sources.size(); i++) {
                        if (mCanceled) {
                            listener.onSaveVideoCanceled();
                            return;
                        }
                        video.append(new String(Files.readAllBytes(Paths.get(sources.get(i))), StandardCharsets.UTF_8));
                        listener.onProgressUpdate((i + 1f) / sources.size());
                    }
                    Files.write(Paths.get(target), (video + done).getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    listener.onSaveVideoFailed(ERROR_IO);
                    return;
                }
                listener.onSaveVideoSuccess(target);
            }
        }).start();
    }

    void cancel() {
        mCanceled = true;
    }
}
