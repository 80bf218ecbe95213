/*
 * Stand-in for uCrop (the image cropper), whose served versions lack the members this app calls:
 * the default format and quality of a cropped image.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.graphics.Bitmap;

public class UCropActivity extends Activity {

    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    public static final int DEFAULT_COMPRESS_QUALITY = 90;
}
