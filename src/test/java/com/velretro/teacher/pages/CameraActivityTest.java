/*
 * Drives the camera screen the way the app reaches it: each test opens it through
 * BXEditImageModule.openCamera, then feeds it accelerometer and magnetic readings and a picture
 * file, and checks which editor intent, toast or finish follows. The @Before step registers both
 * sensors with Robolectric's sensor manager, and the @After step clears the camera.picture
 * property so one test's picture can't reach the next. The xxhdpi qualifier at 360x640 dp gives 3
 * pixels per dp, a 1080x1920 pixel screen, which the portrait test's expected sizes depend on.
 */
package com.velretro.teacher.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.velretro.teacher.R;
import com.velretro.teacher.ReactTestHelper;
import com.velretro.teacher.graffiti.GraffitiParams;
import com.velretro.teacher.reactnative.graffiti.BXEditImageModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CameraActivityTest {

    private final ReactTestHelper mHelper = new ReactTestHelper();
    private Sensor mAccelerometer;
    private Sensor mMagnetic;
    private ShadowSensorManager mSensors;

    @Before
    public void addSensors() {
        // Sensors added to the shadow manager are what getDefaultSensor returns for each type;
        // without them no readings can reach the activity.
        mSensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        mMagnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        mSensors.addSensor(mAccelerometer);
        mSensors.addSensor(mMagnetic);
    }

    @After
    public void coverTheLens() {
        System.clearProperty("camera.picture");
    }

    /**
     * The module gets a context whose current activity is host, so the intent it starts is read
     * back from host and used to build the CameraActivity with its extras.
     */
    private CameraActivity openFromJavaScript() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new BXEditImageModule(mHelper.createContext(host)).openCamera(mHelper.promise());
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(CameraActivity.class, started).setup().get();
    }

    /**
     * Sends a fixed magnetic reading before the accelerometer one, so both sensor types have
     * reported by the time the gravity vector (x, y, z in m/s²) arrives; only the accelerometer
     * values change between calls.
     */
    private void hold(float x, float y, float z) {
        mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mMagnetic).setValues(new float[]{0, 20, -40}).build());
        mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mAccelerometer).setValues(new float[]{x, y, z}).build());
    }

    /**
     * Writes the shot to a temp file and puts its path in the camera.picture system property. With
     * jpeg null, a mid-grey width x height image is encoded at quality 80; otherwise the bytes are
     * written as they are and width and height go unused.
     */
    private static void seeThroughTheLens(int width, int height, byte[] jpeg) throws Exception {
        File picture = File.createTempFile("lens", ".jpg");
        picture.deleteOnExit();
        if (jpeg == null) {
            Bitmap scene = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            scene.eraseColor(0xFF808080);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                scene.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        } else {
            Files.write(picture.toPath(), jpeg);
        }
        System.setProperty("camera.picture", picture.getPath());
    }

    @Test
    public void shutterOpensTheEditorWithTheSavedPortraitImageAndTheTilt() throws Exception {
        CameraActivity camera = openFromJavaScript();
        // Tilted 30 degrees sideways; a 4000x3000 picture on a 1080x1920 screen is sampled by 2 and turned upright.
        hold(-9.81f * 0.5f, 0f, 9.81f * (float) Math.cos(Math.toRadians(30)));
        seeThroughTheLens(4000, 3000, null);
        camera.findViewById(R.id.cameraConfirmBtn).performClick();
        // The second press must not start a second editor, which the null check below confirms.
        camera.findViewById(R.id.cameraConfirmBtn).performClick();

        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(GraffitiActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(null, shadowOf(camera).getNextStartedActivity());
        GraffitiParams params = editor.getParcelableExtra(GraffitiActivity.KEY_PARAMS);
        assertFalse(params.mIsFromAlbum);
        // A tolerance of 0.5 degrees allows for rounding in the sensor maths.
        assertEquals(30, params.mDegrees, 0.5);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(params.mImagePath, size);
        // 4000x3000 halved is 2000x1500, and turned upright it becomes 1500x2000.
        assertEquals(1500, size.outWidth);
        assertEquals(2000, size.outHeight);
    }

    @Test
    public void undecodablePictureToastsAndStays() throws Exception {
        CameraActivity camera = openFromJavaScript();
        // Three bytes are not a decodable JPEG, so the screen must start nothing, show the error
        // toast and stay open.
        seeThroughTheLens(0, 0, new byte[]{1, 2, 3});
        camera.findViewById(R.id.cameraConfirmBtn).performClick();
        assertEquals(null, shadowOf(camera).getNextStartedActivity());
        // The toast uses a custom view, so its text is read from R.id.toast_text inside that view.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("拍照异常", text.getText().toString());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void finishBroadcastAndCloseButtonCloseTheScreen() {
        CameraActivity camera = openFromJavaScript();
        camera.sendBroadcast(new Intent(CameraActivity.FINISH_ACTION));
        // The broadcast is delivered through the main looper, which must be idled before the
        // finish shows.
        shadowOf(camera.getMainLooper()).idle();
        assertTrue(camera.isFinishing());

        // A fresh instance is opened because the first is already finishing.
        CameraActivity other = openFromJavaScript();
        other.findViewById(R.id.cameraCloseBtn).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void uprightPhoneShowsTheRotateWarningAndSidewaysHidesIt() {
        CameraActivity camera = openFromJavaScript();
        View warning = camera.findViewById(R.id.cameraRotateWarnView);
        // Gravity along y means the phone is upright; the warning is checked only after 300 ms of
        // main-looper time, while after the sideways reading (gravity along x) it must be gone
        // with no idling.
        hold(0f, 9.81f, 0f);
        shadowOf(camera.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, warning.getVisibility());
        hold(9.81f, 0f, 0f);
        assertEquals(View.GONE, warning.getVisibility());
    }
}
