/*
 * The callbacks a speech-recognition event source calls. Each result callback gets both the
 * extracted text array and the parsed RecogResult, so an implementer can also reach the error
 * codes and the original JSON.
 */
package com.velretro.teacher.reactnative.asr.control;

/**
 * The recogniser's events, as RecogEventAdapter turns the SDK's named events into calls.
 */
public interface IRecogListener {

    void onAsrReady();

    void onAsrBegin();

    void onAsrEnd();

    /**
     * The results array holds the candidate texts; recogResult is the same event in parsed form.
     */
    void onAsrPartialResult(String[] results, RecogResult recogResult);

    void onAsrFinalResult(String[] results, RecogResult recogResult);

    void onAsrOnlineNluResult(String nluResult);

    void onAsrFinish(RecogResult recogResult);

    void onAsrFinishError(int errorCode, int subErrorCode, String errorMessage, String descMessage,
                          RecogResult recogResult);

    void onAsrLongFinish();

    void onAsrVolume(int volumePercent, int volume);

    void onAsrAudio(byte[] data, int offset, int length);

    void onAsrExit();

    void onOfflineLoaded();

    void onOfflineUnLoaded();
}
