package com.calravel.recorder.ui.emu;

/**
 * Description: rec video ration
 */
public enum Ratio {
    /**
     * Ordinals follow declaration order: RATION_1080 is 0 and RATION_480 is 2.
     */
    RATION_1080,
    RATION_720,
    RATION_480
}
