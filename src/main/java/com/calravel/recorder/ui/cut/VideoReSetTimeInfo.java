/*
 * Plain mutable holder grouping a timeline with start time, duration, seek display mode and a stop
 * flag.
 */
package com.calravel.recorder.ui.cut;

import com.meicam.sdk.NvsTimeline;

import java.io.Serializable;

public class VideoReSetTimeInfo implements Serializable {
    public NvsTimeline timeline;
    public long startTime;
    public long duration;
    public int seekShowMode;
    public boolean isStop;
}
