package com.calravel.recorder.m.r2;

import com.calravel.recorder.m.Callback;
import com.calravel.recorder.ui.emu.RecordState;

/**
 * A screen recorder running on its own thread: started once with startRec(), ended with quit(),
 * after which it reports through Callback.onStop with the state set here.
 */
public interface ScreenRecoderIml2 {
    String getSavedDesPath();

    boolean isQuit();

    void quit();

    void setRecordState(RecordState state);

    void setScreenCallback(Callback callback);

    void setFrameRate(int fps);

    void startRec();
}
