/*
 * Drives RecordActivity, opened from JavaScript through BXWeClassModule, with the board WebView
 * replaced by a shadow that records each script instead of running it. Each test starts from the
 * @Before state: a front camera is registered, the activity is opened with two image URLs, and
 * onPageFinished is called by hand because no page loads, after which the first page's calls are
 * expected. Tests then press buttons and check the page counter, the recorded scripts, the
 * recording request flow and the finished video file. The photo tests follow a camera shot and an
 * album pick to localhost URLs that the board's WebViewClient serves.
 */
package com.velretro.teacher.pages;

import static com.velretro.teacher.ReactTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.velretro.teacher.R;
import com.velretro.teacher.ReactTestHelper;
import com.velretro.teacher.reactnative.record.BXWeClassModule;
import com.velretro.teacher.reactnative.record.BXWeClassPackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordActivityTest.RecordingWebView.class)
public class RecordActivityTest {

    /** The board page can't load here: its JavaScript calls are recorded. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static final List<String> sCalls = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The javascript: prefix is stripped so assertions compare the bare call.
            sCalls.add(script.replace("javascript:", ""));
        }
    }

    private final ReactTestHelper mHelper = new ReactTestHelper();
    private RecordActivity mRecord;
    private WebView mBoard;

    @Before
    public void openFromJavaScript() {
        RecordingWebView.sCalls.clear();
        // A front camera with id 1 and sensor orientation 270, registered before the activity
        // starts so its camera lookup finds it.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BXWeClassModule module = (BXWeClassModule) new BXWeClassPackage()
                .createNativeModules(mHelper.createContext(host)).get(0);
        // Two images, so the board starts with two pages.
        module.openWeClassWithImages(JavaOnlyArray.of("http://img.example/1.png", "http://img.example/2.png"),
                mHelper.promise());
        mRecord = Robolectric.buildActivity(RecordActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        mBoard = mRecord.findViewById(R.id.recordDrawWebView);
        // Under Robolectric nothing loads, so the page-finished callback is invoked with the last
        // URL the activity loaded.
        shadowOf(mBoard).getWebViewClient().onPageFinished(mBoard, shadowOf(mBoard).getLastLoadedUrl());
    }

    private void click(int id) {
        mRecord.findViewById(id).performClick();
    }

    private String page() {
        // The counter text plus the right button's label, which tells moving to the next page from
        // adding one; the label is the first child of that LinearLayout.
        TextView right = (TextView) ((LinearLayout) mRecord.findViewById(R.id.recordPageRightBtn)).getChildAt(0);
        return ((TextView) mRecord.findViewById(R.id.recordPageText)).getText() + " " + right.getText();
    }

    private List<String> calls() {
        // Returns a copy and clears the list, so each check sees only the scripts sent since the
        // previous drain.
        List<String> calls = new ArrayList<>(RecordingWebView.sCalls);
        RecordingWebView.sCalls.clear();
        return calls;
    }

    @Test
    public void pagesFlipAddAndDeleteThroughTheBoard() {
        // Page 1 of 2, loaded with the first image and a black pen.
        assertEquals("1 / 2 下一页", page());
        assertEquals(Arrays.asList("changeUpdateImage('http://img.example/1.png')", "changePenColor('#000000')"), calls());

        click(R.id.recordPageRightBtn);
        assertEquals("2 / 2 新添一页", page());
        assertEquals("changeNextImage(2,'http://img.example/2.png')", calls().get(0));
        // On the last page the right button adds page 3, sent with null for its image.
        click(R.id.recordPageRightBtn);
        assertEquals("3 / 3 新添一页", page());
        assertEquals("changeNextImage(3, null)", calls().get(0));
        // Going left passes page 2's URL back to the board.
        click(R.id.recordPageLeftBtn);
        assertEquals("2 / 3 下一页", page());
        assertEquals("changePrevImage(2,'http://img.example/2.png')", calls().get(0));
        // Deleting on page 2 of 3 leaves 2 pages and stays on page 2.
        click(R.id.recordDeleteBtn);
        assertEquals("2 / 2 新添一页", page());
        assertEquals("deletePage(2, null)", calls().get(0));

        click(R.id.recordPaintBtn1);
        click(R.id.recordUndoBtn);
        // Choosing pen 1 sends its colour, and undo is followed by the same colour again.
        assertEquals(Arrays.asList("changePenColor('#e2202c')", "undo()", "changePenColor('#e2202c')"), calls());
    }

    /**
     * Records one clip: the start button asks for a result with request code 2008, RESULT_OK comes
     * back with an empty Intent, and after 300 ms of looper time the pause button and camera
     * preview must show; pausing hides both.
     */
    private void record() {
        click(R.id.recordStartBtn);
        ShadowActivity.IntentForResult request = shadowOf(mRecord).getNextStartedActivityForResult();
        assertEquals(2008, request.requestCode);
        shadowOf(mRecord).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        shadowOf(mRecord.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, mRecord.findViewById(R.id.recordPauseBtn).getVisibility());
        assertEquals(View.VISIBLE, mRecord.findViewById(R.id.recordPreviewSurfaceView).getVisibility());
        click(R.id.recordPauseBtn);
        assertEquals(View.GONE, mRecord.findViewById(R.id.recordPauseBtn).getVisibility());
        assertEquals(View.GONE, mRecord.findViewById(R.id.recordPreviewSurfaceView).getVisibility());
    }

