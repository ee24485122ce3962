package com.meicam.sdk;

/** Stand-in for the editing engine (not the real library): a width and height in pixels. */
public class NvsSize {
    public int width;
    public int height;

    public NvsSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
