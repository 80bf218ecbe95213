/*
 * Wraps the speech SDK's "asr" EventManager. The constructor creates the manager and registers the
 * listener, start, stop and cancel send commands to it, and release cancels, unregisters and drops
 * it. After release every method does nothing, so a new instance is needed to recognize again.
 */
package com.velretro.teacher.reactnative.asr.control;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import java.util.Map;

import org.json.JSONObject;

public class ASRRecognizer {

    private EventManager mAsr;
    private EventListener mEventListener;

    public ASRRecognizer(Context context, IRecogListener recogListener) {
        // The IRecogListener is wrapped in RecogEventAdapter, which turns raw named events into
        // typed callbacks.
        this(context, new RecogEventAdapter(recogListener));
    }

    public ASRRecognizer(Context context, EventListener eventListener) {
        if (null != mAsr) {
            release();
        }
        mEventListener = eventListener;
        mAsr = EventManagerFactory.create(context, "asr");
        mAsr.registerListener(mEventListener);
    }

    public void start(Map<String, Object> params) {
        if (null != mAsr && null != params) {
            // Each map entry becomes a JSON field; with null params no command is sent.
            String json = new JSONObject(params).toString();
            mAsr.send("asr.start", json, null, 0, 0);
        }
    }

    public void stop() {
        if (null != mAsr) {
            mAsr.send("asr.stop", "{}", null, 0, 0);
        }
    }

    public void cancel() {
        if (null != mAsr) {
            mAsr.send("asr.cancel", "{}", null, 0, 0);
        }
    }


    public void release() {
        if (null != mAsr) {
            cancel();
            mAsr.unregisterListener(mEventListener);
            mAsr = null;
        }
    }
}
