/*
 * Plain mutable holder of a timeline with its start time, duration and current time.
 */
package com.calravel.recorder.ui.cut;

import com.meicam.sdk.NvsTimeline;

import java.io.Serializable;

public class VideoTimeInfo implements Serializable {
    public NvsTimeline timeline;
    public long startTime;
    public long duration;
    public long currentTime;
}
