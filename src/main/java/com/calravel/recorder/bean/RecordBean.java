package com.calravel.recorder.bean;

import java.io.Serializable;

/**
 * One row of the "record" table: a screen recording, or an output of the editor (isOver 100).
 * Times and the duration are kept as decimal strings of milliseconds.
 */
public class RecordBean implements Serializable {
    public long id;
    public String title;
    public String path;
    /**
     * Ratio name of the recording, e.g. RATION_720.
     */
    public String type;
    public String recordTime;
    public String updateTime;
    public String duration;
    /**
     * 0 while recording, 1 once the file is finished, 100 for editor outputs.
     */
    public int isOver;
    public int width;
    public int height;
    /**
     * Bit-rate in b/s.
     */
    public long bitras;
}
