/*
 * Converts the engine's raw named events into IRecogListener calls. onEvent matches the event
 * name. For "asr.partial" and "asr.finish" the params JSON is parsed into a RecogResult and routed
 * by its kind or error state. "asr.volume" is parsed here into two ints, and "asr.audio" bytes are
 * passed on as given. Names that neither chain matches are ignored.
 */
package com.velretro.teacher.reactnative.asr.control;

import com.baidu.speech.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RecogEventAdapter implements EventListener {
    private IRecogListener mListener;

    public RecogEventAdapter(IRecogListener listener) {
        mListener = listener;
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Load and unload events have their own if chain, so after one of them fires the name is
        // still tested against the chain below, which matches nothing.
        if (name.equals("asr.loaded")) {
            mListener.onOfflineLoaded();
        } else if (name.equals("asr.unloaded")) {
            mListener.onOfflineUnLoaded();
        }
        if (name.equals("asr.ready")) {
            // 引擎就绪，可以说话，一般在收到此事件后通过UI通知用户可以说话了
            mListener.onAsrReady();

        } else if (name.equals("asr.begin")) {
            // 检测到用户的已经开始说话
            mListener.onAsrBegin();

        } else if (name.equals("asr.end")) {
            // 检测到用户的已经停止说话
            mListener.onAsrEnd();

        } else if (name.equals("asr.partial")) {
            // 临时识别结果, 长语音模式需要从此消息中取出结果
            RecogResult recogResult = RecogResult.parseJson(params);
            String[] results = recogResult.getResultsRecognition();

            // The kinds are tested in order, final then partial then NLU, so only the first that
            // holds is reported, and a partial event matching none is dropped. NLU text comes from
            // the data bytes, not from params.
            if (recogResult.isFinalResult()) {
                mListener.onAsrFinalResult(results, recogResult);
            } else if (recogResult.isPartialResult()) {
                mListener.onAsrPartialResult(results, recogResult);
            } else if (recogResult.isNluResult()) {
                // 识别结束， NLU结果
                mListener.onAsrOnlineNluResult(new String(data, offset, length));

            }
        } else if (name.equals("asr.finish")) {
            // 识别结束， 最终结果或者按说话结束）
            RecogResult recogResult = RecogResult.parseJson(params);
            // On error the listener gets both codes, a fixed message from recogError and the
            // result's own description.
            if (recogResult.hasError()) {
                int errorCode = recogResult.getError();
                int subErrorCode = recogResult.getSubError();
                mListener.onAsrFinishError(errorCode, subErrorCode, recogError(errorCode),
                        recogResult.getDesc(), recogResult);
            } else {
                mListener.onAsrFinish(recogResult);
            }
        } else if (name.equals("asr.long-speech.finish")) {
            // 长语音
            mListener.onAsrLongFinish();
        } else if (name.equals("asr.exit")) {
            // 识别引擎结束并空闲中
            mListener.onAsrExit();
        } else if (name.equals("asr.volume")) {
            // 音量百分比反馈, 可用于播放音量变化展示
            Volume vol = parseVolumeJson(params);
            // If parsing failed, one or both values are -1.
            mListener.onAsrVolume(vol.volumePercent, vol.volume);
        } else if (name.equals("asr.audio")) {
            mListener.onAsrAudio(data, offset, length);

        }
    }

    /**
     * 识别错误结果转化为string
     *
     * @param error 错误码
     */
    private String recogError(int error) {
        // Codes 1 to 9 map to fixed messages; any other code, such as 12, gives the unknown-error
        // text followed by 12.
        String errorResult;
        switch (error) {
            case 1:
                errorResult = "连接超时";
                break;
            case 2:
                errorResult = "网络问题";
                break;
            case 3:
                errorResult = "音频问题";
                break;
            case 4:
                errorResult = "服务端错误";
                break;
            case 5:
                errorResult = "其它客户端错误";
                break;
            case 6:
                errorResult = "没有语音输入";
                break;
            case 7:
                errorResult = "没有匹配的识别结果";
                break;
            case 8:
                errorResult = "引擎忙";
                break;
            case 9:
                errorResult = "权限不足";
                break;
            default:
                errorResult = "未知错误:" + error;
        }
        return errorResult;
    }

    /**
     * 解析音量json字符串
     *
     * @param jsonStr 音量json字符串
     */
    private Volume parseVolumeJson(String jsonStr) {
        Volume vol = new Volume();
        try {
            // A parse or missing-key failure is printed and the remaining reads are skipped, so a
            // field read before the failure keeps its value and the rest stay -1.
            JSONObject json = new JSONObject(jsonStr);
            vol.volumePercent = json.getInt("volume-percent");
            vol.volume = json.getInt("volume");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vol;
    }

    private class Volume {
        /**
         * -1 marks a value that was not read.
         */
        private int volumePercent = -1;
        private int volume = -1;
    }
}
