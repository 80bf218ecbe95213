/*
 * Adapter for screen-recording state callbacks: four callbacks get empty bodies, so abstract
 * subclasses override only the events they need.
 */
package com.velretro.teacher.listeners;

import com.qiniu.pili.droid.shortvideo.PLScreenRecordStateListener;

public abstract class ScreenRecordStateListener implements PLScreenRecordStateListener{
    @Override
    public void onReady() {

    }

    @Override
    public void onError(int code) {

    }

    @Override
    public void onRecordStarted() {

    }

    @Override
    public void onRecordStopped() {

    }
}
