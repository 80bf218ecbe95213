/*
 * Stand-in for the short-video SDK (a screen recorder and a video encoder, a device and a renderer,
 * not served by any registry here). No encoder is here: a "video" is a text file of key=value lines
 * that says what was recorded (size, dpi) and what was done to it (clips joined, transcoding,
 * watermark, filter); PLMediaFile reads those values back.
 */
package com.qiniu.pili.droid.shortvideo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PLMediaFile {
    private final String mFilepath;
    private final Properties mValues = new Properties();

    public PLMediaFile(String filepath) {
        mFilepath = filepath;
        try (InputStream in = new FileInputStream(filepath)) {
            mValues.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int value(String key) {
        try {
            return Integer.parseInt(mValues.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getVideoWidth() {
        return value("width");
    }

    public int getVideoHeight() {
        return value("height");
    }

    public int getVideoBitrate() {
        return value("bitrate");
    }

    public String getFilepath() {
        return mFilepath;
    }

    public void release() {
        mValues.clear();
    }
}
