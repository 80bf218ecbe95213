/*
 * Stand-in for the camera view library's 1.x API (only 2.7.x, another API, is served): the
 * camera's callbacks, each empty until overridden.
 */
package com.otaliastudios.cameraview;

import java.io.File;

public abstract class CameraListener {

    public void onCameraOpened(CameraOptions options) {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }
}
