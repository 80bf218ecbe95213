/*
 * Runs a landscape screen where the user draws on pages in a JavaScript board hosted in a WebView,
 * over a live camera preview, and screen-records the result in one or more clips. Each recording
 * appends its target path to mRecordVideos. Finishing either transcodes a single clip directly or
 * first composes several clips into one file and then transcodes it. The transcoded file is played
 * through an editor that adds a watermark and a filter and saves it, and that saved path resolves
 * BXWeClassModule.mPromise before the activity closes. Page contents live in mCanvasImages and are
 * kept in step with the board through JavaScript calls, while photos from the camera or gallery
 * are compressed in the background before they become the current page image.
 */
package com.velretro.teacher.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLScreenRecorder;
import com.qiniu.pili.droid.shortvideo.PLScreenRecorderSetting;
import com.qiniu.pili.droid.shortvideo.PLShortVideoComposer;
import com.qiniu.pili.droid.shortvideo.PLShortVideoEditor;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLVideoEditSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoFilterListener;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qiniu.pili.droid.shortvideo.PLWatermarkSetting;
import com.velretro.teacher.R;
import com.velretro.teacher.listeners.ScreenRecordStateListener;
import com.velretro.teacher.reactnative.record.BXWeClassModule;
import com.velretro.teacher.utils.BXUtils;
import com.velretro.teacher.utils.FileUtils;
import com.velretro.teacher.utils.RealPathUtil;
import com.velretro.teacher.utils.SlideAnimationUtils;
import com.velretro.teacher.utils.camera.CameraBeautyFilter;
import com.velretro.teacher.utils.camera.CameraHelper;
import com.velretro.teacher.views.CustomProgressDialog;
import com.velretro.teacher.views.SquareGLSurfaceView;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * Every tappable control is routed through onClick, which dispatches on the view id. Long-running
 * video stages report back through listeners that hop to the UI thread before touching views.
 */
public class RecordActivity extends Activity implements View.OnClickListener {

    /**
     * One progress dialog per processing stage (compose, transcode, edit). initViews gives each a
     * cancel listener that cancels the matching operation.
     */
    private CustomProgressDialog mComposeProcessingDialog;
    private CustomProgressDialog mTranscodeProcessingDialog;
    private CustomProgressDialog mEditProcessingDialog;

    private ScrollView mLeftControlLayout;
    private View mBottomControlLayout, mRightControlLayout;
    private RelativeLayout mTopControlLayout;

    private TextView mBackBtn;
    private TextView mPageText;
    private TextView mFinishBtn, mUndoBtn, mDeleteBtn;
    private LinearLayout mPageLeftBtn, mPageRightBtn;

    private ImageView mPhotoBtn;
    private ImageView mScreenRecordBtn;
    private LinearLayout mPaintBtn0, mPaintBtn1, mPaintBtn2, mPaintBtn3;

    private WebView mDrawWebView;
    private ImageView mRecordPauseBtn, mOverlayPlayBtn;
    private FrameLayout mOverlayWarnView, mEditPreviewLayout;

    private RelativeLayout mPhotoChooseLayout;
    private TextView mFromCameraBtn, mFromAlbumBtn;

    private RelativeLayout mGuideLayer;
    private TextView mGuideBtn;

    private Toast mToast = null;

    /**
     * Created lazily in requestScreenRecord and then reused for every later recording.
     */
    private PLScreenRecorder mScreenRecorder;
    private PLShortVideoEditor mShortVideoEditor;
    private PLShortVideoComposer mShortVideoComposer;
    private PLShortVideoTranscoder mShortVideoTranscoder;
    /**
     * Describes the source of the current transcode. It is released before being replaced and
     * again in onDestroy, and removeCacheVideos deletes the file at its path.
     */
    private PLMediaFile mTranscodeMediaFile;
    private GPUImageRenderer mCameraRenderer;

    /**
     * Owns the single Camera instance that drives mCameraSurfaceView through mCameraRenderer.
     */
    private CameraLoader mCamera;
    private GLSurfaceView mCameraSurfaceView;
    private CameraHelper mCameraHelper;

    /**
     * Distinguishes the camera and gallery results in onActivityResult; the screen-capture result
     * arrives under PLScreenRecorder.REQUEST_CODE instead.
     */
    private static final int CAMERA_PICKER_REQUEST = 1000;
    private static final int IMAGE_PICKER_REQUEST = 1001;
    private static final String DRAW_URL = "http://board.example/others/signature/index.html";
    /**
     * Prefix added to local file paths so the board's image requests can be recognised and served
     * from disk in shouldInterceptRequest. For example, "/x/a.jpg" is stored and sent as PATH_KEY
     * + "/x/a.jpg".
     */
    private static final String PATH_KEY = "http://localhost";
    /**
     * Index i matches mPaintBtn i and mCurrentPaintIndex, so the index must stay within 0 to 3.
     */
    private final String[] COLORS = new String[] {"#000000", "#e2202c", "#fd9727", "#4054b2"};

    /**
     * Set in onPageFinished. Until then callJSMethod drops every call and requestScreenRecord does
     * nothing.
     */
    private boolean mWebViewLoaded = false;
    /**
     * Output of the transcoder. removeCacheVideos deletes it once the edited video has been saved.
     */
    private String mTranscodeTargetPath;
    /**
     * Destination given to the editor in doVideoEdit; this is the path handed back through the
     * promise.
     */
    private String mEditTargetPath;

    private int mCurrentPaintIndex = 0;
    /**
     * One-based page number, so the current page's slot is mCanvasImages.get(mCurrentPage - 1).
     */
    private int mCurrentPage = 1;

