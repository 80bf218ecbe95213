/*
 * Full-screen, portrait-locked camera screen that takes a photo and hands it to GraffitiActivity.
 * A confirm tap, limited to one every two seconds, triggers capturePicture. The CameraView
 * listener passes the JPEG to onPicture, which downsamples it and turns it upright in
 * decodeBitmap, saves it through BXUtils, and starts GraffitiActivity with the path and a roll
 * angle. That angle comes from mSensorValues, which the accelerometer/magnetometer listener writes
 * between onResume and onPause. An orientation listener shows a warning overlay while the device
 * reads as portrait, and a FINISH_ACTION broadcast closes the screen.
 */
package com.velretro.teacher.pages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.velretro.teacher.R;
import com.velretro.teacher.graffiti.GraffitiParams;
import com.velretro.teacher.utils.BXUtils;
import com.velretro.teacher.views.OverlayWarnView;

import java.io.File;

public class CameraActivity extends Activity implements View.OnClickListener {
    /**
     * Action of the broadcast that closes this activity; it is received from onCreate until
     * onDestroy.
     */
    public static final String FINISH_ACTION = "camera_activity_finish_action";
    private CameraView mCamera;
    private int mScreenWidth;
    private int mScreenHeight;
    private OverlayWarnView mCameraRotateWarnView;
    private FinishActivityRecevier mFinishActionReceiver;
    private OrientationEventListener mOrientationListener;
    /**
     * Created on the main thread, so it posts to the main looper and its delayed runnable may
     * change view visibility.
     */
    private Handler mWarnHandler = new Handler();

    /**
     * Maps OrientationEventListener degrees to a label: 315–359 and 0–44 give PORTRAIT, everything
     * else gives LANDSCAPE, including the unknown value -1. For example, 30 gives PORTRAIT and 90
     * gives LANDSCAPE.
     */
    private String getCurrentOrientation(int angle) {
        // The starting value is always overwritten by one of the two branches below.
        String orientation = "LANDSCAPE";
        if ((angle >= 315 && angle < 360) || (angle >= 0 && angle < 45)) {
            orientation = "PORTRAIT";
        } else {
            orientation = "LANDSCAPE";
        }
        return orientation;
    }

