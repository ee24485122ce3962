package com.meicam.sdk;

/** Stand-in for the editing engine (not the real library): a video clip's pan and scan (the app reads no value of it). */
public class NvsPanAndScan {
}
