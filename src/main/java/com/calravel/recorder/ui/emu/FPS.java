package com.calravel.recorder.ui.emu;

/**
 * Description: rec fps rate
 */
public enum FPS {
    /**
     * Ordinals follow declaration order: FPS60 is 0 and FPS_DEFULT is 3.
     */
    FPS60,
    FPS30,
    FPS15,
    FPS_DEFULT
}