    private void initOrientationListener() {
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int rotation) {
                String orientation = getCurrentOrientation(rotation);
                int visibility = mCameraRotateWarnView.getVisibility();
                if (orientation.equals("PORTRAIT")) {
                    // Several portrait readings inside the 200 ms window each post another
                    // runnable; all of them set the same visibility, and one removal below clears
                    // them all.
                    if (visibility == View.GONE) {
                        // The warning appears 200 ms after portrait is seen. Leaving portrait
                        // hides it at once, or drops it while it is still pending.
                        mWarnHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mCameraRotateWarnView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                , 200);

                    }
                } else {
                    // A null token removes every pending callback on this handler, so a warning
                    // still waiting to appear is dropped.
                    mWarnHandler.removeCallbacksAndMessages(null);
                    if (visibility == View.VISIBLE) {
                        mCameraRotateWarnView.setVisibility(View.GONE);
                    }
                }
            }
        };
        // Without a usable sensor the listener stays off, and the warning overlay never appears.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the UI is locked; the orientation listener reads the sensors, so it still reports
        // how the device is physically held.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Screen size must be read before initViews, because calcOverlaySize uses it.
        mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = this.getResources().getDisplayMetrics().heightPixels;
        setContentView(R.layout.camera_layout);
        initViews();
        mFinishActionReceiver = new FinishActivityRecevier();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FINISH_ACTION);
        this.registerReceiver(mFinishActionReceiver, intentFilter);

        // If orientation setup fails, the error is only logged and the screen keeps working
        // without the rotate warning.
        try {
            initOrientationListener();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sensors are only looked up here; listening starts in onResume and stops in onPause.
        mDegreeSensorEventListener = new DegreeSensorEventListener();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mMagneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    private void initViews() {
        mCameraRotateWarnView = findViewById(R.id.cameraRotateWarnView);
        mCamera = findViewById(R.id.cameraSurfaceView);
        // Only onPictureTaken does real work: it forwards the JPEG bytes to onPicture.
        mCamera.addCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened(CameraOptions options) {

            }

            @Override
            public void onPictureTaken(byte[] jpeg) {
                CameraActivity.this.onPicture(jpeg);
            }

            @Override
            public void onVideoTaken(File video) {
                super.onVideoTaken(video);

            }
        });
        this.findViewById(R.id.cameraCloseBtn).setOnClickListener(this);
        this.findViewById(R.id.cameraConfirmBtn).setOnClickListener(this);
        calcOverlaySize();
    }

    /**
     * Frames a 9:16 area: usable height is the screen height minus 100dp, the frame width is 9/16
     * of that, and each side overlay gets half of what is left. Example: 1080x1920 at density 3
     * gives 1920−300 = 1620, a frame 911 wide, and (1080−911)/2 = 84 px per overlay.
     */
    private void calcOverlaySize() {
        int phoneBaseWidth = mScreenWidth;
        int phoneBaseHeight = mScreenHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, this.getResources().getDisplayMetrics());
        int measuredWidth = (int) (phoneBaseHeight * 9 / 16f);
        int leftMargin = (int) ((phoneBaseWidth - measuredWidth) / 2f);
        View leftOverlayView = findViewById(R.id.cameraLeftOverlay);
        View rightOverlayView = findViewById(R.id.cameraRightOverlay);
        RelativeLayout.LayoutParams leftLP = (RelativeLayout.LayoutParams) leftOverlayView.getLayoutParams();
        RelativeLayout.LayoutParams rightLP = (RelativeLayout.LayoutParams) rightOverlayView.getLayoutParams();
        leftLP.width = leftMargin;
        rightLP.width = leftMargin;
        leftOverlayView.setLayoutParams(leftLP);
        rightOverlayView.setLayoutParams(rightLP);
    }

    private void onPicture(byte[] jpeg) {
        // Decode limits are 2.5 times the screen, e.g. 2700x4800 for a 1080x1920 display.
        int reqWidth = (int) (this.getResources().getDisplayMetrics().widthPixels * 2.5);
        int reqHeight = (int) (this.getResources().getDisplayMetrics().heightPixels * 2.5);
        Bitmap bitmap = decodeBitmap(jpeg, reqWidth, reqHeight);
        if (bitmap != null) {
            String path = BXUtils.saveBitmap(this, bitmap, false);
            GraffitiParams params = new GraffitiParams();
            params.mImagePath = path;
            params.mIsFromAlbum = false;
            // getOrientation stores roll in radians at index 2. Converting it and taking the
            // absolute value drops the sign, so −0.5 rad becomes about 28.6°. Before the first
            // accelerometer event the value is 0.
            double degree = Math.toDegrees(this.mSensorValues[2]);
            params.mDegrees = Math.abs(degree);
            Intent intent = new Intent(this, GraffitiActivity.class);
            intent.putExtra(GraffitiActivity.KEY_PARAMS, params);
            startActivity(intent);
        } else {
            // When decoding fails, no image is saved and a centered custom toast shows a fixed
            // message instead.
            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            LayoutInflater layoutInflater = this.getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.toast, null);
            TextView textView = view.findViewById(R.id.toast_text);
            textView.setText("拍照异常");
            toast.setView(view);
            toast.show();
        }
    }

    /**
     * Returns null for null data or bytes that don't decode. A non-positive limit means that side
     * has no limit. The result is never wider than it is tall.
     */
    private Bitmap decodeBitmap(byte[] data, int maxSideX, int maxSideY) {
        if (data == null) {
            return null;
        }
        if (maxSideX <= 0) {
            maxSideX = Integer.MAX_VALUE;
        }
        if (maxSideY <= 0) {
            maxSideY = Integer.MAX_VALUE;
        }
        final int REQUEST_MAX_SIDE = Integer.MAX_VALUE;
        Bitmap result;
        // Since REQUEST_MAX_SIDE is Integer.MAX_VALUE, the full-size decode happens only when both
        // limits were non-positive or already at that maximum.
        if (maxSideX >= REQUEST_MAX_SIDE && maxSideY >= REQUEST_MAX_SIDE) {
            result = BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int orgHeight = opts.outHeight;
            int orgWidth = opts.outWidth;
            int neededSampleSize = computeSampleSize(orgWidth, orgHeight, maxSideX, maxSideY);
            opts.inSampleSize = neededSampleSize;
            opts.inJustDecodeBounds = false;
            result = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }
        if (result == null) {
            return null;
        }
        int resultWidth = result.getWidth();
        // A landscape bitmap is rotated 90° so the result is portrait. Example: a 4000x3000 JPEG
        // sampled by 2 becomes 2000x1500, then 1500x2000. Square and portrait bitmaps stay as they
        // are.
        if (resultWidth > result.getHeight()) {
            final Matrix matrix = new Matrix();
            matrix.setRotate(90);
            Bitmap rotatedResult = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            // The unrotated bitmap is recycled once the rotated copy exists, so only one full
            // bitmap stays in memory.
            result.recycle();
            result = rotatedResult;
        }
        return result;
    }

    /**
     * Returns 1 when the source fits both limits. Otherwise it doubles until both sampled sides
     * are strictly below their limits. Example: 4000x3000 against 2700x4800 gives 2, since 2000 <
     * 2700 and 1500 < 4800. A side exactly twice its limit needs 4, because 2700 >= 2700 still
     * loops.
     */
    private int computeSampleSize(int srcWidth, int srcHeight, int requestedSizeX, int requestedSizeY) {
        int sampleSize = 1;
        if (srcHeight > requestedSizeY || srcWidth > requestedSizeX) {
            while (srcHeight / sampleSize >= requestedSizeY || srcWidth / sampleSize >= requestedSizeX) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    private class FinishActivityRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked even though the filter registers only FINISH_ACTION.
            if (FINISH_ACTION.equals(intent.getAction())) {
                CameraActivity.this.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cameraCloseBtn) {
            this.finish();
        } else if (id == R.id.cameraConfirmBtn) {
            if (mCamera != null) {
                // Taps within 2000 ms of the last accepted capture are ignored. The first tap
                // always passes, because the time starts at 0.
                if ((System.currentTimeMillis() - mLastTakePhotoTime) > 2000) {
                    mLastTakePhotoTime = System.currentTimeMillis();
                    mCamera.capturePicture();
                }
            }
        }
    }

    /**
     * Wall-clock milliseconds of the last accepted capture request.
     */
    private long mLastTakePhotoTime = 0L;

    @Override
    public void onPause() {
        super.onPause();
        // Sensors and the camera run only while the screen is in the foreground; onResume
        // registers and starts them again.
        mSensorManager.unregisterListener(mDegreeSensorEventListener);
        mCamera.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mSensorManager.registerListener(mDegreeSensorEventListener, mMagneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(mDegreeSensorEventListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mCamera.start();
    }

    @Override
    protected void onDestroy() {
        if (mFinishActionReceiver != null) {
            this.unregisterReceiver(mFinishActionReceiver);
        }

        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }

        // The camera is released after the receiver and orientation listener are torn down, and
        // before the superclass call.
        mCamera.destroy();
        super.onDestroy();
    }

    private SensorManager mSensorManager;
    private Sensor mMagneticSensor;
    private Sensor mAccelerometerSensor;
    /**
     * Shared state: the sensor listener writes azimuth, pitch and roll here in radians, and
     * onPicture reads the roll.
     */
    private float[] mSensorValues = new float[3];
    private DegreeSensorEventListener mDegreeSensorEventListener;

    /**
     * Keeps the latest gravity and magnetic readings, and recomputes orientation only when an
     * accelerometer event arrives.
     */
    private class DegreeSensorEventListener implements SensorEventListener {
        private float gravity[] = new float[3];
        private float geomagnetic[] = new float[3];

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD) {
                // The assignment keeps a reference to the event's own values array; it does not
                // copy it.
                geomagnetic = event.values;
            }
            if (event.sensor.getType()==Sensor.TYPE_ACCELEROMETER) {
                gravity = event.values;
                float[] R = new float[9];
                // Uses the last magnetic reading together with the new accelerometer reading; the
                // inclination matrix is not requested, so null is passed.
                SensorManager.getRotationMatrix(R, null, gravity, geomagnetic);
                // Fills mSensorValues with azimuth, pitch and roll, all in radians.
                SensorManager.getOrientation(R, mSensorValues);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
}
