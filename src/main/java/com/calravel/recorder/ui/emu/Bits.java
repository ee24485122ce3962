package com.calravel.recorder.ui.emu;

/**
 * Description: rec bit-rate rate
 */
public enum Bits {

    /**
     * Ordinals follow declaration order, from B_1_2 at 0 to BZD at 7.
     */
    B_1_2,
    B2,
    B5,
    B10,
    B16,
    B20,
    B25,
    BZD
}
