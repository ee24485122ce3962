/*
 * Holds a recorded clip's file, trim range, lengths, speed, rotation and conversion result. It has
 * only getters and setters, so nothing here keeps durationBySpeed in step with duration and speed,
 * or the trim points with duration. Any caller that changes one of these must update the related
 * values itself.
 */
package com.nv.sdk.clip;

/**
 * A recorded clip handed to ConvertFile for conversion. Times in microseconds.
 */
public class RecordClip {

    private String filePath;
    private long trimIn;
    private long trimOut;
    private long duration;
    private long durationBySpeed;
    /**
     * Speed defaults to 1, which means normal playback; all the other numbers default to 0.
     */
    private float speed = 1;
    private int rotateAngle;
    /**
     * Stored exactly as given; nothing here reads it to change any other value.
     */
    private boolean captureVideo;
    private boolean isConvertSuccess;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public void setTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void setTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDurationBySpeed() {
        return durationBySpeed;
    }

    public void setDurationBySpeed(long durationBySpeed) {
        this.durationBySpeed = durationBySpeed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public boolean isCaptureVideo() {
        return captureVideo;
    }

    public void setCaptureVideo(boolean captureVideo) {
        this.captureVideo = captureVideo;
    }

    public void setIsConvertSuccess(boolean isConvertSuccess) {
        this.isConvertSuccess = isConvertSuccess;
    }
}
