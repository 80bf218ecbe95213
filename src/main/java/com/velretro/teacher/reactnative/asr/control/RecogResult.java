/*
 * Wraps one recogniser JSON message in typed accessors. parseJson never throws: it keeps the raw
 * string, and on malformed JSON it leaves every field that wasn't read at its default. The
 * is*Result checks compare the result type against fixed strings.
 */
package com.velretro.teacher.reactnative.asr.control;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One result of the SDK, parsed from its JSON: "results_recognition" (the texts), "result_type"
 * ("partial_result", "final_result" or "nlu_result"), "error" (0 for none), "sub_error" and "desc".
 */
public class RecogResult {
    /**
     * Zero means no error, and it is also the value used when the key is missing.
     */
    private static final int ERROR_NONE = 0;

    private String mOrigalJson;
    /**
     * Starts as an empty array and is only ever replaced by another array, so
     * getResultsRecognition never returns null.
     */
    private String[] mResultsRecognition = new String[0];
    private String mResultType;
    private int mError = ERROR_NONE;
    private int mSubError = ERROR_NONE;
    private String mDesc;

    public static RecogResult parseJson(String jsonStr) {
        RecogResult result = new RecogResult();
        result.mOrigalJson = jsonStr;
        try {
            JSONObject json = new JSONObject(jsonStr);
            result.mError = json.optInt("error", ERROR_NONE);
            result.mSubError = json.optInt("sub_error", ERROR_NONE);
            // optString gives "" for a missing key, so these fields are null only when the JSON
            // itself failed to parse.
            result.mDesc = json.optString("desc");
            result.mResultType = json.optString("result_type");
            JSONArray texts = json.optJSONArray("results_recognition");
            if (texts != null) {
                result.mResultsRecognition = new String[texts.length()];
                for (int i = 0; i < texts.length(); i++) {
                    result.mResultsRecognition[i] = texts.getString(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean hasError() {
        return mError != ERROR_NONE;
    }

    public boolean isFinalResult() {
        // Putting the constant first keeps this false, with no exception, when the type is null.
        return "final_result".equals(mResultType);
    }

    public boolean isPartialResult() {
        return "partial_result".equals(mResultType);
    }

    public boolean isNluResult() {
        return "nlu_result".equals(mResultType);
    }

    public String[] getResultsRecognition() {
        return mResultsRecognition;
    }

    public int getError() {
        return mError;
    }

    public int getSubError() {
        return mSubError;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getOrigalJson() {
        return mOrigalJson;
    }
}
