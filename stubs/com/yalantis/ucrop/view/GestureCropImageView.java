/*
 * Stand-in for uCrop (the image cropper), whose served versions lack the members this app calls:
 * the crop image view. It shows the image fitted to itself with the crop frame around it, turns
 * and zooms it, and crops: the image as turned and zoomed, cut to the frame, at the image's own
 * pixel size, written to the output Uri.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.ImageView;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class GestureCropImageView extends ImageView {

    private final OverlayView mOverlayView;
    private final Matrix mImageMatrix = new Matrix();
    private Bitmap mBitmap;
    private Uri mOutputUri;

    GestureCropImageView(Context context, OverlayView overlayView) {
        super(context);
        mOverlayView = overlayView;
        setScaleType(ScaleType.MATRIX);
    }

    public void setImageUri(Uri imageUri, Uri outputUri) throws FileNotFoundException {
        InputStream in = getContext().getContentResolver().openInputStream(imageUri);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) {
            throw new FileNotFoundException("not an image: " + imageUri);
        }
        mBitmap = bitmap;
        mOutputUri = outputUri;
        setImageBitmap(bitmap);
        fitImage();
    }

    /** This view turns the image only through postRotate: it has no rotate gesture to switch. */
    public void setRotateEnabled(boolean rotateEnabled) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Fits the image into the view, and the crop frame around it. */
    private void fitImage() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mImageMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mImageMatrix);
        mOverlayView.setCropViewRect(currentImageRect());
    }

    private RectF currentImageRect() {
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mImageMatrix.mapRect(rect);
        return rect;
    }

    /** Turns the image about the frame's centre; the frame then takes the turned image's bounds within the view. */
    public void postRotate(float degrees) {
        if (mBitmap == null) {
            return;
        }
        RectF frame = mOverlayView.getCropViewRect();
        mImageMatrix.postRotate(degrees, frame.centerX(), frame.centerY());
        setImageMatrix(mImageMatrix);
        RectF bounds = currentImageRect();
        bounds.intersect(0, 0, getWidth(), getHeight());
        mOverlayView.setCropViewRect(bounds);
    }

    public void postScale(float deltaScale, float px, float py) {
        mImageMatrix.postScale(deltaScale, deltaScale, px, py);
        setImageMatrix(mImageMatrix);
    }

    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        if (mBitmap == null || mOutputUri == null) {
            callback.onCropFailure(new IllegalStateException("no image"));
            return;
        }
        float[] values = new float[9];
        mImageMatrix.getValues(values);
        float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        RectF frame = new RectF(mOverlayView.getCropViewRect());
        int width = Math.max(1, Math.round(frame.width() / scale));
        int height = Math.max(1, Math.round(frame.height() / scale));
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        canvas.drawColor(0xFFFFFFFF);
        canvas.scale(1 / scale, 1 / scale);
        canvas.translate(-frame.left, -frame.top);
        canvas.drawBitmap(mBitmap, mImageMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        RectF image = currentImageRect();
        try (OutputStream out = getContext().getContentResolver().openOutputStream(mOutputUri)) {
            cropped.compress(format, quality, out);
        } catch (Exception e) {
            callback.onCropFailure(e);
            return;
        } finally {
            cropped.recycle();
        }
        callback.onBitmapCropped(mOutputUri, Math.round((frame.left - image.left) / scale),
                Math.round((frame.top - image.top) / scale), width, height);
    }
}
