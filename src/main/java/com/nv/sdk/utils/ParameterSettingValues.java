package com.nv.sdk.utils;

/**
 * 参数设置：the bitrate of the next compile and the project's default size (ratio code 100).
 */
public class ParameterSettingValues {

    private static final ParameterSettingValues instance = new ParameterSettingValues();

    /** Mbit/s; 0 leaves the engine's own choice. */
    private double compileBitrate;
    private int defultWidth;
    private int defultHeight;

    public static ParameterSettingValues instance() {
        return instance;
    }

    public double getCompileBitrate() {
        return compileBitrate;
    }

    public void setCompileBitrate(double compileBitrate) {
        this.compileBitrate = compileBitrate;
    }

    /** 0 when unset. */
    public int getDefultWidth() {
        return defultWidth;
    }

    public void setDefultWidth(int defultWidth) {
        this.defultWidth = defultWidth;
    }

    public int getDefultHeight() {
        return defultHeight;
    }

    public void setDefultHeight(int defultHeight) {
        this.defultHeight = defultHeight;
    }
}
