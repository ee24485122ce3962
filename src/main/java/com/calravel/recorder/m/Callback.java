/*
 * Listener for recording events; ScreenRecorder posts onStop to it with any error, the RecordBean
 * and the RecordState.
 */
package com.calravel.recorder.m;

import com.calravel.recorder.bean.RecordBean;
import com.calravel.recorder.ui.emu.RecordState;

/**
 * 录屏的callback
 */
public interface Callback{
    void onStart();
    void onRecording(long millsInFuture);
    void onStop(Throwable error, RecordBean db, RecordState recordState);
    void onLenth4G();
}
