package com.meicam.sdk;

/** Stand-in for the editing engine (not the real library): a fraction such as a frame rate. */
public class NvsRational {
    public int num;
    public int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
