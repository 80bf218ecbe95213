/*
 * Loads a photo, turns it into a black-and-white image with OpenCV, lets the user crop it and
 * paint over parts of it in white, then hands the saved result to the React Native side. onCreate
 * starts DealwithImageTask. That task reads the GraffitiParams, scales or decodes the source,
 * thresholds it, warps camera shots with a perspective transform and caches the result to a file.
 * Only after the task succeeds does it build the layout and views. The crop and draw screens share
 * one layout and are swapped by visibility. Confirming a crop builds a GraffitiView from the
 * cropped file, and its save callback thresholds, stores and reports the final bitmap, deletes the
 * cached files and closes the screen.
 */
package com.velretro.teacher.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.kyleduo.switchbutton.SwitchButton;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;
import com.velretro.teacher.R;
import com.velretro.teacher.graffiti.GraffitiListener;
import com.velretro.teacher.graffiti.GraffitiParams;
import com.velretro.teacher.graffiti.GraffitiSelectableItem;
import com.velretro.teacher.graffiti.GraffitiView;
import com.velretro.teacher.graffiti.utils.ImageUtils;
import com.velretro.teacher.reactnative.graffiti.BXEditImageModule;
import com.velretro.teacher.utils.BXUtils;
import com.velretro.teacher.views.loadingdialog.LoadingDialog;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class GraffitiActivity extends Activity implements View.OnClickListener {

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * closes the screen.
     */
    private long mLastBackPressTime = 0;
    /**
     * Used both as the key of the launching Intent extra and as the key in the saved instance
     * state bundle.
     */
    public static final String KEY_PARAMS = "key_graffiti_params";
    /**
     * Null until it is filled from saved state or from the Intent in DealwithImageTask; later
     * methods read mIsFromAlbum from it without a null check, so they rely on that load having
     * succeeded.
     */
    private GraffitiParams mGraffitiParams = null;

    private FrameLayout mGraffitiCropControlContainer;
    private FrameLayout mGraffitiDrawControlContainer;

    private GraffitiView mGraffitiView;
    private ImageView mCropCloseBtn;
    private ImageView mCropConfirmBtn;
    private ImageView mCropRotateBtn;
    private ImageView mDrawRectBtn;
    private ImageView mDrawCloseBtn;
    private ImageView mDrawConfirmBtn;
    private TextView mDrawLargeCircleBtn;
    private TextView mDrawMiddleCircleBtn;
    private TextView mDrawSmallCircleBtn;
    private TextView mToastText;
    private TextView mCropWranText;
    private SwitchButton mCropSmartBtn;
    private LinearLayout mToastView;
    private FrameLayout mGraffitiViewContainer;
    private UCropView mCropImageView;

    /**
     * Path of the source image; for album images it is replaced by the path of a scaled copy, and
     * the file it names is deleted when the edit is saved.
     */
    private String mOriginalPath = null;
    private Bitmap mOriginalBitmap = null;
    /**
     * Cached file of the thresholded and possibly warped image; the crop view shows it first, and
     * it is deleted on save.
     */
    private String mOpenCVPath = null;
    private Bitmap mOpenCVBitmap = null;
    /**
     * Crop destination in the cache directory; set in onPostExecute before initViews hands it to
     * the crop view.
     */
    private Uri mCropOutputUri = null;
    /**
     * Vertical inset in pixels computed by doCVPerspectiveTransform; it stays 0 when no warp runs
     * and is reused for the pivot of the first zoom.
     */
    private int mCVMergin = 0;

    /**
     * Brush widths derived from the GraffitiView default in onReady; they are 0 until that
     * callback runs.
     */
    private int mLargePaintSize;
    private int mMiddlePaintSize;
    private int mSmallPaintSize;

    /**
     * NONE selects the rectangle fill tool instead of a brush width.
     */
    public enum PaintSize{
        NONE, LARGE, MIDDLE, SMALL
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the parameters are saved; bitmaps and paths are rebuilt by DealwithImageTask, which
        // reads the Intent only when mGraffitiParams is still null.
        outState.putParcelable(KEY_PARAMS, mGraffitiParams);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle outState) {
        super.onRestoreInstanceState(savedInstanceState, outState);
        mGraffitiParams = savedInstanceState.getParcelable(KEY_PARAMS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // OpenCV has to be loaded before DealwithImageTask builds any Mat; no content view is set
        // here, so no view exists until the task has succeeded.
        super.onCreate(savedInstanceState);

        // init opencv
        OpenCVLoader.initDebug();

        // 预处理图片
        new DealwithImageTask().execute();
    }

    /**
     * Returns null for a null path. Album images are loaded at a requested size of 2.5 times the
     * screen; a 1080 x 1920 screen asks for 2700 x 4800. The file at mOriginalPath is then deleted
     * and the bitmap saved again, with mOriginalPath pointing to the new copy. Camera images are
     * decoded as they are and keep their path.
     */
    private Bitmap doScaleOriginalImage(String imgPath) {
        Bitmap bitmap = null;
        if (imgPath != null) {
            if (mGraffitiParams.mIsFromAlbum) {
                int reqWidth = (int)(getResources().getDisplayMetrics().widthPixels * 2.5);
                int reqHeight = (int)(getResources().getDisplayMetrics().heightPixels * 2.5);
                bitmap = ImageUtils.createBitmapFromPath(imgPath, reqWidth, reqHeight);
                if (bitmap != null) {
                    // 从相册获取的图片需要缓存到本地，在后续操作中直接用
                    new File(mOriginalPath).delete();
                    String path = BXUtils.saveBitmap(this, bitmap, false);
                    mOriginalPath = path;
                }
            }  else if (!mGraffitiParams.mIsFromAlbum) {
                // 拍摄的图片已经存储到本地文件，无需处理，直接read bitmap
                bitmap = BitmapFactory.decodeFile(imgPath);
                mOriginalPath = imgPath;
            }
        }
        return bitmap;
    }

    /**
     * Returns null for a null bitmap, for degrees outside (0, 60] or for an empty Mat; the caller
     * then keeps the unwarped image.
     */
    private Bitmap doCVPerspectiveTransform(Bitmap bitmap, double degrees) {
        Bitmap bmResult = null;
        if (bitmap == null || degrees <= 0 || degrees > 60) {
            return bmResult;
        }
        // 创建新用于返回
        bmResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // mat-src, result
        Mat src = new Mat();
        Utils.bitmapToMat(bitmap, src);
        if (src.empty()) {
            bmResult = null;
            return bmResult;
        }

        // The inset is degrees/180 rounded up to two places times the row count: 30 degrees gives
        // 0.1666 -> 0.17, so a 1000-row image gets mCVMergin 170.
        BigDecimal bd = new BigDecimal(degrees / 180);

        bd = bd.setScale(2, RoundingMode.UP);
        mCVMergin =  (int)(src.rows() * bd.doubleValue());

        int ldx = 0;
        int ldy = src.rows();

        int rux = src.cols();
        int ruy = 0;

        int rdx = src.cols();
        int rdy = src.rows();

        int lux = 0;
        int luy = 0;

        // source points;
        Point srcLU = new Point(rux, ruy);
        Point srcLD = new Point(lux, luy);
        Point srcRD = new Point(ldx, ldy);
        Point srcRU = new Point(rdx, rdy);

        // The four source corners are paired with the destination corners by list position:
        // top-right, top-left, bottom-left and bottom-right of the full image.
        Mat srcP = Converters.vector_Point_to_Mat(Arrays.asList(srcLU, srcLD, srcRD, srcRU),
                CvType.CV_32F);

        // Destination corners keep the right edge in place and pull the left corners in by the
        // inset; with 1000 rows and an inset of 170, the left edge spans rows 170 to 830, so the
        // left side of the content is narrowed into a trapezoid.
        rux = src.cols();
        ruy = 0;

        rdx = src.cols();
        rdy = src.rows();

        lux = 0;
        luy = 0 + mCVMergin;

        ldx = 0;
        ldy = src.rows() - mCVMergin;

        // destination points;
        Point destLU = new Point(rux, ruy);
        Point destLD = new Point(lux, luy);
        Point destRD = new Point(ldx, ldy);
        Point destRU = new Point(rdx, rdy);

        Mat destP = Converters.vector_Point_to_Mat(Arrays.asList(destLU, destLD, destRD, destRU),
                CvType.CV_32F);

        Mat dst = new Mat();
        Mat perspectiveMat = Imgproc.getPerspectiveTransform(srcP, destP);
        // Output keeps the source size and uses bilinear sampling; areas the warp leaves uncovered
        // get the constant border value of 255 in the first three channels.
        Imgproc.warpPerspective(src, dst, perspectiveMat, src.size(), Imgproc.INTER_LINEAR,
                Core.BORDER_CONSTANT, new Scalar(255, 255, 255));
        // If the warp yields an empty Mat, the blank ARGB bitmap created above is returned rather
        // than null.
        if (!dst.empty()) {
            Utils.matToBitmap(dst, bmResult);
        }
        // 释放内存
        src.release();
        dst.release();
        srcP.release();
        destP.release();
        perspectiveMat.release();
        return bmResult;
    }

    /**
     * Converts to gray, smooths with an edge-keeping bilateral filter, then applies an adaptive
     * mean threshold, so the result holds only black and white pixels.
     */
    private Bitmap doCVThreshWithBilateral(Bitmap bitmap, int blurlevel) {
        Bitmap bmResult = null;
        if (bitmap == null) {
            return bmResult;
        }
        // 创建新用于返回
        bmResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Mat original = new Mat();
        Mat gray = new Mat();
        Mat blur = new Mat();
        Mat dst = new Mat();

        Utils.bitmapToMat(bitmap, original);
        if (original.empty()) {
            bmResult = null;
            return bmResult;
        }

        Imgproc.cvtColor(original, gray, Imgproc.COLOR_RGB2GRAY);
        // With blurlevel 5 the filter uses a 5-pixel diameter, sigmaColor 10 and sigmaSpace 2,
        // since 5/2 is integer division.
        Imgproc.bilateralFilter(gray, blur, blurlevel, blurlevel * 2, blurlevel / 2);

        // A pixel becomes 255 when it is above the mean of its 25 x 25 neighbourhood minus 10, and
        // 0 otherwise; with a mean of 120, a pixel of 112 (> 110) turns white and one of 105 turns
        // black.
        Imgproc.adaptiveThreshold(blur, dst, 255.0f,
                Imgproc.ADAPTIVE_THRESH_MEAN_C,
                Imgproc.THRESH_BINARY, 25, 10.0f);
        if (!dst.empty()) {
            // The single-channel result is written into the ARGB bitmap created above; if the Mat
            // is empty that bitmap stays blank.
            Utils.matToBitmap(dst, bmResult);
        }

        // 释放内存
        original.release();
        gray.release();
        blur.release();
        dst.release();

        return bmResult;
    }

    /**
     * Sets the text and attaches a 150 ms fade-in; hiding is done separately by hideToast.
     */
    private void showToast(String text) {
        mToastView.setVisibility(View.VISIBLE);
        mToastText.setText(text);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f , 1.0f);
        alphaAnimation.setDuration(150);
        mToastView.setAnimation(alphaAnimation);
    }

    /**
     * Visibility becomes GONE at once, with a 150 ms fade-out attached.
     */
    private void hideToast() {
        mToastView.setVisibility(View.GONE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f , 0.0f);
        alphaAnimation.setDuration(150);
        mToastView.setAnimation(alphaAnimation);
    }

    /**
     * Same fade pattern as the toast, but 250 ms long, for the one-time crop hint.
     */
    private void showCropWarn() {
        mCropWranText.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f , 1.0f);
        alphaAnimation.setDuration(250);
        mCropWranText.setAnimation(alphaAnimation);
    }

    private void hideCropWarn() {
        mCropWranText.setVisibility(View.GONE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f , 0.0f);
        alphaAnimation.setDuration(250);
        mCropWranText.setAnimation(alphaAnimation);
    }

    /**
     * Must run after setContentView and after mCropOutputUri and mOpenCVPath are set, since it
     * looks up layout views and loads the processed image into the crop view.
     */
    private void initViews() {
        mToastView = findViewById(R.id.graffitiToastView);
        mToastText = findViewById(R.id.graffitiToastText);
        mCropWranText = findViewById(R.id.graffitiCropWranText);
        FrameLayout.LayoutParams lp  = (FrameLayout.LayoutParams)mCropWranText.getLayoutParams();
        // For camera images both texts are rotated 90 degrees and shifted left by half the screen
        // width plus 20 dp; on a 1080 px wide screen the left margin is -540 px + 20 dp.
        if (!mGraffitiParams.mIsFromAlbum) {
            // 转屏，相当于tv上移
            mToastView.setRotation(90);
            mCropWranText.setRotation(90);
            int screenPix = getResources().getDisplayMetrics().widthPixels;
            lp.gravity = Gravity.CENTER;
            lp.topMargin = BXUtils.dp2px(this, 14);
            lp.bottomMargin = BXUtils.dp2px(this, 14);
            lp.leftMargin = screenPix / 2 * (-1) + BXUtils.dp2px(this, 20);
        } else {
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
            lp.leftMargin = BXUtils.dp2px(this, 14);
            lp.rightMargin = BXUtils.dp2px(this, 14);
            lp.bottomMargin = BXUtils.dp2px(this, 10);
        }
        mCropWranText.setLayoutParams(lp);
        mCropImageView = findViewById(R.id.cropImageView);
        // setImageUri can throw; the exception is printed and the crop view then shows no image.
        try {
            mCropImageView.getCropImageView().setImageUri(Uri.fromFile(new File(mOpenCVPath)), mCropOutputUri);
            // 禁止手势旋转
            mCropImageView.getCropImageView().setRotateEnabled(false);
            // 设置可调节模式
            mCropImageView.getOverlayView().setFreestyleCropMode(OverlayView.FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mGraffitiViewContainer = findViewById(R.id.graffitiViewContainer);
        initGraffitiControlElements();
        mCropImageView.setVisibility(View.VISIBLE);
        // The crop screen is shown first and the draw container stays hidden until a crop is
        // confirmed.
        mGraffitiViewContainer.setVisibility(View.GONE);

        // show crop view warn
        SharedPreferences pref = getSharedPreferences("crop_warn_text", Context.MODE_PRIVATE);
        boolean isDisplayed = pref.getBoolean("crop_warn_displayed", false);
        if (!isDisplayed) {
            // 标记已经显示过
            pref.edit().putBoolean("crop_warn_displayed", true).apply();
            // 延迟显示warn view
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCropWarn();
                }
            }, 1000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideCropWarn();
                }
            }, 5000);
        }
    }

    /**
     * Inflates the vertical controls for album images and the horizontal ones for camera images,
     * puts them into the two containers and wires every button to onClick; the crop set starts
     * visible.
     */
    private void initGraffitiControlElements() {
        mGraffitiCropControlContainer = findViewById(R.id.graffitiCropControlContainer);
        mGraffitiDrawControlContainer = findViewById(R.id.graffitiDrawControlContainer);
        View cropControl;
        View drawControl;
        if (mGraffitiParams.mIsFromAlbum) {
            cropControl = LayoutInflater.from(this).inflate(R.layout.graffiti_crop_vertical, null);
            drawControl = LayoutInflater.from(this).inflate(R.layout.graffiti_draw_vertical, null);
        } else {
            cropControl = LayoutInflater.from(this).inflate(R.layout.graffiti_crop_horizontal, null);
            drawControl = LayoutInflater.from(this).inflate(R.layout.graffiti_draw_horizontal, null);
        }
        mGraffitiCropControlContainer.addView(cropControl);
        mGraffitiDrawControlContainer.addView(drawControl);

        mCropCloseBtn = cropControl.findViewById(R.id.cropCloseBtn);
        mCropConfirmBtn = cropControl.findViewById(R.id.cropConfirmBtn);
        mCropRotateBtn = cropControl.findViewById(R.id.cropRotateBtn);
        mCropSmartBtn = cropControl.findViewById(R.id.cropSmartButton);
        mCropCloseBtn.setOnClickListener(this);
        mCropConfirmBtn.setOnClickListener(this);
        mCropRotateBtn.setOnClickListener(this);

        // Switches the crop source between the processed file (checked) and the original file
        // (unchecked); both use the same output URI, so confirming crops whichever image is shown.
        mCropSmartBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Smart bitmap
                    try {
                        mCropImageView.getCropImageView().setImageUri(Uri.fromFile(new File(mOpenCVPath)), mCropOutputUri);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // OrignialBitmap
                    try {
                        mCropImageView.getCropImageView().setImageUri(Uri.fromFile(new File(mOriginalPath)), mCropOutputUri);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        mDrawRectBtn = drawControl.findViewById(R.id.drawRectBtn);
        mDrawCloseBtn = drawControl.findViewById(R.id.drawCloseBtn);
        mDrawConfirmBtn = drawControl.findViewById(R.id.drawConfirmBtn);
        mDrawLargeCircleBtn = drawControl.findViewById(R.id.drawLargeCircleBtn);
        mDrawMiddleCircleBtn = drawControl.findViewById(R.id.drawMiddleCircleBtn);
        mDrawSmallCircleBtn = drawControl.findViewById(R.id.drawSmallCircleBtn);
        mDrawRectBtn.setOnClickListener(this);
        mDrawCloseBtn.setOnClickListener(this);
        mDrawConfirmBtn.setOnClickListener(this);
        mDrawLargeCircleBtn.setOnClickListener(this);
        mDrawMiddleCircleBtn.setOnClickListener(this);
        mDrawSmallCircleBtn.setOnClickListener(this);

        // Marks the middle brush as selected to match the size onReady sets later.
        mDrawMiddleCircleBtn.setSelected(true);

        mGraffitiDrawControlContainer.setVisibility(View.GONE);
        mGraffitiCropControlContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The crop and draw screens are mutually exclusive; onBackPressed uses the crop view's
     * visibility to tell which one is active.
     */
    private void showCropView() {
        mCropImageView.setVisibility(View.VISIBLE);
        mGraffitiCropControlContainer.setVisibility(View.VISIBLE);

        mGraffitiViewContainer.setVisibility(View.GONE);
        mGraffitiDrawControlContainer.setVisibility(View.GONE);
    }

    private void showDrawView() {
        mGraffitiViewContainer.setVisibility(View.VISIBLE);
        mGraffitiDrawControlContainer.setVisibility(View.VISIBLE);

        mCropImageView.setVisibility(View.GONE);
        mGraffitiCropControlContainer.setVisibility(View.GONE);
    }

    /**
     * Returns early until the first confirmed crop creates a GraffitiView; otherwise it picks the
     * tool and width and selects exactly one of the four controls.
     */
    private void setPaintSize(PaintSize ps) {
        if (mGraffitiView == null) {
            return;
        }

        if (ps == PaintSize.NONE) {
            mGraffitiView.setShape(GraffitiView.Shape.FILL_RECT);
        } else {
            mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
        }

        switch (ps) {
            case NONE :
                // The rectangle fill tool gets width 0; the brush sizes come from onReady.
                mGraffitiView.setPaintSize(0);
                break;
            case LARGE :
                mGraffitiView.setPaintSize(mLargePaintSize);
                break;
            case MIDDLE:
                mGraffitiView.setPaintSize(mMiddlePaintSize);
                break;
            case SMALL:
                mGraffitiView.setPaintSize(mSmallPaintSize);
                break;
        }

        mDrawRectBtn.setSelected(ps == PaintSize.NONE);
        mDrawLargeCircleBtn.setSelected(ps == PaintSize.LARGE);
        mDrawMiddleCircleBtn.setSelected(ps == PaintSize.MIDDLE);
        mDrawSmallCircleBtn.setSelected(ps == PaintSize.SMALL);
    }

    @Override
    public void onClick(View view) {
        // The ids come from both inflated control sets, so the same handler serves the crop and
        // draw screens.
        switch (view.getId()) {
            case R.id.cropCloseBtn :
                finish();
                break;
            case R.id.cropConfirmBtn :
                // cut and save
                mCropImageView.getCropImageView().cropAndSaveImage(UCropActivity.DEFAULT_COMPRESS_FORMAT, UCropActivity.DEFAULT_COMPRESS_QUALITY, new BitmapCropCallback() {
                    @Override
                    public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                        try (InputStream in = getContentResolver().openInputStream(resultUri)) {
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            if (bitmap != null) {
                                // Each confirm builds a new GraffitiView that replaces the
                                // previous one, so earlier drawing is dropped; its onReady then
                                // sets the brush sizes.
                                mGraffitiView = new GraffitiView(GraffitiActivity.this, bitmap, new GraffitiActionListener());
                                mGraffitiViewContainer.removeAllViews();
                                mGraffitiViewContainer.addView(mGraffitiView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            }
                            // 更换显示图片后切换到绘图界面
                            showDrawView();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    @Override
                    public void onCropFailure(@NonNull Throwable t) {
                    }
                });
                break;
            case R.id.cropRotateBtn :
                // Adds 270 degrees to the image's current rotation, so four presses bring it back
                // to the start.
                mCropImageView.getCropImageView().postRotate(270);
                break;
            case R.id.drawCloseBtn :
                // 切换到切割界面
                showCropView();
                break;
            case R.id.drawConfirmBtn :
                if (mGraffitiView != null) {
                     // The saved result arrives asynchronously in GraffitiActionListener.onSaved.
                     mGraffitiView.save();
                }
                break;
            case R.id.drawRectBtn :
                setPaintSize(PaintSize.NONE);
                break;
            case R.id.drawLargeCircleBtn :
                setPaintSize(PaintSize.LARGE);
                break;
            case R.id.drawMiddleCircleBtn :
                setPaintSize(PaintSize.MIDDLE);
                break;
            case R.id.drawSmallCircleBtn :
                setPaintSize(PaintSize.SMALL);
                break;
        }
    }

    /**
     * Receives GraffitiView callbacks and uses the activity's paths, params and brush fields
     * directly.
     */
    class GraffitiActionListener implements GraffitiListener {

        @Override
        public void onSaved(Bitmap bitmap, Bitmap bitmapEraser) {
            // The eraser bitmap is not used, so it is recycled at once.
            if (bitmapEraser != null) {
                bitmapEraser.recycle();
            }
            // if is not from album, rotate result bitmap
            if (!mGraffitiParams.mIsFromAlbum) {
                // Camera images are rotated by 270 degrees first; if the rotation yields null,
                // nothing is saved and the screen stays open.
                bitmap = ImageUtils.rotate(bitmap, 270, true);
            }

            if (bitmap != null) {
                // 创建新用于返回
                Bitmap bmResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

                // mat-src, result
                Mat src = new Mat();
                Utils.bitmapToMat(bitmap, src);
                Mat dst = new Mat();
                // Thresholds each channel: values above 200 become 255 and the rest 0, so 201
                // turns to 255 while 200 turns to 0.
                Imgproc.threshold(src, dst, 200, 255, Imgproc.THRESH_BINARY);
                if (!dst.empty()) {
                    Utils.matToBitmap(dst, bmResult);
                } else {
                    // If thresholding gives an empty Mat, the unthresholded bitmap is saved
                    // instead.
                    bmResult = bitmap;
                }

                String path = BXUtils.saveBitmap(GraffitiActivity.this, bmResult, false);
                bitmap.recycle();
                // 释放内存
                src.release();
                dst.release();

                // 删除缓存图片
                new File(mOriginalPath).delete();
                new File(mOpenCVPath).delete();
                new File(mCropOutputUri.getPath()).delete();
                // 通知RN端处理结果
                if (BXEditImageModule.mPromise != null && path != null) {
                    WritableMap img_map = Arguments.createMap();
                    img_map.putString("newImage", path);
                    img_map.putString("originImage", mOriginalPath);
                    BXEditImageModule.mPromise.resolve(img_map);
                }
                // 结束当前界面
                finish();
                // 通知拍照界面结束
                Intent intent = new Intent(CameraActivity.FINISH_ACTION);
                sendBroadcast(intent);
            }
        }

        @Override
        public void onReady() {
            // Paints in white and may draw outside the image, then derives the three widths from
            // the default: a default of 20 gives 30, 20 and 10, and 7 gives 10, 7 and 3 after int
            // truncation.
            mGraffitiView.setColor(Color.WHITE);
            mGraffitiView.setIsDrawableOutside(true);
            int pSize = (int)mGraffitiView.getPaintSize();
            mLargePaintSize = (int)(pSize * 1.5);
            mMiddlePaintSize = pSize;
            mSmallPaintSize = (int)(pSize * 0.5);

            // set middle size
            setPaintSize(PaintSize.MIDDLE);
        }

        /**
         * Any GraffitiView error closes the screen without resolving the React Native promise.
         */
        @Override
        public void onError(int errorCode, String msg) {
            // finish current activity
            finish();
        }

        /**
         * Selection callbacks are not used by this screen.
         */
        @Override
        public void onSelectedItem(GraffitiSelectableItem selectableItem, boolean isNew) {
        }

        @Override
        public void onCreateSelectableItem(GraffitiView.Pen pen, float x, float y) {
        }
    }

    /**
     * On the draw screen, back returns to cropping; on the crop screen, the first press shows a
     * toast and a second press within 2000 ms closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (mCropImageView.getVisibility() == View.GONE) {
            showCropView();
        } else {
            // Example: a press at 0 ms shows the toast, a press at 1500 ms finishes, and a press
            // at 2500 ms instead shows the toast again and restarts the window.
            if ((System.currentTimeMillis() - mLastBackPressTime) >= 2000) {
                mLastBackPressTime = System.currentTimeMillis();
                // show Toast
                if (mToastView.getVisibility() == View.VISIBLE) {
                    // An already visible toast is hidden first, so the new fade-in starts from
                    // hidden.
                    mToastView.setVisibility(View.GONE);
                }
                showToast("再按一次返回键退出编辑界面");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideToast();
                    }
                }, 1500);
            } else {
                finish();
            }
        }
    }

    /**
     * Does the image preparation off the UI thread behind a loading dialog; the dialog is built
     * when the task is created in onCreate.
     */
    class DealwithImageTask extends AsyncTask<Void, Void, Boolean> {

        LoadingDialog loadingDialog = new LoadingDialog(GraffitiActivity.this);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Restored params win; otherwise they come from the Intent extras. Any missing piece
            // makes the task return false, and the screen then finishes.
            if (mGraffitiParams == null) {
                mGraffitiParams = getIntent().getExtras().getParcelable(KEY_PARAMS);
            }
            if (mGraffitiParams == null) {
                return false;
            }

            mOriginalPath = mGraffitiParams.mImagePath;

            if (mOriginalPath == null) {
                return false;
            }

            // 1. scale original image, if img from album then limit it to screen size * 2.5
            mOriginalBitmap = doScaleOriginalImage(mOriginalPath);
            if (mOriginalBitmap == null) {
                return false;
            }

            // 2. opencv deal with image
            mOpenCVBitmap = doCVThreshWithBilateral(mOriginalBitmap, 5);

            // 3. perspectiveTransform, if not from album
            if (!mGraffitiParams.mIsFromAlbum) {
                // Only camera images are warped; a null warp result keeps the thresholded bitmap.
                Bitmap result = doCVPerspectiveTransform(mOpenCVBitmap, mGraffitiParams.mDegrees);
                if (result != null) {
                    mOpenCVBitmap = result;
                }
            }

            if (mOpenCVBitmap == null) {
                return false;
            }

            // The processed bitmap is written to a file because the crop view loads images by file
            // URI.
            mOpenCVPath = BXUtils.saveBitmap(GraffitiActivity.this, mOpenCVBitmap, false);

            if (mOpenCVPath == null) {
                return false;
            }

            // no error
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the UI thread; on success it locks portrait orientation, goes fullscreen and
            // sets the layout before initViews needs its views.
            loadingDialog.dismiss();

            if (!success) {
                finish();
            } else {
                // 初始化图片输出URI
                mCropOutputUri = Uri.fromFile(new File(getCacheDir(), "tmp_crop.jpg"));
                // 设置为竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // 全屏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // 设置布局
                setContentView(R.layout.graffiti_layout);

                initViews();

                // 1.3 scale
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The zoom pivot sits left of centre by twice the inset: a 1000 x 1400
                        // image with an inset of 170 pivots at (160, 700); the 150 ms delay lets
                        // the crop view load first.
                        float px = (mOpenCVBitmap.getWidth() / 2) - (mCVMergin * 2);
                        float py = mOpenCVBitmap.getHeight() / 2;
                        mCropImageView.getCropImageView().postScale(1.3f, px, py);
                    }
                }, 150);
            }
        }
    }
}
