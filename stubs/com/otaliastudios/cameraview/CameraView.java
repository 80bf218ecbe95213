/*
 * Stand-in for the camera view library's 1.x API (only 2.7.x, another API, is served). The camera
 * is a device: here what the lens sees is the JPEG file that system property "camera.picture"
 * names. start opens the camera (onCameraOpened), stop and destroy close it, and capturePicture,
 * while it is open, hands each listener that file's bytes.
 */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private final List<CameraListener> mListeners = new ArrayList<>();
    private boolean mOpen = false;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
    }

    public void addCameraListener(CameraListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        if (!mOpen) {
            mOpen = true;
            for (CameraListener listener : new ArrayList<>(mListeners)) {
                listener.onCameraOpened(new CameraOptions());
            }
        }
    }

    public void stop() {
        mOpen = false;
    }

    public void destroy() {
        mOpen = false;
        mListeners.clear();
    }

    public void capturePicture() {
        String path = System.getProperty("camera.picture");
        if (!mOpen || path == null) {
            return;
        }
        byte[] jpeg;
        try {
            jpeg = Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            Log.e("CameraView", "the lens sees nothing: " + e);
            return;
        }
        for (CameraListener listener : new ArrayList<>(mListeners)) {
            listener.onPictureTaken(jpeg);
        }
    }
}
