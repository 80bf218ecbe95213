/*
 * Bitmap helpers for loading large images at a reduced size and turning them upright.
 */
package com.velretro.teacher.graffiti.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class ImageUtils {

    /**
     * Decodes the image sampled down by a power of two until it fits within reqWidth x reqHeight.
     * Returns null when the file can't be decoded.
     */
    public static Bitmap createBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that can't be decoded leaves the dimensions at zero or below.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size until both sides fit. For 4000x3000 with 1080x1920 requested: 1
        // and 2 leave the width too large, and 4 gives 1000x750.
        while (options.outWidth / sampleSize > reqWidth || options.outHeight / sampleSize > reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees, boolean recycleSource) {
        // Any multiple of 360, including 0, returns the same bitmap untouched and never recycles
        // it.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself, so it is recycled only when a new bitmap was
        // made.
        if (recycleSource && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
