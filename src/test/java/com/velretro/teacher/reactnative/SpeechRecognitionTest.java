/*
 * Drives the speech-recognition module and its event adapter through the speech SDK, whose
 * recogniser hears the lines of the file named by system property "asr.speech". start sends each
 * non-blank line back as a final result, and the module emits each one to JavaScript as
 * onRecogResultCallback. Release is seen through a log line under tag "tbp". writeToFile appends
 * to a per-minute file in external storage, and the adapter test records which IRecogListener
 * method each raw SDK event reaches.
 */
package com.velretro.teacher.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.facebook.react.bridge.ReadableMap;
import com.velretro.teacher.ReactTestHelper;
import com.velretro.teacher.reactnative.asr.ASRModule;
import com.velretro.teacher.reactnative.asr.ASRPackage;
import com.velretro.teacher.reactnative.asr.control.IRecogListener;
import com.velretro.teacher.reactnative.asr.control.RecogEventAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionTest {

    private final ReactTestHelper mHelper = new ReactTestHelper();

    @After
    public void silence() {
        System.clearProperty("asr.speech");
    }

    /**
     * Builds a set-up activity only when asked, then takes the first native module of a fresh
     * package over a context holding that activity or null.
     */
    private ASRModule module(boolean withActivity) {
        Activity activity = withActivity ? Robolectric.buildActivity(Activity.class).setup().get() : null;
        return (ASRModule) new ASRPackage().createNativeModules(mHelper.createContext(activity)).get(0);
    }

    /**
     * Writes one utterance per line in UTF-8 to a temp file and points the recogniser at it; the
     * recogniser reads the file anew at each start.
     */
    private void speak(String... lines) throws Exception {
        File speech = File.createTempFile("speech", ".txt");
        speech.deleteOnExit();
        Files.write(speech.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        System.setProperty("asr.speech", speech.getPath());
    }

    @Test
    public void finalResultsReachJavaScriptAndStopReleases() throws Exception {
        speak("同学们好", "请翻到第三页");
        ASRModule module = module(true);
        module.start();

        // Two lines give two final results, so exactly two events arrive, in line order.
        assertEquals(2, mHelper.mEmitted.size());
        assertEquals("onRecogResultCallback", mHelper.mEmitted.get(0)[0]);
        assertTrue(((ReadableMap) mHelper.mEmitted.get(0)[1]).getString("result").contains("同学们好"));
        assertTrue(((ReadableMap) mHelper.mEmitted.get(1)[1]).getString("result").contains("请翻到第三页"));

        // The first stop logs the release once; the second stop emits no further event.
        module.stop();
        assertEquals(1, ShadowLog.getLogsForTag("tbp").stream()
                .filter(log -> log.msg.contains("识别引擎结束并空闲中")).count());
        module.stop();
        assertEquals(2, mHelper.mEmitted.size());
    }

    @Test
    public void startingAgainReleasesTheEarlierRecognizer() throws Exception {
        speak("同学们好");
        ASRModule module = module(true);
        module.start();
        // The second start releases the first recogniser, which is logged once, and hears the same
        // line again, so one result per start gives two events.
        module.start();
        assertEquals(1, ShadowLog.getLogsForTag("tbp").stream()
                .filter(log -> log.msg.contains("识别引擎结束并空闲中")).count());
        assertEquals(2, mHelper.mEmitted.size());
    }

    @Test
    public void noSpeechEmitsNothingAndNoActivityStartsNothing() throws Exception {
        // With no "asr.speech" the recogniser finishes with error 6 and no result, so the module
        // logs its no-speech message once and emits nothing.
        module(true).start();
        assertEquals(0, mHelper.mEmitted.size());
        assertEquals(1, ShadowLog.getLogsForTag("tbp").stream()
                .filter(log -> log.msg.contains("没有语音输入")).count());

        speak("同学们好");
        // Even with speech ready, a module without an activity emits no result.
        module(false).start();
        assertEquals(0, mHelper.mEmitted.size());
    }

    @Test
    public void writeToFileAppendsLinesToTheMinutesFile() throws Exception {
        // The file name carries the minute and is computed after the writes. Waiting until second
        // 50 or earlier leaves about ten seconds, enough for the writes and the five-second poll
        // below to stay within the same minute.
        while (Calendar.getInstance().get(Calendar.SECOND) > 50) {
            Thread.sleep(1000);
        }
        ASRModule module = module(false);
        module.writeToFile("第一句");
        module.writeToFile("第二句");
        File file = new File(new File(Environment.getExternalStorageDirectory(), "A伴学语音"),
                new SimpleDateFormat("MM月dd日HH时mm分").format(new Date()) + ".txt");
        // Polls up to 50 times every 100 ms, about five seconds at most, until the file exists
        // with both lines, since the writes may finish after writeToFile returns.
        for (int i = 0; i < 50 && (!file.exists() || Files.readAllLines(file.toPath()).size() < 2); i++) {
            Thread.sleep(100);
        }
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // Sorting makes the check independent of the order in which the two appends land.
        lines.sort(null);
        assertEquals(Arrays.asList("第一句", "第二句"), lines);
    }

    @Test
    public void adapterSendsEachEventToItsCallback() {
        List<String> calls = new ArrayList<>();
        // The proxy records each call as its method name followed by its arguments. String arrays
        // go through Arrays.toString, numbers and strings appear as they are, and anything else
        // becomes an empty word; trim drops the spaces these leave at the end.
        IRecogListener listener = (IRecogListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IRecogListener.class}, (proxy, method, args) -> {
                    StringBuilder call = new StringBuilder(method.getName());
                    if (args != null) {
                        for (Object arg : args) {
                            call.append(' ').append(arg instanceof String[] ? Arrays.toString((String[]) arg)
                                    : arg instanceof Number || arg instanceof String ? arg : "");
                        }
                    }
                    calls.add(call.toString().trim());
                    return null;
                });
        RecogEventAdapter adapter = new RecogEventAdapter(listener);
        // Offset 2 and length nlu.length - 2 skip the two leading ASCII bytes "xx", so only the
        // JSON reaches the listener.
        byte[] nlu = "xx{\"intent\":\"page\"}".getBytes(StandardCharsets.UTF_8);

        // result_type picks the method: partial_result gives onAsrPartialResult and final_result
        // gives onAsrFinalResult, each with the results_recognition array.
        adapter.onEvent("asr.partial", "{\"results_recognition\":[\"同学\"],\"result_type\":\"partial_result\"}", null, 0, 0);
        adapter.onEvent("asr.partial", "{\"results_recognition\":[\"同学们\"],\"result_type\":\"final_result\"}", null, 0, 0);
        adapter.onEvent("asr.partial", "{\"result_type\":\"nlu_result\"}", nlu, 2, nlu.length - 2);
        // Error 10 with sub_error 10001 reaches onAsrFinishError with both codes, a message the
        // adapter builds from code 10, and the desc "bad".
        adapter.onEvent("asr.finish", "{\"error\":10,\"sub_error\":10001,\"desc\":\"bad\"}", null, 0, 0);
        // Params that are not JSON still reach onAsrVolume, with -1 for both values.
        adapter.onEvent("asr.volume", "not json", null, 0, 0);

        assertEquals(Arrays.asList(
                "onAsrPartialResult [同学]",
                "onAsrFinalResult [同学们]",
                "onAsrOnlineNluResult {\"intent\":\"page\"}",
                "onAsrFinishError 10 10001 未知错误:10 bad",
                "onAsrVolume -1 -1"), calls);
    }
}