    /**
     * One entry per board page, and its size is the page count. A null entry is a blank page; any
     * other entry is either an image URL from the intent extras or a PATH_KEY-prefixed local path.
     */
    private ArrayList<String> mCanvasImages = new ArrayList<>();
    /**
     * Clip paths in recording order, which is also the order passed to the composer. A path is
     * added before screen-capture permission is granted and removed again if the recording never
     * starts.
     */
    private List<String> mRecordVideos = new ArrayList<>();

    /**
     * The URI handed to the camera app as EXTRA_OUTPUT. mCameraPhotoPath holds the same file as a
     * "file:"-prefixed path so it can be read back on API 21 and later.
     */
    private Uri mCameraCaptureURI;
    private String mCameraPhotoPath;

    // callback
    private PLVideoSaveListener mVideoComposeListener = new PLVideoSaveListener() {

        @Override
        public void onSaveVideoSuccess(final String filePath) {
            // Composer callbacks may arrive off the UI thread, so each one switches to it before
            // touching the dialog or starting the next stage.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mComposeProcessingDialog.dismiss();
                    // A null or empty path leaves nothing to transcode; the dialog has already
                    // been dismissed, so the flow simply stops.
                    if ((filePath != null) && (!"".equals(filePath))) {
                        // The composed file is handed to the transcoder exactly as the single-clip
                        // branch of doVideoCompose does it: a fresh target path, a new transcoder,
                        // and the previous PLMediaFile released before it is replaced.
                        mTranscodeTargetPath = buildRandomFileName();
                        mShortVideoTranscoder = new PLShortVideoTranscoder(RecordActivity.this, filePath, mTranscodeTargetPath);
                        if (mTranscodeMediaFile != null) {
                            mTranscodeMediaFile.release();
                        }
                        mTranscodeMediaFile = new PLMediaFile(filePath);
                        doVideoTranscode();
                    }
                }
            });
        }

        @Override
        public void onSaveVideoFailed(int errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mComposeProcessingDialog.dismiss();
                    RecordActivity.this.showToast("视频拼接存储失败");
                }
            });
        }

        @Override
        public void onSaveVideoCanceled() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mComposeProcessingDialog.dismiss();
                }
            });
        }

        @Override
        public void onProgressUpdate(final float percentage) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The library reports progress as a fraction, which is scaled to a whole
                    // percentage for the dialog; for example, 0.42 shows as 42.
                    mComposeProcessingDialog.setProgress((int) (100 * percentage));
                }
            });
        }
    };

    /**
     * Drives the edit stage. Once the editor's preview surface exists, it applies the watermark
     * and filter, pauses playback and triggers the save, whose outcome is reported to
     * mVideoSaveListener.
     */
    private PLVideoFilterListener mVideoPlayFilterListener = new PLVideoFilterListener() {

        @Override
        public void onSurfaceCreated() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /* 初始化视频播放水印 */
                    PLWatermarkSetting watermarkSetting = new PLWatermarkSetting();
                    watermarkSetting.setResourceId(R.drawable.record_watermark);
                    watermarkSetting.setPosition(0.01f, 0.02f);
                    mShortVideoEditor.setWatermark(watermarkSetting);

                    /* 设置视频编辑滤镜 */
                    mShortVideoEditor.setBuiltinFilter("funky");

                    // Playback is paused so the preview does not keep running while the file is
                    // being saved.
                    mShortVideoEditor.pausePlayback();

                    // This Handler is created inside runOnUiThread, so it posts to the main
                    // looper, and save() runs 1000 ms after the watermark and filter calls have
                    // returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mShortVideoEditor.save();
                        }
                    }, 1000);
                }
            });
        }

        @Override
        public void onSurfaceChanged(int width, int height) {

        }

        @Override
        public void onSurfaceDestroy() {

        }

        @Override
        public int onDrawFrame(int texId, int texWidth, int texHeight, long timestampNs, float[] transformMatrix) {
            // 在这里加自定义操作视频帧的操作
            return texId;
        }
    };

    private PLVideoSaveListener mVideoSaveListener = new PLVideoSaveListener() {
        @Override
        public void onSaveVideoSuccess(String path) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEditProcessingDialog.dismiss();
                    // The callback's own path argument is not used. The result handed on is
                    // mEditTargetPath, the destination set in doVideoEdit.
                    finallyVideoCallback(mEditTargetPath);
                }
            });
        }

        @Override
        public void onSaveVideoFailed(final int errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEditProcessingDialog.dismiss();
                    showToast("视频合成存储失败");
                }
            });
        }

        @Override
        public void onSaveVideoCanceled() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEditProcessingDialog.dismiss();
                }
            });
        }

        @Override
        public void onProgressUpdate(final float percentage) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEditProcessingDialog.setProgress((int) (100 * percentage));
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is designed for landscape, and the system bars are hidden for immersive
        // full-screen drawing.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        final int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        params.systemUiVisibility = flags;
        getWindow().setAttributes(params);

        setContentView(R.layout.record_layout);

        // Must run after setContentView, because initViews looks up every view by id.
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera writes the photo to mCameraCaptureURI, so this branch never reads the
        // returned intent.
        if (requestCode == CAMERA_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                String imagePath = resolveRealPath(RecordActivity.this, mCameraCaptureURI, true);
                if (imagePath != null) {
                    new compressImageTask().execute(imagePath);
                }
            }
        } else if (requestCode == IMAGE_PICKER_REQUEST) {
            // A gallery result carries the picked image's URI in its data, so both the intent and
            // that URI must be present.
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getData() != null) {
                    String imagePath = resolveRealPath(RecordActivity.this, data.getData(), false);
                    if (imagePath != null) {
                        new compressImageTask().execute(imagePath);
                    }
                }
            }
        } else if (requestCode == PLScreenRecorder.REQUEST_CODE) {
            // result of the screen capture permission request
            if (data == null) {
                showToast("权限不足，无法完成录制");
                // No data means capture permission was not given. The path appended by
                // requestScreenRecord is dropped so mRecordVideos lists only real clips.
                mRecordVideos.remove(mRecordVideos.size() - 1);
            } else {
                // With permission data present, the actual start is handed to startScreenRecord,
                // which waits briefly and then starts the recorder.
                startScreenRecord(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mToast != null) {
            mToast.cancel();
        }

        // Releases the camera. CameraLoader.onPause releases it only if it is open.
        if (mCamera != null) {
            mCamera.onPause();
        }

        // Stops an ongoing recording so the recorder is not left capturing after the screen is
        // gone.
        if ((mScreenRecorder != null) && (mScreenRecorder.isRecording())) {
            mScreenRecorder.stop();
            mScreenRecorder = null;
        }

        if (mTranscodeMediaFile != null) {
            mTranscodeMediaFile.release();
            mTranscodeMediaFile = null;
        }

        if (mShortVideoEditor != null) {
            mShortVideoEditor.stopPlayback();
        }

        if (mEditPreviewLayout != null) {
            // Removes any edit preview views added by doVideoEdit.
            mEditPreviewLayout.removeAllViews();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely while a recording is running; the user has to stop recording
        // first.
        if ((mScreenRecorder == null) || (!mScreenRecorder.isRecording())) {
            // With no clips recorded there is nothing to lose, so the screen closes at once;
            // otherwise a dialog asks the user to confirm discarding them.
            if ((mRecordVideos == null) || (mRecordVideos.size() == 0)) {
                finish();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示")
                    .setMessage("现在退出，录制的视频将不会保存，您确定要退出吗？")
                    .setCancelable(false)
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        /* camera surface view */
        mCameraSurfaceView = findViewById(R.id.recordPreviewSurfaceView);
        mCamera = new CameraLoader();
        mCameraHelper = new CameraHelper(RecordActivity.this);
        mCameraRenderer = new GPUImageRenderer(new CameraBeautyFilter());
        // GPUImage renders with OpenGL ES 2. The view redraws on demand until setUpCamera switches
        // it to continuous rendering once a camera is attached.
        mCameraSurfaceView.setEGLContextClientVersion(2);
        mCameraSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mCameraSurfaceView.setRenderer(mCameraRenderer);
        mCameraSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mCameraSurfaceView.requestRender();

        /* 拼接模块 */
        mShortVideoComposer = new PLShortVideoComposer(this);
        mComposeProcessingDialog = new CustomProgressDialog(this);
        // Each processing dialog is cancellable, and cancelling it asks the matching component to
        // stop its current operation.
        mComposeProcessingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mShortVideoComposer != null) {
                    mShortVideoComposer.cancelComposeVideos();
                }
            }
        });

        /* 转码模块 */
        mTranscodeProcessingDialog = new CustomProgressDialog(this);
        mTranscodeProcessingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mShortVideoTranscoder != null) {
                    mShortVideoTranscoder.cancelTranscode();
                }
            }
        });

        /* 编辑模块 */
        mEditPreviewLayout = findViewById(R.id.videoEditPreviewLayout);
        mEditProcessingDialog = new CustomProgressDialog(this);
        mEditProcessingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mShortVideoEditor != null) {
                    mShortVideoEditor.cancelSave();
                }
            }
        });

        /* 控制菜单 */
        mTopControlLayout = findViewById(R.id.recordTopLayout);
        mLeftControlLayout = findViewById(R.id.recordLeftLayout);
        mBottomControlLayout = findViewById(R.id.recordBottomLayout);
        mRightControlLayout = findViewById(R.id.recordRightLayout);
        mBackBtn = findViewById(R.id.recordBackBtn);
        mFinishBtn = findViewById(R.id.recordFinishBtn);
        mUndoBtn = findViewById(R.id.recordUndoBtn);
        mDeleteBtn = findViewById(R.id.recordDeleteBtn);

        mPageText = findViewById(R.id.recordPageText);
        mPageLeftBtn = findViewById(R.id.recordPageLeftBtn);
        mPageRightBtn = findViewById(R.id.recordPageRightBtn);

        mBackBtn.setOnClickListener(this);
        mFinishBtn.setOnClickListener(this);
        mUndoBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mPageLeftBtn.setOnClickListener(this);
        mPageRightBtn.setOnClickListener(this);

        mPhotoBtn = findViewById(R.id.recordPhotoBtn);
        mScreenRecordBtn = findViewById(R.id.recordStartBtn);
        mPaintBtn0 = findViewById(R.id.recordPaintBtn0);
        mPaintBtn1 = findViewById(R.id.recordPaintBtn1);
        mPaintBtn2 = findViewById(R.id.recordPaintBtn2);
        mPaintBtn3 = findViewById(R.id.recordPaintBtn3);

        mPhotoBtn.setOnClickListener(this);
        mScreenRecordBtn.setOnClickListener(this);
        mPaintBtn0.setOnClickListener(this);
        mPaintBtn1.setOnClickListener(this);
        mPaintBtn2.setOnClickListener(this);
        mPaintBtn3.setOnClickListener(this);

        // init color
        GradientDrawable paintCircle0 = (GradientDrawable) mPaintBtn0.getChildAt(0).getBackground();
        paintCircle0.setColor(Color.parseColor(COLORS[0]));
        GradientDrawable paintCircle1 = (GradientDrawable) mPaintBtn1.getChildAt(0).getBackground();
        paintCircle1.setColor(Color.parseColor(COLORS[1]));
        GradientDrawable paintCircle2 = (GradientDrawable) mPaintBtn2.getChildAt(0).getBackground();
        paintCircle2.setColor(Color.parseColor(COLORS[2]));
        GradientDrawable paintCircle3 = (GradientDrawable) mPaintBtn3.getChildAt(0).getBackground();
        paintCircle3.setColor(Color.parseColor(COLORS[3]));

        /* 绘画板 */
        mDrawWebView = findViewById(R.id.recordDrawWebView);
        mRecordPauseBtn = findViewById(R.id.recordPauseBtn);
        mOverlayPlayBtn = findViewById(R.id.recordOverlayPlayBtn);
        mOverlayWarnView = findViewById(R.id.recordOverlayView);

        mRecordPauseBtn.setOnClickListener(this);
        mOverlayPlayBtn.setOnClickListener(this);
        mOverlayWarnView.setOnClickListener(this);

        mDrawWebView.getSettings().setJavaScriptEnabled(true);

        mDrawWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // set web view has load finished
                mWebViewLoaded = true;
                // The first image fills page 1, which was added as a blank slot in initViews, and
                // any further images become new pages after it. For example, three images give
                // [img0, img1, img2] and the text "1 / 3". These entries are used as URLs as they
                // are, without PATH_KEY.
                ArrayList<String> images = getIntent().getStringArrayListExtra("images");
                if ((images != null) && (images.size() > 0)) {
                    changeCurrentImage(images.get(0), false);
                    if (images.size() > 1) {
                        for (int i = 1; i < images.size(); i++) {
                            mCanvasImages.add(images.get(i));
                        }
                    }
                    changePageText();
                    // Sends the pen colour again, because the earlier call made in initViews ran
                    // before mWebViewLoaded was set and was dropped.
                    setPaintColorSelected(mCurrentPaintIndex);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Only requests that carry the prefix and are also listed in mCanvasImages are
                // served from disk. Stripping the prefix gives back the file path, for example
                // PATH_KEY + "/x/a.jpg" becomes "/x/a.jpg". Every other request goes through the
                // normal WebView loading.
                if (url.startsWith(PATH_KEY) && mCanvasImages.contains(url)) {
                    String originalPath = url.substring(PATH_KEY.length());
                    final ByteArrayInputStream inputStream = new ByteArrayInputStream(FileUtils.fileToBytes(originalPath));
                    return new WebResourceResponse("image/png", "UTF-8", inputStream);
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            }
        });

        // Loading is asynchronous, so the calls made below reach the board only after
        // onPageFinished has set mWebViewLoaded.
        mDrawWebView.loadUrl(DRAW_URL);

        /* 选择内容 */
        mPhotoChooseLayout = findViewById(R.id.recordPhotoChooseLayout);
        mFromCameraBtn = findViewById(R.id.recordFromCameraBtn);
        mFromAlbumBtn = findViewById(R.id.recordFromAlbumBtn);

        mPhotoChooseLayout.setOnClickListener(this);
        mFromCameraBtn.setOnClickListener(this);
        mFromAlbumBtn.setOnClickListener(this);

        /* 默认选中黑色画笔 */
        setPaintColorSelected(mCurrentPaintIndex);

        /* 添加一个空页数 */
        mCanvasImages.add(null);

        /* 修改显示文字信息 */
        changePageText();

        /* 首次教程 */
        mGuideLayer = findViewById(R.id.recordGuideLayer);
        mGuideBtn = findViewById(R.id.recordGuideBtn);
        mGuideLayer.setOnClickListener(this);
        mGuideBtn.setOnClickListener(this);
        // The guide layer appears only on the first visit. The flag is written before the layer is
        // shown, so it will not appear again even if this visit is cut short.
        SharedPreferences pref = getSharedPreferences("record_guide_layer", Context.MODE_PRIVATE);
        boolean guideLayerDisplayed = pref.getBoolean("guide_layer_displayed", false);
        if (!guideLayerDisplayed) {
            pref.edit().putBoolean("guide_layer_displayed", true).apply();
            mGuideLayer.setVisibility(View.VISIBLE);
        }
    }

    private void finallyVideoCallback(String videoPath) {
        // Intermediate files are deleted first. The promise is resolved and the screen closed only
        // when a promise exists and the path passes BXUtils.isNull; otherwise the screen stays
        // open.
        removeCacheVideos();
        if ((BXWeClassModule.mPromise != null) && !BXUtils.isNull(videoPath)) {
            BXWeClassModule.mPromise.resolve(videoPath);
            RecordActivity.this.finish();
        }
    }

    private void setControlMenuVisiblity(int value) {
        // Only the top layout's visibility is checked, so all four panels are assumed to change
        // together. Asking for the current state again changes nothing and does not replay the
        // animations.
        if (mTopControlLayout.getVisibility() != value) {
            mTopControlLayout.setVisibility(value);
            mLeftControlLayout.setVisibility(value);
            mBottomControlLayout.setVisibility(value);
            mRightControlLayout.setVisibility(value);

            if (value == View.GONE) {
                mTopControlLayout.setAnimation(SlideAnimationUtils.makeTopOutAnimation());
                mLeftControlLayout.setAnimation(SlideAnimationUtils.makeLeftOutAnimation());
                mBottomControlLayout.setAnimation(SlideAnimationUtils.makeBottomOutAnimation());
                mRightControlLayout.setAnimation(SlideAnimationUtils.makeRightOutAnimation());
            } else {
                mTopControlLayout.setAnimation(SlideAnimationUtils.makeTopInAnimation());
                mLeftControlLayout.setAnimation(SlideAnimationUtils.makeLeftInAnimation());
                mBottomControlLayout.setAnimation(SlideAnimationUtils.makeBottomInAnimation());
                mRightControlLayout.setAnimation(SlideAnimationUtils.makeRightInAnimation());
            }
        }
    }

    private String buildRandomFileName() {
        // Every output goes under banxue/micro_course on external storage, named with the current
        // millisecond time; for example, "video_1700000000000.mp4". The result of mkdirs is not
        // checked.
        File deviceFile = new File(Environment.getExternalStorageDirectory(), "banxue");
        File folderFile = new File(deviceFile, "micro_course");
        folderFile.mkdirs();
        String fileName = "video_" + System.currentTimeMillis() + ".mp4";
        File saveFile = new File(folderFile, fileName);
        return saveFile.getAbsolutePath();
    }

    private void showToast(final String message) {
        // Cancels the previous toast so a new message replaces it at once instead of waiting in a
        // queue.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = new Toast(this);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        View view = getLayoutInflater().inflate(R.layout.toast, null);
        TextView textView = view.findViewById(R.id.toast_text);
        textView.setText(message);
        mToast.setView(view);
        mToast.show();
    }

    private void changePageText() {
        // For example, page 2 of 3 shows "2 / 3". The back button is disabled on page 1, and on
        // the last page the next button's label changes because tapping it there adds a page.
        mPageText.setText(mCurrentPage + " / " + mCanvasImages.size());

        if (mCurrentPage == 1) {
            mPageLeftBtn.setEnabled(false);
            mPageLeftBtn.setAlpha(0.5f);
        } else {
            mPageLeftBtn.setEnabled(true);
            mPageLeftBtn.setAlpha(1f);
        }

        TextView rightBtn = (TextView) mPageRightBtn.getChildAt(0);
        if (mCurrentPage == mCanvasImages.size()) {
            rightBtn.setText("新添一页");
        } else {
            rightBtn.setText("下一页");
        }
    }

    private void setPaintColorSelected(View paint, boolean select) {
        if (select) {
            paint.setBackgroundResource(R.drawable.record_selected_bg);
        } else {
            paint.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void setPaintColorSelected(int index) {
        // Stores the index and highlights only the matching button, then sends the colour to the
        // board. An index outside 0 to 3 would throw when reading COLORS.
        mCurrentPaintIndex = index;
        setPaintColorSelected(mPaintBtn0, index == 0);
        setPaintColorSelected(mPaintBtn1, index == 1);
        setPaintColorSelected(mPaintBtn2, index == 2);
        setPaintColorSelected(mPaintBtn3, index == 3);

        final String jsMethodStr = "javascript:changePenColor('" + COLORS[index] + "')";
        callJSMethod(jsMethodStr);
    }

    private void changeCurrentImage(String imagePath, boolean isFilePath) {
        // Local files get the PATH_KEY prefix so the board's request for them is served from disk
        // by shouldInterceptRequest; URLs are stored unchanged. The value replaces the current
        // page's slot.
        final String image = isFilePath ? (PATH_KEY + imagePath) : imagePath;
        mCanvasImages.set(mCurrentPage - 1, image);
        callJSMethod("javascript:changeUpdateImage(" + "'" + image +"'" + ")");
    }

    private void callJSMethod(final String jsMethodStr) {
        // Calls made before the page finishes loading are dropped, not queued.
        if (mWebViewLoaded) {
            // evaluateJavascript exists from API 19 onward. Older devices run the same script as a
            // "javascript:" URL, posted to the WebView.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mDrawWebView.evaluateJavascript(jsMethodStr, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            } else {
                mDrawWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mDrawWebView.loadUrl(jsMethodStr);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.recordBackBtn) {
            onBackPressed();

        } else if (id == R.id.recordStartBtn) {
            // One button toggles recording: it stops a running recording or starts a new one.
            if ((mScreenRecorder != null) && (mScreenRecorder.isRecording())) {
                // stop record
                stopScreenRecord();
            } else {
                // request to start record
                requestScreenRecord();
            }

        } else if (id == R.id.recordFinishBtn) {
            doVideoCompose();

        } else if (id == R.id.recordUndoBtn) {
            callJSMethod("javascript:undo()");
            // Sends the current pen colour again after the board changes state, as the page-change
            // handlers below also do.
            setPaintColorSelected(mCurrentPaintIndex);

        } else if (id == R.id.recordDeleteBtn) {
            // On the last page the page is cleared, not removed, so the page count stays the same.
            if (mCurrentPage == mCanvasImages.size()) {
                mCanvasImages.set(mCurrentPage - 1, null);
                callJSMethod("javascript:deletePage(" + mCurrentPage + ", null)");
            } else {
                // Otherwise the entry sent is the one at index mCurrentPage, which is the
                // following page, and the current entry is then removed. mCurrentPage does not
                // change. For example, with [a, b, c] on page 2 this sends deletePage(2, 'c'),
                // leaves [a, c] and shows "2 / 2".
                String token = mCanvasImages.get(mCurrentPage);
                if (token == null) {
                    callJSMethod("javascript:deletePage(" + mCurrentPage + ", null)");
                } else {
                    callJSMethod("javascript:deletePage(" + mCurrentPage + ","+ "'" + token +"'" + ")");
                }
                mCanvasImages.remove(mCurrentPage - 1);
                changePageText();
                setPaintColorSelected(mCurrentPaintIndex);
            }

        } else if (id == R.id.recordPageLeftBtn) {
            if (mCurrentPage > 1) {
                mCurrentPage--;
                // The token is read after the decrement. For example, going from page 3 to page 2
                // reads mCanvasImages.get(1).
                String token = mCanvasImages.get(mCurrentPage - 1);
                if (token == null) {
                    callJSMethod("javascript:changePrevImage(" + (mCurrentPage) + ", null)");
                } else {
                    callJSMethod("javascript:changePrevImage(" + (mCurrentPage) + ","+ "'" + token +"'" + ")");
                }
                changePageText();
                setPaintColorSelected(mCurrentPaintIndex);
            }

        } else if (id == R.id.recordPageRightBtn) {
            // On the last page a blank page is appended and opened; for example, "2 / 2" becomes
            // "3 / 3".
            if (mCurrentPage == mCanvasImages.size()) {
                mCurrentPage++;
                mCanvasImages.add(null);
                callJSMethod("javascript:changeNextImage(" + (mCurrentPage) + ", null)");
            } else {
                mCurrentPage++;
                String token = mCanvasImages.get(mCurrentPage - 1);
                if (token == null) {
                    callJSMethod("javascript:changeNextImage(" + (mCurrentPage) + ", null)");
                } else {
                    callJSMethod("javascript:changeNextImage(" + (mCurrentPage) + ","+ "'" + token +"'" + ")");
                }
            }
            changePageText();
            setPaintColorSelected(mCurrentPaintIndex);

        }

        // This is a separate chain from the one above; each id matches at most one branch across
        // both.
        if (id == R.id.recordPaintBtn0) {
            setPaintColorSelected(0);

        } else if (id == R.id.recordPaintBtn1) {
            setPaintColorSelected(1);

        } else if (id == R.id.recordPaintBtn2) {
            setPaintColorSelected(2);

        } else if (id == R.id.recordPaintBtn3) {
            setPaintColorSelected(3);

        } else if (id == R.id.recordPhotoBtn) {
            mPhotoChooseLayout.setVisibility(View.VISIBLE);

        } else if (id == R.id.recordPhotoChooseLayout) {
            mPhotoChooseLayout.setVisibility(View.GONE);

        } else if (id == R.id.recordFromCameraBtn) {
            mPhotoChooseLayout.setVisibility(View.GONE);
            openCamera();

        } else if (id == R.id.recordFromAlbumBtn) {
            mPhotoChooseLayout.setVisibility(View.GONE);
            openPicker();

        } else if (id == R.id.recordPauseBtn) {
            stopScreenRecord();

        } else if (id == R.id.recordOverlayPlayBtn) {
            // Goes through the record button's own click path, so starting from the overlay
            // behaves exactly like the main button.
            mScreenRecordBtn.performClick();

        } else if (id == R.id.recordOverlayView) {
            // the overlay only swallows clicks

        } else if (id == R.id.recordGuideBtn) {
            mGuideLayer.setVisibility(View.GONE);

        }
    }

    private void doVideoCompose() {
        if ((mRecordVideos == null) || (mRecordVideos.size() == 0)) {
            showToast("您还未开始录制哦！");
            return;
        }

        // A single clip needs no composing and goes straight to transcoding.
        if (mRecordVideos.size() == 1) {
            String filePath = mRecordVideos.get(0);
            mTranscodeTargetPath = buildRandomFileName();
            mShortVideoTranscoder = new PLShortVideoTranscoder(this, filePath, mTranscodeTargetPath);
            if (mTranscodeMediaFile != null) {
                mTranscodeMediaFile.release();
            }
            mTranscodeMediaFile = new PLMediaFile(filePath);
            doVideoTranscode();
        } else {
            PLVideoEncodeSetting videoSetting = new PLVideoEncodeSetting(this);
            // Uses the same size rule as requestScreenRecord, so the composed file matches the
            // recorded clips: the camera's chosen preview size, or 960x544 when no camera can be
            // opened. The bitrate is 1,000,000.
            videoSetting.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_480P_2);
            videoSetting.setEncodingBitrate(1000 * 1000);
            Camera.Size cameraSize = mCamera.getBestCameraPreviewSize();
            int width = cameraSize == null ? 960 : cameraSize.width;
            int height = cameraSize == null ? 544 : cameraSize.height;
            videoSetting.setPreferredEncodingSize(width, height);

            String targetPath = buildRandomFileName();
            // composeVideos reports whether composing started. The progress dialog is shown only
            // in that case; the result then arrives in mVideoComposeListener.
            if (mShortVideoComposer.composeVideos(mRecordVideos, targetPath, videoSetting, mVideoComposeListener)) {
                mComposeProcessingDialog.setMessage("视频拼接中...");
                mComposeProcessingDialog.show();
            } else {
                showToast("视频拼接失败");
            }
        }
    }

    private void doVideoTranscode() {
        // Both objects are set together just before every call, by doVideoCompose or by the
        // compose success callback.
        if ((mTranscodeMediaFile != null) && (mShortVideoTranscoder != null)) {
            // Re-encodes at the source's own width, height and bitrate, read from
            // mTranscodeMediaFile.
            boolean startResult = mShortVideoTranscoder.transcode(mTranscodeMediaFile.getVideoWidth(), mTranscodeMediaFile.getVideoHeight(), mTranscodeMediaFile.getVideoBitrate(), new PLVideoSaveListener() {
                @Override
                public void onSaveVideoSuccess(final String filePath) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTranscodeProcessingDialog.dismiss();
                            // A successful transcode goes straight into the edit stage with the
                            // transcoded file.
                            doVideoEdit(filePath);
                        }
                    });
                }

                @Override
                public void onSaveVideoFailed(int errorCode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTranscodeProcessingDialog.dismiss();
                            showToast("视频转码存储失败");
                        }
                    });
                }

                @Override
                public void onSaveVideoCanceled() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTranscodeProcessingDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onProgressUpdate(final float percentage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTranscodeProcessingDialog.setProgress((int) (100 * percentage));
                        }
                    });
                }
            });

            if (startResult) {
                mTranscodeProcessingDialog.setMessage("视频转码中...");
                mTranscodeProcessingDialog.show();
            } else {
                showToast("视频转码失败！");
            }
        }
    }

    private void doVideoEdit(String filePath) {

        // The dialog is shown here, before the save starts, so it also covers the playback and the
        // delayed save triggered in mVideoPlayFilterListener.
        mEditProcessingDialog.setMessage("视频合成中...");
        mEditProcessingDialog.show();

        mEditTargetPath = buildRandomFileName();

        //使用`PLVideoEditSetting`指定需要编辑的原视频路径以及编辑后新视频的保存路径
        PLVideoEditSetting setting = new PLVideoEditSetting();
        setting.setSourceFilepath(filePath);
        setting.setDestFilepath(mEditTargetPath);

        // Each call adds a new preview view; they are removed only in onDestroy.
        SquareGLSurfaceView preview = new SquareGLSurfaceView(this, null);
        mEditPreviewLayout.addView(preview);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        preview.setLayoutParams(params);

        mShortVideoEditor = new PLShortVideoEditor(preview, setting);

        // Starting playback leads to onSurfaceCreated, which schedules the save. The save listener
        // is attached on the next line, inside the same UI-thread turn and well before that
        // delayed save.
        mShortVideoEditor.startPlayback(mVideoPlayFilterListener);

        mShortVideoEditor.setVideoSaveListener(mVideoSaveListener);
    }

    private void requestScreenRecord() {
        // Recording is allowed only once the board has loaded.
        if (mWebViewLoaded) {
            if (mScreenRecorder == null) {
                mScreenRecorder = new PLScreenRecorder(this);
                mScreenRecorder.setRecordStateListener(new ScreenRecordStateListener() {
                    @Override
                    public void onError(int errorCode) {
                        // Error code 9 gets its own message; any other code shows a generic
                        // setup-failure message.
                        if (errorCode == 9) {
                            showToast("此功能仅支持5.0以上设备");
                        } else {
                            showToast("录制初始化异常");
                        }
                    }
                });
            }

            // The recording size comes from the camera's chosen preview size, or 960x544 when no
            // camera can be opened, and the screen density comes from the display.
            Camera.Size cameraSize = mCamera.getBestCameraPreviewSize();
            int width = cameraSize == null ? 960 : cameraSize.width;
            int height = cameraSize == null ? 544 : cameraSize.height;

            int dpi = getResources().getDisplayMetrics().densityDpi;

            String targetPath = buildRandomFileName();

            PLScreenRecorderSetting screenSetting = new PLScreenRecorderSetting();
            // Audio input is turned off, so the clips carry no sound.
            screenSetting.setRecordFile(targetPath)
                    .setInputAudioEnabled(false)
                    .setSize(width, height)
                    .setDpi(dpi);

            mScreenRecorder.prepare(screenSetting, new PLMicrophoneSetting());

            // The path is recorded before the permission result is known. onActivityResult and
            // startScreenRecord remove it again if recording does not start.
            mRecordVideos.add(targetPath);

            // Shows the system capture prompt. Its answer comes back through onActivityResult with
            // PLScreenRecorder.REQUEST_CODE.
            mScreenRecorder.requestScreenRecord();
        }
    }

    private void startScreenRecord(final int requestCode, final int resultCode, final Intent data) {
        // Keeps the screen awake and hides the control panels before capture begins.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setControlMenuVisiblity(View.GONE);

        // After 300 ms the camera preview is started and the permission result is passed to the
        // recorder; recording starts only if the recorder accepts that result.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCamera.onResume();
                if (mScreenRecorder.onActivityResult(requestCode, resultCode, data)) {
                    mScreenRecorder.start();

                    mRecordPauseBtn.setVisibility(View.VISIBLE);
                    mOverlayWarnView.setVisibility(View.GONE);
                } else {
                    // If the recorder rejects the result, the reserved clip path is dropped and
                    // the screen-on flag is cleared. stopScreenRecord then pauses the camera and
                    // brings the controls back.
                    mRecordVideos.remove(mRecordVideos.size() - 1);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    stopScreenRecord();
                }
            }
        }, 300);
    }

    private void stopScreenRecord() {
        // Stops the recorder only if it is running. The camera pause and menu restore below always
        // run, which lets the failure path in startScreenRecord reuse this method.
        if ((mScreenRecorder != null) && (mScreenRecorder.isRecording())) {
            mScreenRecorder.stop();

            mRecordPauseBtn.setVisibility(View.GONE);
            mOverlayWarnView.setVisibility(View.VISIBLE);
        }
        mCamera.onPause();
        setControlMenuVisiblity(View.VISIBLE);
    }

    private void removeCacheVideos() {
        // Deletes the raw recorded clips and empties the list, then deletes the transcode source
        // and the transcode output. Failed deletions are ignored, and the edited final video at
        // mEditTargetPath is kept.
        if (mRecordVideos != null && mRecordVideos.size() > 0) {
            for (String path : mRecordVideos) {
                new File(path).delete();
            }
            mRecordVideos.clear();
        }

        if (mTranscodeMediaFile != null) {
            String filePath = mTranscodeMediaFile.getFilepath();
            if (filePath != null && !"".equals(filePath)) {
                new File(filePath).delete();
            }
        }

        if (mTranscodeTargetPath != null && !"".equals(mTranscodeTargetPath)) {
            new File(mTranscodeTargetPath).delete();
        }

    }

    /**
     * Opens camera id 1 lazily and keeps it open until stopCameraPreview releases it. Both
     * getBestCameraPreviewSize and startCameraPreview open it when it is missing.
     */
    private class CameraLoader {
        private int mCurrentCameraId = 1;
        private Camera mCameraInstance;

        public void onResume() {
            startCameraPreview(mCurrentCameraId);
        }

        public void onPause() {
            stopCameraPreview();
        }

        /**
         * May open the camera as a side effect and leaves it open. It returns null when the camera
         * cannot be opened, and callers then fall back to 960x544.
         */
        public Camera.Size getBestCameraPreviewSize() {
            if (mCameraInstance == null) {
                mCameraInstance = getCameraInstance(mCurrentCameraId);
            }

            if (mCameraInstance != null) {
                Camera.Parameters parameters = mCameraInstance.getParameters();

                // sort and get best camera preview size
                List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
                // Sorts by width, widest first, then returns the first size narrower than 1000.
                // For example, widths 1920, 1280, 960 and 640 give 960. If none is narrower, the
                // widest is used.
                Collections.sort(sizeList, new Comparator<Camera.Size>() {
                    @Override
                    public int compare(Camera.Size lhs, Camera.Size rhs) {
                        return ((lhs.width > rhs.width) ? -1 : ((lhs.width == rhs.width) ? 0 : 1));
                    }
                });

                for (Camera.Size size : sizeList) {
                    if (size.width < 1000) {
                        return size;
                    }
                }

                return sizeList.get(0);
            }
            return null;
        }

        private void startCameraPreview(int cameraId) {
            if (mCameraInstance == null) {
                mCameraInstance = getCameraInstance(cameraId);
            }

            if (mCameraInstance != null) {
                mCameraSurfaceView.setVisibility(View.VISIBLE);

                Camera.Parameters parameters = mCameraInstance.getParameters();
                // Continuous-picture focus is set only when the camera supports it.
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                mCameraInstance.setParameters(parameters);

                // The display orientation, in degrees, decides the rotation applied to the preview
                // in setUpCamera.
                int orientation = mCameraHelper.getCameraDisplayOrientation(RecordActivity.this, mCurrentCameraId);
                CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
                setUpCamera(mCameraInstance, orientation);
            }
        }

        private void stopCameraPreview() {
            if (mCameraInstance != null) {
                // Hides the preview and releases the camera. Setting the field to null makes the
                // next preview start open it again.
                mCameraSurfaceView.setVisibility(View.GONE);

                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }

        private Camera getCameraInstance(int cameraId) {
            // Any exception while opening is only logged, and null is returned; every caller
            // checks for null.
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(cameraId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        private void setUpCamera(Camera camera, int degrees) {
            // Switches to continuous rendering while camera frames are flowing.
            mCameraSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            mCameraRenderer.setUpSurfaceTexture(camera);

            Rotation rotation = Rotation.NORMAL;
            // Only 90, 180 and 270 map to a rotation; any other value, such as 0, keeps NORMAL.
            switch (degrees) {
                case 90:
                    rotation = Rotation.ROTATION_90;
                    break;
                case 180:
                    rotation = Rotation.ROTATION_180;
                    break;
                case 270:
                    rotation = Rotation.ROTATION_270;
                    break;
            }

            // The preview is rotated but not flipped on either axis.
            mCameraRenderer.setRotationCamera(rotation, false, false);
        }
    }

    private void openCamera() {
        File image = FileUtils.createImageFile();
        // If no image file can be created, the camera is not opened.
        if (image != null) {
            // The "file:" prefix lets resolveRealPath turn this string back into a plain path with
            // Uri.parse(...).getPath().
            mCameraPhotoPath = "file:" + image.getAbsolutePath();
            // Below Lollipop a plain file URI is given to the camera. From Lollipop on,
            // FileProvider builds a content URI whose authority is the package name plus
            // ".provider", which must match the provider declared in the manifest.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mCameraCaptureURI = Uri.fromFile(image);
            } else {
                String strPackageName = getApplicationContext().getPackageName();
                String authority = strPackageName + ".provider";
                mCameraCaptureURI = FileProvider.getUriForFile(
                        this,
                        authority,
                        image
                );
            }

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraCaptureURI);
            // The camera app is launched only if some activity can handle the capture intent.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, CAMERA_PICKER_REQUEST);
            }
        }
    }

    private void openPicker() {
        // setAction below replaces ACTION_PICK, so the chooser is built for ACTION_GET_CONTENT
        // with a single local image.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        Intent chooser = Intent.createChooser(intent, "选择图片");
        startActivityForResult(chooser, IMAGE_PICKER_REQUEST);
    }

    private String resolveRealPath(Activity context, Uri uri, boolean isCamera) {
        String realPath = null;
        try {
            // Before API 21 both sources go through RealPathUtil. From API 21 on, a camera photo
            // is found from mCameraPhotoPath instead of its content URI; for example,
            // "file:/storage/x/IMG.jpg" gives "/storage/x/IMG.jpg".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // < API 21
                realPath = RealPathUtil.getRealPathFromURI(context, uri);

            } else {
                // >= API 21
                if (isCamera) {
                    Uri photoUri = Uri.parse(mCameraPhotoPath);
                    realPath = photoUri.getPath();
                } else {
                    realPath = RealPathUtil.getRealPathFromURI(context, uri);
                }

            }
        } catch (Exception e) {
            // Any failure is only logged and null is returned, which makes onActivityResult skip
            // the image.
            e.printStackTrace();
        }
        return realPath;
    }

    /**
     * Compresses a picked or captured image off the UI thread; onPostExecute runs on the UI thread
     * and sets the result as the current page image.
     */
    class compressImageTask extends AsyncTask<String, Integer, File> {

        @Override
        protected File doInBackground(String... strings) {
            String originalImagePath = strings[0];

            // Writes a JPEG at quality 80 into the public Pictures folder, scaled to fit within
            // the screen's pixel width and height.
            Compressor compressor = new Compressor(RecordActivity.this)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).getAbsolutePath());

            int SCREEN_WIDTH = RecordActivity.this.getResources().getDisplayMetrics().widthPixels;
            int SCREEN_HEIGHT = RecordActivity.this.getResources().getDisplayMetrics().heightPixels;

            compressor.setQuality(80);
            compressor.setMaxWidth(SCREEN_WIDTH);
            compressor.setMaxHeight(SCREEN_HEIGHT);

            File image = new File(originalImagePath);

            // for add compressed file name suffix
            String[] paths = image.getName().split("\\.(?=[^\\.]+$)");
            String compressedFileName = paths[0] + "-compressed";
            if (paths.length > 1) {
                compressedFileName += "." + paths[1];
            }

            File compressFile = null;
            try {
                compressFile = compressor.compressToFile(image, compressedFileName);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return compressFile;
        }

        @Override
        protected void onPostExecute(File file) {
            // A null file means compression failed (the IOException was only logged), so the page
            // keeps its current image and a failure message is shown.
            if (file != null) {
                String compressedImagePath = file.getPath();
                changeCurrentImage(compressedImagePath, true);
            } else {
                showToast("图片处理失败");
            }
        }
    }

}
