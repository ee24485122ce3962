package com.meicam.sdk;

/** Stand-in for the editing engine (not the real library): a timeline's picture size in pixels. */
public class NvsVideoResolution {
    public int imageWidth;
    public int imageHeight;
    public NvsRational imagePAR;
}
