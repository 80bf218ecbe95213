/*
 * Exposes speech recognition to React Native JavaScript. start builds an ASRRecognizer whose
 * engine events pass through RecogEventAdapter and RecogStatusListener into a RecogBridge, which
 * emits each final result as an "onRecogResultCallback" event, and stop releases the engine.
 * mRecognizer is the only state that start and stop share. writeToFile works apart from
 * recognition, appending text lines to a per-minute file in a folder on external storage.
 */
package com.velretro.teacher.reactnative.asr;

import android.os.Environment;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.velretro.teacher.reactnative.asr.control.ASRRecognizer;
import com.velretro.teacher.reactnative.asr.control.RecogStatusListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ASRModule extends ReactContextBaseJavaModule {

    /**
     * Holds the recognizer from the latest start. stop releases it without clearing the field, and
     * a repeat release is ignored because ASRRecognizer.release checks its own engine first.
     */
    private ASRRecognizer mRecognizer;
    private ReactContext mReactContext;

    public ASRModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        return "ASRModule";
    }

    @ReactMethod
    public void start() {
        // Without a current activity the call does nothing, and JS gets no sign of it.
        if (null != mReactContext && null != getCurrentActivity()) {
            // A recognizer still running from an earlier start is released first.
            stop();
            RecogBridge bridge = new RecogBridge();
            mRecognizer = new ASRRecognizer(mReactContext, new RecogStatusListener(bridge));
            // These entries become one JSON object in ASRRecognizer.start and are sent with the
            // engine's start command.
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("accept-audio-volume", false);
            params.put("accept-audio-data", false);
            params.put("disable-punctuation", true);
            params.put("vad.endpoint-timeout", 0);
            params.put("vad", "dnn");
            params.put("pid", 1537);
            mRecognizer.start(params);
        }
        
    }

    @ReactMethod
    public void stop() {
        if (null != mRecognizer) {
            mRecognizer.release();
        }
    }

    @ReactMethod
    public void writeToFile(final String msg) {

        // The write runs on its own thread so the bridge call returns at once. An IOException is
        // only printed, and nothing is reported back to JS; the writer is closed either way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //如果目录不存在，则新建目录
                    File deviceFile = new File(Environment.getExternalStorageDirectory(), "A伴学语音");
                    deviceFile.mkdir();
                    //文件
                    SimpleDateFormat formator = new SimpleDateFormat("MM月dd日HH时mm分");
                    // The name has minute resolution, so every message written within the same
                    // minute appends to one file, and the next minute starts a new one.
                    String filename = formator.format(new Date()) + ".txt";
                    File saveFile = new File(deviceFile, filename);
                    try (BufferedWriter bfw = new BufferedWriter(new FileWriter(saveFile, true))) {
                        bfw.write(msg);
                        bfw.newLine();
                        bfw.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Non-static, so it reaches the module's mReactContext; start creates a new one for each
     * recognizer.
     */
    public class RecogBridge {

        public void onRecogResultCallback(String result) {
            // Results that arrive while no JS instance is active are dropped, not queued.
            if (null != mReactContext && mReactContext.hasActiveCatalystInstance()) {
                WritableMap params = Arguments.createMap();
                params.putString("result", result);
                mReactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("onRecogResultCallback", params);
            }
        }
    }
}
