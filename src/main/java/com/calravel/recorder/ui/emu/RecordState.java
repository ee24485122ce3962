/*
 * Recording states the UI tracks: start, stop and two pause variants.
 */
package com.calravel.recorder.ui.emu;

/**
 * Description: 状态：开始、停止、暂停
 */
public enum RecordState {
    START,
    STOP,
    PASE,
    PASE_4G

}
