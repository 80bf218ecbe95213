/*
 * Stand-in for the speech SDK (a microphone and a cloud recogniser, not served by any registry
 * here). No microphone or server is here, so the recogniser hears text: the file that system
 * property "asr.speech" names holds one utterance a line. On "asr.start" it sends "asr.ready", then
 * for each line "asr.begin", "asr.partial" with a final result of that line, "asr.end" and
 * "asr.finish" (error 0); with no file or no line, "asr.finish" carries error 6 (no speech). On
 * "asr.stop" or "asr.cancel" it sends "asr.exit". Events go to the listeners registered at the time.
 */
package com.baidu.speech;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventManagerFactory {

    private static final int ERROR_NO_SPEECH = 6;

    public static EventManager create(Context context, String name) {
        return new TextRecognizer();
    }

    private static class TextRecognizer implements EventManager {
        private final List<EventListener> mListeners = new ArrayList<>();

        @Override
        public void registerListener(EventListener listener) {
            mListeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            mListeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            if ("asr.start".equals(name)) {
                recognize();
            } else if ("asr.stop".equals(name) || "asr.cancel".equals(name)) {
                emit("asr.exit", "{}");
            }
        }

        private void recognize() {
            emit("asr.ready", "{}");
            List<String> lines = new ArrayList<>();
            for (String line : heard()) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
            try {
                for (String line : lines) {
                    emit("asr.begin", "{}");
                    emit("asr.partial", new JSONObject()
                            .put("results_recognition", new JSONArray().put(line))
                            .put("result_type", "final_result")
                            .put("error", 0).toString());
                    emit("asr.end", "{}");
                    emit("asr.finish", finish(0, "Speech Recognize success."));
                }
                if (lines.isEmpty()) {
                    emit("asr.finish", finish(ERROR_NO_SPEECH, "No speech."));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private List<String> heard() {
            String path = System.getProperty("asr.speech");
            try {
                return path == null ? Collections.<String>emptyList()
                        : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return Collections.emptyList();
            }
        }

        private static String finish(int error, String desc) throws JSONException {
            return new JSONObject().put("error", error).put("sub_error", 0).put("desc", desc).toString();
        }

        private void emit(String name, String params) {
            for (EventListener listener : new ArrayList<>(mListeners)) {
                listener.onEvent(name, params, null, 0, 0);
            }
        }
    }
}
