package com.calravel.recorder.bean;

import java.io.Serializable;

/**
 * One row of the "picture" table: a screenshot. updateTime holds epoch milliseconds as a string.
 */
public class PictureBean implements Serializable {
    public long id;
    public String title;
    public String path;
    public String updateTime;
}
