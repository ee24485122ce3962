/*
 * Thirteen distinct integer event codes, numbered consecutively from 1000 to 1012, so a receiver
 * can switch on each one without clashes.
 */
package com.calravel.recorder.m;

public class RecordEvent {
    public final static int RECORD_START = 1000;
    public final static int RECORD_TIMEER = 1001;
    public final static int RECORD_STOP = 1002;
    public final static int RECOD_STOP_IN = 1003;
    public final static int RECOD_TO_MAIN = 1004;
    public final static int RECOD_START_IN = 1005;

    public final static int RECOD_PICTURE_IN = 1006;
    public final static int RECOD_PICTURE = 1007;
    public final static int RECOD_PASE = 1008;
    public final static int RECOD_PASE_IN = 1009;
    public final static int RECOD_RESUME_IN = 1010;
    public final static int RECOD_RESUME = 1011;
    public final static int RECOD_EDIT_OVER = 1012;

}
