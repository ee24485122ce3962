package com.meicam.sdk;

/** Stand-in for the editing engine (not the real library): a video clip's pan and scan values. */
public class NvsPanAndScan {
    public float pan;
    public float scan;
}
