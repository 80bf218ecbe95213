/*
 * Stand-in for uCrop (the image cropper), whose served versions lack the members this app calls:
 * the overlay that shows the crop frame, dims what lies outside it and lets its corners be dragged.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the crop frame that the image view sets and reads, dims everything outside it, and in
 * pass-through mode lets a press near a corner drag that corner.
 */
public class OverlayView extends View {

    public static final int FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH = 2;

    private final RectF mCropViewRect = new RectF();
    private final Paint mFramePaint = new Paint();
    private final Paint mDimPaint = new Paint();
    private boolean mFreestyle = false;
    /** The corner being dragged: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; -1 none. */
    private int mCorner = -1;

    public OverlayView(Context context) {
        super(context);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mDimPaint.setColor(0x8C000000);
    }

    /** In freestyle mode the frame's corners can be dragged; other touches pass through. */
    public void setFreestyleCropMode(int mode) {
        // Only mode 2 turns on corner dragging in this stub; in uCrop, mode 1 (plain freestyle)
        // also lets the frame be resized.
        mFreestyle = mode == FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mCorner = -1;
            float reach = 30 * getResources().getDisplayMetrics().density;
            float[] corners = {mCropViewRect.left, mCropViewRect.top, mCropViewRect.right, mCropViewRect.top,
                    mCropViewRect.right, mCropViewRect.bottom, mCropViewRect.left, mCropViewRect.bottom};
            for (int i = 0; mFreestyle && i < 4; i++) {
                if (Math.hypot(x - corners[i * 2], y - corners[i * 2 + 1]) < reach) {
                    mCorner = i;
                }
            }
            return mCorner >= 0;
        }
        if (mCorner < 0) {
            return false;
        }
        if (mCorner == 0 || mCorner == 3) {
            mCropViewRect.left = Math.min(x, mCropViewRect.right - 1);
        } else {
            mCropViewRect.right = Math.max(x, mCropViewRect.left + 1);
        }
        if (mCorner < 2) {
            mCropViewRect.top = Math.min(y, mCropViewRect.bottom - 1);
        } else {
            mCropViewRect.bottom = Math.max(y, mCropViewRect.top + 1);
        }
        invalidate();
        return true;
    }

    RectF getCropViewRect() {
        return mCropViewRect;
    }

    void setCropViewRect(RectF rect) {
        mCropViewRect.set(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF frame = mCropViewRect;
        canvas.drawRect(0, 0, getWidth(), frame.top, mDimPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mDimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mDimPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mDimPaint);
        canvas.drawRect(frame, mFramePaint);
    }
}
