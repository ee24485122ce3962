/*
 * Holds the data for one recorded audio clip: id, file path, in and out points, trim range, effect
 * id, volume, duration and two flags. clone, cloneToInfo and equals all handle the same eleven
 * fields, so a copy made either way compares equal to its source. clear resets only part of that
 * state.
 */
package com.nv.sdk.dataInfo;

import android.text.TextUtils;

import com.syrifen.liblibrary.utils.media.BaseInfo;

import java.io.Serializable;

/**
 * 录音素材Info
 */
public class RecordAudioInfo extends BaseInfo implements Serializable {

    private long id;
    private String path;
    private long inPoint;
    private long outPoint;
    private long trimIn;
    private long trimOut;
    private boolean isNewRecord;
    private String fxID;
    private float volume;
    private long duration;

    private boolean isVipRecod;

    /**
     * Leaves Java defaults: id 0, a null path and effect id, and volume 0.0f. These differ from
     * the values clear sets.
     */
    public RecordAudioInfo() {

    }


    /**
     * Resets id and both points to -1, the path to empty, the effect id to "None" and the volume
     * to 1.0f. trimOut, duration and both flags keep their old values, so two cleared objects can
     * still be unequal.
     */
    public void clear() {
        this.id = -1;
        this.path = "";
        this.inPoint = -1;
        this.outPoint = -1;
        this.trimIn = 0;
        this.fxID = "None";
        this.volume = 1.0f;
    }

    /**
     * Copies every field from info into this object; a null info leaves this object unchanged.
     */
    public void cloneToInfo(RecordAudioInfo info) {
        if (null == info) {
            return;
        }
        setId(info.getId());
        setPath(info.getPath());
        setInPoint(info.getInPoint());
        setOutPoint(info.getOutPoint());
        setTrimIn(info.getTrimIn());
        setFxID(info.getFxID());
        setVolume(info.getVolume());
        setNewRecord(info.isNewRecord());
        setTrimOut(info.getTrimOut());
        setDuration(info.getDuration());
        setVipRecod(info.isVipRecod());
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, while subclass instances pass and are then compared field
        // by field.
        if (!(obj instanceof RecordAudioInfo)) {
            return false;
        }
        RecordAudioInfo audioInfo = (RecordAudioInfo) obj;
        // Strings are compared with TextUtils.equals, so two null paths or effect ids count as
        // equal. Volume uses exact float equality, so 0.5f and 0.50001f differ.
        return (audioInfo.getId() == getId() &&
                TextUtils.equals(audioInfo.getPath(), getPath()) &&
                audioInfo.getInPoint() == getInPoint() &&
                audioInfo.getOutPoint() == getOutPoint() &&
                audioInfo.getTrimIn() == getTrimIn() &&
                TextUtils.equals(audioInfo.getFxID(), (getFxID())) &&
                audioInfo.getVolume() == getVolume() &&
                audioInfo.getTrimOut() == getTrimOut() &&
                audioInfo.getDuration() == getDuration() &&
                audioInfo.isNewRecord() == isNewRecord() &&
                audioInfo.isVipRecod() == isVipRecod());
    }

    /**
     * 是否是新录制的
     */
    public boolean isNewRecord() {
        return isNewRecord;
    }

    @Override
    public long getTrimIn() {
        return trimIn;
    }


    @Override
    public long getInPoint() {
        return inPoint;
    }

    @Override
    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    @Override
    public long getOutPoint() {
        return outPoint;
    }

    @Override
    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    @Override
    public void setTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    @Override
    public long getTrimOut() {
        return trimOut;
    }


    @Override
    public void setTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String getFxID() {
        return fxID;
    }


    @Override
    public void setFxID(String fxID) {
        this.fxID = fxID;
    }


    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public long getId() {
        return id;
    }


    public void setId(long id) {
        this.id = id;
    }


    @Override
    public String getPath() {
        return path;
    }


    @Override
    public void setPath(String path) {
        this.path = path;
    }


    public void setNewRecord(boolean newRecord) {
        isNewRecord = newRecord;
    }

    public boolean isVipRecod() {
        return isVipRecod;
    }

    public void setVipRecod(boolean vipRecod) {
        isVipRecod = vipRecod;
    }

    /**
     * Builds the copy from a fresh instance through setters rather than super.clone, setting the
     * same eleven fields that equals checks.
     */
    @Override
    public RecordAudioInfo clone() {
        RecordAudioInfo recordAudioInfo = new RecordAudioInfo();
        recordAudioInfo.setId(getId());
        recordAudioInfo.setPath(getPath());
        recordAudioInfo.setInPoint(getInPoint());
        recordAudioInfo.setOutPoint(getOutPoint());
        recordAudioInfo.setTrimIn(getTrimIn());
        recordAudioInfo.setFxID(getFxID());
        recordAudioInfo.setVolume(getVolume());
        recordAudioInfo.setNewRecord(isNewRecord());
        recordAudioInfo.setTrimOut(getTrimOut());
        recordAudioInfo.setDuration(getDuration());
        recordAudioInfo.setVipRecod(isVipRecod());
        return recordAudioInfo;
    }
}
