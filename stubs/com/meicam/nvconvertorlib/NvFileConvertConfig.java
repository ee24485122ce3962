package com.meicam.nvconvertorlib;

/** Stand-in for the editing engine's file convertor (not the real library): conversion settings. */
public class NvFileConvertConfig {
    public int videoResolution;
    public float convertStart;
    public float convertEnd;
    public int gopsize;
}
