/*
 * The bitmap is scaled to fit and centred once the view knows its size, which also fires the
 * listener's onReady a single time. Touches are mapped back through the same scale and offset that
 * onDraw applies, so every stroke is stored in bitmap coordinates. drawStrokes serves both the
 * screen and save(): on screen it runs under the fit transform, and in save() it draws
 * untransformed onto a copy.
 */
package com.velretro.teacher.graffiti;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bitmap fitted to the view and lets the user draw on it with a finger: freehand lines
 * (HAND_WRITE) of the paint size, or filled rectangles (FILL_RECT) from touch-down to touch-up.
 * Strokes are kept in the image's own pixels, so save() draws them onto a copy at the image's size.
 */
public class GraffitiView extends View {

    /**
     * Error code passed to onError when save() can't copy the bitmap.
     */
    public static final int ERROR_SAVE = -1;

    public enum Pen {
        HAND
    }

    public enum Shape {
        HAND_WRITE, FILL_RECT
    }

    private final Bitmap mBitmap;
    private final GraffitiListener mListener;
    /**
     * Finished strokes in the order they were drawn; mCurrentStroke is the one between ACTION_DOWN
     * and ACTION_UP, and is null at other times.
     */
    private final List<Stroke> mStrokes = new ArrayList<>();
    private Stroke mCurrentStroke;

    private Shape mShape = Shape.HAND_WRITE;
    private int mColor = Color.RED;
    /**
     * In view pixels: 6dp by default, so 12 px at density 2. Shape, colour and size are read only
     * at the next ACTION_DOWN, so changing them never alters a stroke already begun.
     */
    private float mPaintSize;
    /**
     * When false, touches are clamped to the bitmap's bounds, so strokes can't leave the image.
     */
    private boolean mIsDrawableOutside = false;
    /**
     * Makes sure onReady fires only on the first usable size, not on every later resize.
     */
    private boolean mReady = false;

    /** Image pixels to view pixels: scale, then offset. */
    private float mScale = 1f;
    private float mOffsetX;
    private float mOffsetY;

    private static class Stroke {
        final Shape mShape;
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Path mPath = new Path();
        final RectF mRect = new RectF();
        float mStartX;
        float mStartY;

        Stroke(Shape shape, int color, float width) {
            mShape = shape;
            mPaint.setColor(color);
            mPaint.setStrokeWidth(width);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            // Rectangles are filled and freehand paths are stroked; round caps and joins give line
            // ends a round shape.
            mPaint.setStyle(shape == Shape.FILL_RECT ? Paint.Style.FILL : Paint.Style.STROKE);
        }

        void draw(Canvas canvas) {
            if (mShape == Shape.FILL_RECT) {
                canvas.drawRect(mRect, mPaint);
            } else {
                canvas.drawPath(mPath, mPaint);
            }
        }
    }

    public GraffitiView(Context context, Bitmap bitmap, GraffitiListener listener) {
        super(context);
        mBitmap = bitmap;
        mListener = listener;
        mPaintSize = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero-sized view would produce a scale of zero and divisions by zero on touch, so the
        // layout is skipped until a real size arrives.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Fit without cropping, then centre. For example, a 1080x1920 view and a 2160x1440 bitmap
        // give a scale of min(0.5, 1.333) = 0.5, an X offset of 0 and a Y offset of (1920 - 720) /
        // 2 = 600.
        mScale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
        mOffsetX = (w - mBitmap.getWidth() * mScale) / 2;
        mOffsetY = (h - mBitmap.getHeight() * mScale) / 2;
        if (!mReady) {
            mReady = true;
            mListener.onReady();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Translating before scaling maps a bitmap point p to offset + p * scale, which is exactly
        // what onTouchEvent inverts.
        canvas.translate(mOffsetX, mOffsetY);
        canvas.scale(mScale, mScale);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        drawStrokes(canvas);
        canvas.restore();
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : mStrokes) {
            stroke.draw(canvas);
        }
        if (mCurrentStroke != null) {
            mCurrentStroke.draw(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Inverse of the onDraw transform. With the example above, a touch at (540, 960) becomes
        // (540 / 0.5, (960 - 600) / 0.5) = (1080, 720) in bitmap pixels.
        float x = (event.getX() - mOffsetX) / mScale;
        float y = (event.getY() - mOffsetY) / mScale;
        if (!mIsDrawableOutside) {
            x = Math.max(0, Math.min(mBitmap.getWidth(), x));
            y = Math.max(0, Math.min(mBitmap.getHeight(), y));
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Dividing by the scale keeps the line's on-screen width equal to mPaintSize: 12
                // px at a scale of 0.5 is stored as 24 bitmap pixels.
                mCurrentStroke = new Stroke(mShape, mColor, mPaintSize / mScale);
                mCurrentStroke.mStartX = x;
                mCurrentStroke.mStartY = y;
                mCurrentStroke.mPath.moveTo(x, y);
                // The rectangle starts empty at the touch point and grows with each move.
                mCurrentStroke.mRect.set(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or up with no stroke in progress, for example after a cancel, is not
                // consumed.
                if (mCurrentStroke == null) {
                    return false;
                }
                mCurrentStroke.mPath.lineTo(x, y);
                // Min and max keep the rectangle ordered, so dragging up or to the left still
                // gives a valid rect.
                mCurrentStroke.mRect.set(Math.min(mCurrentStroke.mStartX, x), Math.min(mCurrentStroke.mStartY, y),
                        Math.max(mCurrentStroke.mStartX, x), Math.max(mCurrentStroke.mStartY, y));
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mStrokes.add(mCurrentStroke);
                    mCurrentStroke = null;
                }
                break;
            // Any other action, such as ACTION_CANCEL, throws away the stroke in progress.
            default:
                mCurrentStroke = null;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Draws the strokes onto a copy of the bitmap at the image's own size and hands it to
     * onSaved; onError when the copy can't be made.
     */
    public void save() {
        Bitmap result;
        try {
            // The copy must be mutable so that a Canvas can draw on it; running out of memory is
            // turned into a null result.
            result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            result = null;
        }
        if (result == null) {
            mListener.onError(ERROR_SAVE, "the image can't be copied");
            return;
        }
        // This canvas has no transform, so strokes land at their bitmap coordinates one to one. A
        // stroke still in progress is included too.
        drawStrokes(new Canvas(result));
        mListener.onSaved(result, null);
    }

    public void setShape(Shape shape) {
        mShape = shape;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setPaintSize(float paintSize) {
        mPaintSize = paintSize;
    }

    public float getPaintSize() {
        return mPaintSize;
    }

    public void setIsDrawableOutside(boolean isDrawableOutside) {
        mIsDrawableOutside = isDrawableOutside;
    }
}
