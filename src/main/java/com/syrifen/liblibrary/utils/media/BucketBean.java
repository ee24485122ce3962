/*
 * Holds one media bucket: its path, cover, name, count, size and the MediaData items it contains.
 * Equality and hashing depend on the name alone.
 */
package com.syrifen.liblibrary.utils.media;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BucketBean {
    private String path;
    private String cover;
    private int count;
    private String name;
    private int size;
    private List<MediaData> mediaList;

    public void setMediaList(List<MediaData> mediaList) {
        this.mediaList = mediaList;
    }

    public String getPath() {
        return path;
    }

    /**
     * Never returns null; an unset cover reads as an empty string.
     */
    public String getCover() {
        return cover != null ? cover : "";
    }

    public int getCount() {
        return count;
    }

    /**
     * Creates and keeps an empty list on the first call, so items added to the returned list stay
     * in the bucket.
     */
    public List<MediaData> getMediaList() {
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        return mediaList;
    }

    @Override
    public boolean equals(Object obj) {
        // Buckets with the same name are equal whatever their path, cover or contents, and two
        // unnamed buckets are equal too; hashCode hashes the same name, so hash collections agree.
        if (obj != null && obj instanceof BucketBean) {
            return TextUtils.equals(((BucketBean) obj).getName(), getName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getName() != null ? getName().hashCode() : 0;
    }

    public int getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
