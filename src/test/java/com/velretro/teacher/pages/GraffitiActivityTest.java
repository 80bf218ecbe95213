/*
 * Runs GraffitiActivity, the crop-then-draw image editor, on generated ruled-paper JPEGs and
 * checks its screens and output pixels. Images reach it either through
 * BXEditImageModule.editImage, which starts the activity from a host, or through open, which
 * builds the GraffitiParams intent directly; both then wait with idleUntil, which sleeps and runs
 * the main looper, until the crop view exists. The first test follows the whole path (crop with
 * smart clean-up, turn, draw a rectangle, confirm) to the promise result. The others check crop
 * geometry after turns, the warp of a tilted camera shot, rejection without an activity, closing
 * on missing params, and back navigation.
 */
package com.velretro.teacher.pages;

import static com.velretro.teacher.ReactTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReadableMap;
import com.kyleduo.switchbutton.SwitchButton;
import com.velretro.teacher.R;
import com.velretro.teacher.ReactTestHelper;
import com.velretro.teacher.graffiti.GraffitiParams;
import com.velretro.teacher.reactnative.graffiti.BXEditImageModule;
import com.velretro.teacher.reactnative.graffiti.BXEditImagePackage;
import com.yalantis.ucrop.view.UCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GraffitiActivityTest {

    private final ReactTestHelper mHelper = new ReactTestHelper();

    /** A white page with a dark line every 12 rows, as a photo of ruled paper. */
    static File ruledPage(int width, int height) throws Exception {
        // Paper has red 230 and ink red 30, on opposite sides of the 128 cut in isBlack and of the
        // 240 cut in hasGrey.
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.rgb(230, 230, 225));
        Paint ink = new Paint();
        ink.setColor(Color.rgb(30, 30, 40));
        // Lines are 3 rows thick at y = 6, 18, 30 and so on; a 360-row page gets 30 of them, so 90
        // of 360 rows, a quarter, are dark.
        for (int y = 6; y < height; y += 12) {
            canvas.drawRect(0, y, width, y + 3, ink);
        }
        // deleteOnExit removes the file when the JVM exits, not at the end of the test.
        File file = File.createTempFile("page", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Builds the editor straight from params without the module; it waits until the crop view
     * exists or the activity is finishing, so params the activity refuses return at once instead
     * of timing out.
     */
    private static GraffitiActivity open(String path, boolean isFromAlbum, double degrees) throws Exception {
        GraffitiParams params = new GraffitiParams();
        params.mImagePath = path;
        params.mIsFromAlbum = isFromAlbum;
        params.mDegrees = degrees;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GraffitiActivity.class)
                .putExtra(GraffitiActivity.KEY_PARAMS, params);
        GraffitiActivity activity = Robolectric.buildActivity(GraffitiActivity.class, intent).setup().get();
        idleUntil(() -> activity.isFinishing() || activity.findViewById(R.id.cropImageView) != null);
        return activity;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now with meta state 0; each call sends one event
        // through the view's normal touch dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static boolean isBlack(int pixel) {
        // Only red is read: paper and ink are near-grey, so red stands for brightness.
        return Color.red(pixel) < 128;
    }

    /** Whether the image has the original's light grey paper, which the clean-up turns white. */
    private static boolean hasGrey(Bitmap image) {
        // Row 1 lies above the first line at row 6, so it samples bare paper; red 230 is below
        // 240, meaning the grey is still there.
        return Color.red(image.getPixel(image.getWidth() / 2, 1)) < 240;
    }

    @Test
    public void editImageFromTheAlbumThroughCropAndDrawResolvesTheEditedImage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The module is the package's first native module, as React Native would register it, and
        // the activity is built from the intent it started on host.
        BXEditImageModule module = (BXEditImageModule) new BXEditImagePackage()
                .createNativeModules(mHelper.createContext(host)).get(0);
        // A 240x360 page, passed as from the album with 0 degrees.
        module.editImage(ruledPage(240, 360).getPath(), true, 0, mHelper.promise());
        Intent started = shadowOf(host).getNextStartedActivity();
        GraffitiActivity activity = Robolectric.buildActivity(GraffitiActivity.class, started).setup().get();
        idleUntil(() -> activity.findViewById(R.id.cropImageView) != null);

        SwitchButton smart = activity.findViewById(R.id.cropSmartButton);
        assertTrue(smart.isChecked());
        UCropView crop = activity.findViewById(R.id.cropImageView);
        // Smart clean-up starts on: unchecking it must show the grey original and checking it
        // again the whitened image, each read from the drawable the crop view shows.
        smart.setChecked(false);
        assertTrue(hasGrey(((BitmapDrawable) crop.getCropImageView().getDrawable()).getBitmap()));
        smart.setChecked(true);
        assertFalse(hasGrey(((BitmapDrawable) crop.getCropImageView().getDrawable()).getBitmap()));
        // Two turns before confirming, so drawing starts on a turned crop.
        activity.findViewById(R.id.cropRotateBtn).performClick();
        activity.findViewById(R.id.cropRotateBtn).performClick();
        activity.findViewById(R.id.cropConfirmBtn).performClick();
        FrameLayout container = activity.findViewById(R.id.graffitiViewContainer);
        // The drawing view is added and laid out after confirming; the wait covers both, since a
        // zero width would put the centre below at the view's corner.
        idleUntil(() -> container.getChildCount() == 1 && container.getChildAt(0).getWidth() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.cropImageView).getVisibility());
        assertTrue(activity.findViewById(R.id.drawMiddleCircleBtn).isSelected());

        // The middle-circle tool is selected by default; choosing rect must select it and drop the
        // circle's selection.
        activity.findViewById(R.id.drawRectBtn).performClick();
        assertTrue(activity.findViewById(R.id.drawRectBtn).isSelected());
        assertFalse(activity.findViewById(R.id.drawMiddleCircleBtn).isSelected());
        View graffiti = container.getChildAt(0);
        float cx = graffiti.getWidth() / 2f;
        float cy = graffiti.getHeight() / 2f;
        // The drag runs from 20 px above-left of the centre to 20 px below-right, a 40x40 box
        // around it.
        touch(graffiti, MotionEvent.ACTION_DOWN, cx - 20, cy - 20);
        touch(graffiti, MotionEvent.ACTION_MOVE, cx, cy);
        touch(graffiti, MotionEvent.ACTION_UP, cx + 20, cy + 20);
        activity.findViewById(R.id.drawConfirmBtn).performClick();

        assertTrue(activity.isFinishing());
        // The promise resolved with a map holding originImage and newImage, the latter a file
        // path.
        ReadableMap result = (ReadableMap) mHelper.mResolved.get(0);
        assertTrue(result.hasKey("originImage"));
        Bitmap edited = BitmapFactory.decodeFile(result.getString("newImage"));
        int black = 0;
        int grey = 0;
        // Sorts pixels by red: below 60 is black, 60 to 195 is grey, above 195 is white and not
        // counted.
        for (int y = 0; y < edited.getHeight(); y++) {
            for (int x = 0; x < edited.getWidth(); x++) {
                int red = Color.red(edited.getPixel(x, y));
                black += red < 60 ? 1 : 0;
                grey += red >= 60 && red <= 195 ? 1 : 0;
            }
        }
        // More than a tenth black shows the lines survived; under a tenth grey shows the output
        // was reduced to black and white.
        assertTrue("ruled lines stay black", black > edited.getWidth() * edited.getHeight() / 10);
        assertTrue("black and white", grey < edited.getWidth() * edited.getHeight() / 10);
        // Ten rows across the vertical centre at the middle column lie inside the drawn rectangle
        // and must hold no black, so the rectangle is painted over the lines.
        for (int y = edited.getHeight() / 2 - 5; y < edited.getHeight() / 2 + 5; y++) {
            assertFalse("the rectangle covers the lines", isBlack(edited.getPixel(edited.getWidth() / 2, y)));
        }
        // The first broadcast the app sent must carry this action.
        assertEquals("camera_activity_finish_action",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void afterTurnsTheCropFrameStaysOnScreenAndItsCornerCropsTheImage() throws Exception {
        // Idling 300 ms first lets delayed main-looper work run before the turns.
        GraffitiActivity activity = open(ruledPage(240, 360).getPath(), true, 0);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Four turns before the drag, to check the frame is still where the drag below expects it.
        for (int turn = 0; turn < 4; turn++) {
            activity.findViewById(R.id.cropRotateBtn).performClick();
        }
        UCropView crop = activity.findViewById(R.id.cropImageView);
        // The zoomed image covers the view, so the frame is the view: its top-left corner is dragged to the centre.
        touch(crop.getOverlayView(), MotionEvent.ACTION_DOWN, 2, 2);
        // Moving the top-left corner from (2, 2) to the view's centre leaves a frame over the
        // lower-right quarter of the view.
        touch(crop.getOverlayView(), MotionEvent.ACTION_MOVE, crop.getWidth() / 2f, crop.getHeight() / 2f);
        touch(crop.getOverlayView(), MotionEvent.ACTION_UP, crop.getWidth() / 2f, crop.getHeight() / 2f);
        activity.findViewById(R.id.cropConfirmBtn).performClick();

        // The image is shown at its fit scale times 1.3, so half the view in screen pixels is half
        // the view divided by that scale in image pixels. For a 360x540 view: min(1.5, 1.5) x 1.3
        // = 1.95, giving 180 / 1.95 ≈ 92 by 270 / 1.95 ≈ 138.
        float scale = Math.min(crop.getWidth() / 240f, crop.getHeight() / 360f) * 1.3f;
        // Confirming wrote the crop to tmp_crop.jpg in the cache dir, where it is read back.
        Bitmap cropped = BitmapFactory.decodeFile(new File(activity.getCacheDir(), "tmp_crop.jpg").getPath());
        assertEquals(Math.round(crop.getWidth() / 2f / scale), cropped.getWidth());
        assertEquals(Math.round(crop.getHeight() / 2f / scale), cropped.getHeight());
    }

    @Test
    public void cameraImageTakenAtThirtyDegreesIsWarped() throws Exception {
        // Not from the album and tilted 30 degrees, so the crop view must show the page warped.
        GraffitiActivity activity = open(ruledPage(200, 300).getPath(), false, 30);
        UCropView crop = activity.findViewById(R.id.cropImageView);
        Bitmap shown = ((BitmapDrawable) crop.getCropImageView().getDrawable()).getBitmap();
        // For a 300-row bitmap the margin is 51 and rows 0 to 48 are checked; the unwarped page
        // has lines at rows 6, 18, 30 and 42 there.
        int margin = (int) (shown.getHeight() * 0.17);
        int leftBlack = 0;
        int rightBlack = 0;
        for (int y = 0; y < margin - 2; y++) {
            leftBlack += isBlack(shown.getPixel(0, y)) ? 1 : 0;
            rightBlack += isBlack(shown.getPixel(shown.getWidth() - 5, y)) ? 1 : 0;
        }
        // No black at the left edge but some 5 px in from the right: the warp leaves the top-left
        // without page content while the top-right still shows lines.
        assertEquals(0, leftBlack);
        assertTrue(rightBlack > 0);
    }

    @Test
    public void withoutAnActivityEditImageAndOpenCameraReject() {
        // A null activity leaves the context without a current activity, so both calls reject;
        // mRejected keeps the first argument each reject got, the error code.
        BXEditImageModule module = (BXEditImageModule) new BXEditImagePackage()
                .createNativeModules(mHelper.createContext(null)).get(0);
        module.editImage("/sdcard/page.jpg", true, 0, mHelper.promise());
        module.openCamera(mHelper.promise());
        assertEquals("[E_NO_ACTIVITY, E_NO_ACTIVITY]", mHelper.mRejected.toString());
    }

    @Test
    public void paramsWithoutAnImageCloseTheScreen() throws Exception {
        // A null image path must make the activity finish instead of showing the crop view.
        assertTrue(open(null, true, 0).isFinishing());
    }

    @Test
    public void backReturnsFromDrawingToCropThenLeavesOnASecondPress() throws Exception {
        GraffitiActivity activity = open(ruledPage(120, 180).getPath(), true, 0);
        // Confirming the crop must show the drawing container.
        activity.findViewById(R.id.cropConfirmBtn).performClick();
        assertNotNull(activity.findViewById(R.id.graffitiViewContainer));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.graffitiViewContainer).getVisibility());

        // Back from drawing returns to crop; the next back only shows the toast view, and a back
        // after 500 ms of looper time finishes the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cropImageView).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.graffitiToastView).getVisibility());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