    @Test
    public void refusedScreenCaptureKeepsNoClipAndBringsTheMenuBack() {
        // Refused twice, once with null data and once with an empty Intent, and neither may start
        // recording.
        click(R.id.recordStartBtn);
        ShadowActivity.IntentForResult request = shadowOf(mRecord).getNextStartedActivityForResult();
        shadowOf(mRecord).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        click(R.id.recordStartBtn);
        request = shadowOf(mRecord).getNextStartedActivityForResult();
        shadowOf(mRecord).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
        shadowOf(mRecord.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(View.VISIBLE, mRecord.findViewById(R.id.recordTopLayout).getVisibility());
        assertEquals(View.GONE, mRecord.findViewById(R.id.recordPreviewSurfaceView).getVisibility());
        // The keep-screen-on window flag must be cleared after a refusal.
        assertEquals(0, mRecord.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With no clip, back finishes at once without asking.
        mRecord.onBackPressed();
        assertTrue(mRecord.isFinishing());
    }

    @Test
    public void openingWithoutAnActivityRejects() {
        BXWeClassModule module = (BXWeClassModule) new BXWeClassPackage()
                .createNativeModules(mHelper.createContext(null)).get(0);
        // Both open calls reject for want of a current activity, as in the image editor's test.
        module.openWeClass(mHelper.promise());
        module.openWeClassWithImages(JavaOnlyArray.of("http://img.example/1.png"), mHelper.promise());
        assertEquals("[E_NO_ACTIVITY, E_NO_ACTIVITY]", mHelper.mRejected.toString());
    }

    @Test
    public void twoRecordingsFinishIntoOneWatermarkedVideo() throws Exception {
        // Two clips, each paused before the next starts.
        record();
        record();
        click(R.id.recordFinishBtn);
        // Finishing works in the background; the wait ends when the promise resolves with the
        // output path.
        idleUntil(() -> mHelper.mResolved.size() == 1);

        // The output file is read as UTF-8 text and must report two clips, transcoding, the
        // watermark drawable's id and the filter name.
        String video = new String(Files.readAllBytes(new File((String) mHelper.mResolved.get(0)).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(video, video.contains("clips=2") && video.contains("transcoded=true")
                && video.contains("watermark=" + R.drawable.record_watermark) && video.contains("filter=funky"));
        assertTrue(mRecord.isFinishing());
        // Only the output is left in its folder, so the clip files are gone.
        File clips = new File((String) mHelper.mResolved.get(0)).getParentFile();
        assertEquals(1, clips.list().length);
    }

    @Test
    public void backWithARecordingAsksToConfirm() {
        record();
        // A clip exists, so back shows a confirm dialog and the activity stays.
        mRecord.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(mRecord.isFinishing());
    }

    @Test
    public void finishWithNothingRecordedAsksToRecordFirst() {
        // Nothing has been recorded, so the toast's custom view shows the message and the activity
        // stays open.
        click(R.id.recordFinishBtn);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("您还未开始录制哦！", text.getText().toString());
        assertFalse(mRecord.isFinishing());
    }

    /**
     * Encodes a 1600x1200 solid blue JPEG at quality 95 into out and closes it afterwards, so the
     * caller hands the stream over.
     */
    private static void writePicture(OutputStream out) throws Exception {
        try (OutputStream picture = out) {
            Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3366CC);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, picture);
        }
    }

    @Test
    public void photoFromTheCameraIsWrittenThroughTheProviderAndReachesTheBoard() throws Exception {
        // Registers an activity that answers ACTION_IMAGE_CAPTURE in the default category, which
        // an implicit start needs, so the capture intent resolves.
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        shadowOf(mRecord.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mRecord.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // Drains the setup's calls so the next recorded call is the photo's.
        calls();
        click(R.id.recordPhotoBtn);
        click(R.id.recordFromCameraBtn);
        ShadowActivity.IntentForResult request = shadowOf(mRecord).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a content URI from the app's provider rather than a file path.
        assertEquals("content://com.velretro.teacher.provider", output.getScheme() + "://" + output.getAuthority());
        // The test writes the picture through that URI itself, then returns RESULT_OK with no
        // data, since the output already went to EXTRA_OUTPUT.
        writePicture(mRecord.getContentResolver().openOutputStream(output));
        shadowOf(mRecord).receiveResult(request.intent, Activity.RESULT_OK, null);
        // The photo is processed in the background, so the test waits for the board call.
        idleUntil(() -> !RecordingWebView.sCalls.isEmpty());

        String call = calls().get(0);
        // The board gets a localhost URL to a compressed copy.
        assertTrue(call, call.startsWith("changeUpdateImage('http://localhost/") && call.endsWith("-compressed.jpg')"));
    }

    @Test
    public void photoFromTheAlbumIsCompressedAndServedToTheBoard() throws Exception {
        File photo = File.createTempFile("album", ".jpg");
        photo.deleteOnExit();
        writePicture(new FileOutputStream(photo));
        calls();
        click(R.id.recordPhotoBtn);
        click(R.id.recordFromAlbumBtn);
        ShadowActivity.IntentForResult request = shadowOf(mRecord).getNextStartedActivityForResult();
        shadowOf(mRecord).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idleUntil(() -> !RecordingWebView.sCalls.isEmpty());

        String call = calls().get(0);
        assertTrue(call, call.startsWith("changeUpdateImage('http://localhost/") && call.endsWith("-compressed.jpg')"));
        // Strips changeUpdateImage(' from the front and the closing ') from the end to leave the
        // URL.
        String url = call.substring("changeUpdateImage('".length(), call.length() - 2);
        // Asks the board's WebViewClient for that URL as the page would.
        WebResourceResponse served = shadowOf(mBoard).getWebViewClient().shouldInterceptRequest(mBoard, url);
        byte[] compressed = Files.readAllBytes(new File(url.substring("http://localhost".length())).toPath());
        assertTrue(compressed.length > 0 && compressed.length < photo.length());
        assertTrue(Arrays.equals(compressed, served.getData().readAllBytes()));
    }
}
