/*
 * Stand-in for OpenCV's Android loader, which no registry serves here: it hands on to the OpenCV
 * that org.openpnp:opencv serves, whose natives it loads for this machine.
 */
package org.opencv.android;

import nu.pattern.OpenCV;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
