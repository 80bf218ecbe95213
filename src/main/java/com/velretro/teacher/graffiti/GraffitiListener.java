/*
 * Callback contract for a drawing view: saved bitmap with its eraser layer, error codes,
 * readiness, item selection, and pen taps at x,y.
 */
package com.velretro.teacher.graffiti;

import android.graphics.Bitmap;

public interface GraffitiListener {
    void onSaved(Bitmap bitmap, Bitmap bitmapEraser);

    void onError(int errorCode, String msg);

    void onReady();

    void onSelectedItem(GraffitiSelectableItem item, boolean selected);

    void onCreateSelectableItem(GraffitiView.Pen pen, float x, float y);
}
