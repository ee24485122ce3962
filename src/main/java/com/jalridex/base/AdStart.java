package com.jalridex.base;

/**
 * Which ad provider runs: only CSJ, only GDT, or one first with the other as fallback.
 */
public enum AdStart {
    ONEY_CSJ, ONEY_GDT, MIX_START_CSJ, MIX_START_GDT
}
