package com.calravel.recorder.ui.emu;

/**
 * Holds only nested option enums; the class itself keeps no state.
 */
public class Anchor {

    /**
     * 前置 后置摄像头
     */
    public enum Camera {
        PREPOSE,//前置
        POSTPOSITION //后置
    }

    /**
     * 形状
     */
    public enum Shape {
        RECTANGLE,//矩形
        CIRCLE,//圆形
    }

    /**
     * 尺寸
     */
    public enum Size {
        S43,
        S34,
        S11,
    }

    /**
     * 大小
     */
    public enum BigSmall {
        SMALL,
        CENTER,
        BIG,
    }
}
