/*
 * Stand-in for OpenCV's Android Bitmap helpers, which no registry serves here: it converts between
 * an ARGB_8888 Bitmap and a CV_8UC4 RGBA Mat of the OpenCV that org.openpnp:opencv serves.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.nio.ByteBuffer;

public class Utils {

    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap
                : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer rgba = ByteBuffer.allocate(argb.getWidth() * argb.getHeight() * 4);
        argb.copyPixelsToBuffer(rgba);
        mat.create(argb.getHeight(), argb.getWidth(), CvType.CV_8UC4);
        mat.put(0, 0, rgba.array());
    }

    /** From a 1-, 3- or 4-channel 8-bit Mat into a mutable ARGB_8888 Bitmap of the same size. */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        if (mat.rows() != bitmap.getHeight() || mat.cols() != bitmap.getWidth()) {
            throw new IllegalArgumentException("the Mat and the Bitmap differ in size");
        }
        Mat rgba = new Mat();
        if (mat.channels() == 1) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.channels() == 3) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        } else {
            mat.copyTo(rgba);
        }
        byte[] pixels = new byte[(int) rgba.total() * 4];
        rgba.get(0, 0, pixels);
        rgba.release();
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
    }
}
