/*
 * Plain holder for one MediaStore row, filled in one go by the full constructor in
 * MediaUtils.query; only some fields have getters or setters. It implements Serializable, so every
 * field must stay serializable.
 */
package com.syrifen.liblibrary.utils.media;

import java.io.Serializable;

/**
 * One local video (type 2) or image (type 3): path, duration in ms, size, name and frame size.
 */
public class MediaData implements Serializable {

    /**
     * The MediaStore _ID of the row.
     */
    private int id;
    private int type;
    private String path;
    /**
     * The query puts the file path itself here.
     */
    private String thumbPath;
    private long duration;
    /**
     * Taken from DATE_ADDED, which the MediaStore keeps in seconds.
     */
    private long dateAdded;
    private String displayName;
    /**
     * False for every item built by the query.
     */
    private boolean selected;
    private long size;
    /**
     * Width and height come from the MediaStore columns; the setters can overwrite them.
     */
    private int width;
    private int height;
    /**
     * Set false when its thumbnail cannot be loaded; such items cannot be picked.
     */
    private boolean loadSuccess = true;

    /**
     * Leaves every field at zero or null except loadSuccess, which stays true.
     */
    public MediaData() {
    }

    public MediaData(int id, int type, String path, String thumbPath, long duration, long dateAdded,
                     String displayName, boolean selected, long size, int width, int height) {
        this.id = id;
        this.type = type;
        this.path = path;
        this.thumbPath = thumbPath;
        this.duration = duration;
        this.dateAdded = dateAdded;
        this.displayName = displayName;
        this.selected = selected;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getSize() {
        return size;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }
}
