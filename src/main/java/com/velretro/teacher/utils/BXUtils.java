/*
 * Small app-wide helpers: saving a bitmap to a JPEG file, converting dp to pixels and checking
 * text for emptiness.
 */
package com.velretro.teacher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BXUtils {

    /**
     * Writes the bitmap as a new JPEG file in the app's pictures folder and returns its absolute
     * path, or null when it can't be written. isRecycle recycles the bitmap once it is written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, boolean isRecycle) {
        if (bitmap == null) {
            return null;
        }
        // External files storage can be unavailable (null), in which case the app's internal files
        // directory is used.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        FileOutputStream out = null;
        try {
            // mkdirs' result is not checked; if the folder is still missing, createTempFile throws
            // and null is returned.
            dir.mkdirs();
            // createTempFile adds a unique part between "IMG_" and ".jpg", so earlier images are
            // never overwritten.
            File file = File.createTempFile("IMG_", ".jpg", dir);
            out = new FileOutputStream(file);
            // Quality 95; a failed compress deletes the partly written file.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                file.delete();
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Recycling happens in finally, so with isRecycle the bitmap is recycled even when
            // saving failed, and the caller must not use it afterwards.
            if (isRecycle) {
                bitmap.recycle();
            }
        }
    }

    public static int dp2px(Context context, int dp) {
        // The cast truncates: 3dp at density 1.5 is 4.5, which becomes 4 px; 8dp at density 2 is
        // 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static boolean isNull(String text) {
        // Whitespace-only text is not treated as empty.
        return text == null || text.length() == 0;
    }
}
