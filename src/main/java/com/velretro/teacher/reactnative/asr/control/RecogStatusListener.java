/*
 * Receives recognizer callbacks and logs each one at error level under the "tbp" tag. Only
 * onAsrFinalResult does more: it passes the result's original JSON to the module's RecogBridge,
 * which emits it to JS. Every other event, errors included, is only logged, so JS never hears of
 * it.
 */
package com.velretro.teacher.reactnative.asr.control;

import android.util.Log;

import com.velretro.teacher.reactnative.asr.ASRModule;

public class RecogStatusListener implements IRecogListener {

    /**
     * Bridge from the ASRModule.start call that created this listener; there is one listener per
     * recognizer.
     */
    private ASRModule.RecogBridge mBridge;

    public RecogStatusListener(ASRModule.RecogBridge bridge) {
        mBridge = bridge;
    }

    /**
     * 引擎就绪，可以开始说话
     */
    @Override
    public void onAsrReady() {
        Log.e("tbp", "===000: 引擎准备就绪，可以开始说话了");
    }

    /**
     * 引擎开始识别
     */
    @Override
    public void onAsrBegin() {
        Log.e("tbp", "===111: 已检测到用户说话了");
    }

    /**
     * 引擎识别结束，此时并没有给出识别结果
     */
    @Override
    public void onAsrEnd() {
        Log.e("tbp", "===222: 已检测到用户说话已经结束");
    }

    /**
     * 引擎处理中，此时给出临时识别结果
     */
    @Override
    public void onAsrPartialResult(String[] results, RecogResult recogResult) {
        // Reads results[0], so the array must hold at least one entry.
        Log.e("tbp", "===333: 临时识别结果: " + results[0] + " ,原始json: " + recogResult.getOrigalJson());
    }

    /**
     * 最终识别结果
     */
    @Override
    public void onAsrFinalResult(String[] results, RecogResult recogResult) {
        // JS receives the whole original JSON rather than just results[0], and the emit runs
        // before the log line.
        mBridge.onRecogResultCallback(recogResult.getOrigalJson());
        Log.e("tbp", "===444: 最终识别结果: " + results[0] + " ,原始json: " + recogResult.getOrigalJson());
    }


    /**
     * 语义识别结果。识别结束后，设置了nlu，才会出现
     */
    @Override
    public void onAsrOnlineNluResult(String nluResult) {
        // Empty NLU strings are not logged.
        if (!nluResult.isEmpty()) {
            Log.e("tbp", "===555: 原始语义识别结果: " + nluResult);
        }
    }

    /**
     * 引擎识别一段话完毕。长语音模式下，给出识别结果，并继续识别下段话
     */
    @Override
    public void onAsrFinish(RecogResult recogResult) {
        Log.e("tbp", "===666: 识别一段话结束, 长语音会继续识别下段话");
    }

    /**
     * 识别错误
     */
    @Override
    public void onAsrFinishError(int errorCode, int subErrorCode, String errorMessage, String descMessage,
                                 RecogResult recogResult) {
        Log.e("tbp", "===777: 识别错误: " + errorMessage);
    }

    /**
     * 长语音识别结束
     */
    @Override
    public void onAsrLongFinish() {
        Log.e("tbp", "===888: 长语音识别结束");
    }

    /**
     * 引擎发来音量变化
     */
    @Override
    public void onAsrVolume(int volumePercent, int volume) {
        Log.e("tbp", "===999: 音量百分比: " + volumePercent + ", 音量: " + volume);
    }

    @Override
    public void onAsrAudio(byte[] data, int offset, int length) {
        // When the slice does not cover the whole array, exactly length bytes from offset are
        // copied, so data.length equals length. For offset 4 and length 100 in a 200-byte buffer,
        // the log shows 100.
        if (offset != 0 || data.length != length) {
            // 复制出长度为length的数据
            byte[] newData = new byte[length];
            System.arraycopy(data, offset, newData, 0, length);
            data = newData;
        }
        Log.e("tbp", "===aaa: 音频数据回调, length:" + data.length);
    }

    /**
     * 引擎空闲
     */
    @Override
    public void onAsrExit() {
        Log.e("tbp", "===bbb: 识别引擎结束并空闲中");
    }

    /**
     * 离线内容已经加载成功
     */
    @Override
    public void onOfflineLoaded() {
        Log.e("tbp", "===ccc: 离线资源加载成功");
    }

    /**
     * 离线内容已经卸载
     */
    @Override
    public void onOfflineUnLoaded() {
        Log.e("tbp", "===ddd: 离线资源卸载成功");
    }
}
