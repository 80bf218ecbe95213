package com.velretro.teacher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Asks the user to turn the phone sideways before taking the photo.
 */
public class OverlayWarnView extends TextView {

    public OverlayWarnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("请将手机横过来拍摄");
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(0xCC000000);
    }
}
