/*
 * Holds one clip's edit state as plain fields: source path, trim range and speed, photo display
 * mode and motion regions, brightness, saturation, contrast, vignette and sharpen values, volume
 * and mute, transform values and size. It also owns a TransitionInfo and a VideoClipFxInfo, and
 * may hold a PhotoCutClipInfo. The constructor runs iniInfo for the photo defaults, and clone
 * builds a new object and fills it through cloneFrom. cloneFrom copies strings and primitives
 * directly but gives this object its own RectF, TransitionInfo, VideoClipFxInfo and
 * PhotoCutClipInfo instances. The setters store what they are given as is.
 */
package com.nv.sdk.dataInfo;

import android.graphics.RectF;

/**
 * 片段信息：one clip of the project. Times in microseconds; a negative trim point is unset (the
 * start or the end of the file). The timeline's clip carries this very object, so edits are
 * copied into it (cloneFrom) rather than replacing it.
 */
public class ClipInfo {

    private String filePath;
    /**
     * A negative trimOut makes addVideoClip append the whole file, then move the in point only
     * when trimIn > 0. Otherwise it appends [max(0, trimIn), trimOut), so trimIn -1 with trimOut
     * 5000000 gives the first five seconds.
     */
    private long trimIn = -1;
    private long trimOut = -1;
    private float speed = 1;
    private long file_duration;
    private long duration;
    private boolean photo;
    private int imgDispalyMode;
    private boolean openPhotoMove;
    private RectF normalStartROI;
    private RectF normalEndROI;
    private boolean recFile;
    private int rotation;
    private boolean mute;
    private float brightnessVal;
    private float saturationVal;
    private float contrastVal;
    private float vignetteVal;
    private float sharpenVal;
    /**
     * Starts at 1, as do speed, scaleX and scaleY; every other numeric field starts at 0 unless
     * iniInfo or the trim defaults say otherwise.
     */
    private float volume = 1;
    private int rotateAngle;
    private float scaleX = 1;
    private float scaleY = 1;
    private float pan;
    private float scan;
    /**
     * These start at 0, not the -1 that trimIn and trimOut use for an unset point.
     */
    private long m_original_trimIn;
    private long m_original_trimOut;
    private int recallIndex;
    private int width;
    private int height;
    private int clipInfoType;
    private float transx;
    private float transy;
    /**
     * Created here and replaced by a fresh instance in cloneFrom. cloneFrom reads it from other
     * without a null check, so it must be non-null on any ClipInfo that gets copied.
     */
    private TransitionInfo transitionInfo = new TransitionInfo();
    /**
     * Same rule as transitionInfo: owned, rebuilt by cloneFrom, and needed non-null on any
     * ClipInfo that is copied.
     */
    private VideoClipFxInfo videoClipFxInfo = new VideoClipFxInfo();
    /**
     * Null until set; cloneFrom gives the copy other's clone of it, or null.
     */
    private PhotoCutClipInfo photoCutClipInfo;

    public ClipInfo() {
        // Runs before any setter can be called, so the photo defaults are in place even on a clip
        // that is not a photo.
        iniInfo();
    }

    /**
     * Defaults of a picked clip: a photo shows the whole image (2002), its motion regions cover the
     * whole frame (-1..1, y up).
     */
    protected void iniInfo() {
        imgDispalyMode = 2002;
        // RectF(left, top, right, bottom) puts top 1 above bottom -1, so for this region width()
        // is 2 but height() is -2.
        normalStartROI = new RectF(-1, 1, 1, -1);
        normalEndROI = new RectF(-1, 1, 1, -1);
    }

    /** An independent copy. */
    @Override
    public ClipInfo clone() {
        // new ClipInfo() fixes the copy's class to ClipInfo, and cloneFrom carries over only the
        // fields declared here.
        ClipInfo clipInfo = new ClipInfo();
        // The regions iniInfo just made are replaced by copies of this object's regions, or by
        // null where this object's are null.
        clipInfo.cloneFrom(this);
        return clipInfo;
    }

    /** Copies every value of other into this object. */
    public void cloneFrom(ClipInfo other) {
        // other must be non-null. Nested objects are rebuilt or cloned below, so afterwards this
        // object shares none of other's mutable parts.
        filePath = other.filePath;
        trimIn = other.trimIn;
        trimOut = other.trimOut;
        speed = other.speed;
        file_duration = other.file_duration;
        duration = other.duration;
        photo = other.photo;
        imgDispalyMode = other.imgDispalyMode;
        openPhotoMove = other.openPhotoMove;
        // A fresh RectF for each region, so editing other's rect through getNormalStartROI later
        // does not move this clip's region.
        normalStartROI = other.normalStartROI == null ? null : new RectF(other.normalStartROI);
        normalEndROI = other.normalEndROI == null ? null : new RectF(other.normalEndROI);
        recFile = other.recFile;
        rotation = other.rotation;
        mute = other.mute;
        brightnessVal = other.brightnessVal;
        saturationVal = other.saturationVal;
        contrastVal = other.contrastVal;
        vignetteVal = other.vignetteVal;
        sharpenVal = other.sharpenVal;
        volume = other.volume;
        rotateAngle = other.rotateAngle;
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        pan = other.pan;
        scan = other.scan;
        m_original_trimIn = other.m_original_trimIn;
        m_original_trimOut = other.m_original_trimOut;
        recallIndex = other.recallIndex;
        width = other.width;
        height = other.height;
        clipInfoType = other.clipInfoType;
        transx = other.transx;
        transy = other.transy;
        // Both TransitionInfo fields are copied here, and all six VideoClipFxInfo fields below.
        transitionInfo = new TransitionInfo();
        transitionInfo.setTransitionId(other.transitionInfo.getTransitionId());
        transitionInfo.setTransitionMode(other.transitionInfo.getTransitionMode());
        videoClipFxInfo = new VideoClipFxInfo();
        videoClipFxInfo.setFxId(other.videoClipFxInfo.getFxId());
        videoClipFxInfo.setFxIntensity(other.videoClipFxInfo.getFxIntensity());
        videoClipFxInfo.setFxMode(other.videoClipFxInfo.getFxMode());
        videoClipFxInfo.setGrayScale(other.videoClipFxInfo.getGrayScale());
        videoClipFxInfo.setIsCartoon(other.videoClipFxInfo.getIsCartoon());
        videoClipFxInfo.setStrokenOnly(other.videoClipFxInfo.getStrokenOnly());
        photoCutClipInfo = other.photoCutClipInfo == null ? null : other.photoCutClipInfo.clone();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTrimIn() {
        return trimIn;
    }

    /**
     * No check is made: any value is stored, including the negative values that mean unset.
     */
    public void changeTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void changeTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getFile_duration() {
        return file_duration;
    }

    public void setFile_duration(long file_duration) {
        this.file_duration = file_duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isPhoto() {
        return photo;
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    /** 2001: motion between two regions, 2002: the whole image. */
    public int getImgDispalyMode() {
        return imgDispalyMode;
    }

    public void setImgDispalyMode(int imgDispalyMode) {
        this.imgDispalyMode = imgDispalyMode;
    }

    public boolean isOpenPhotoMove() {
        return openPhotoMove;
    }

    public void setOpenPhotoMove(boolean openPhotoMove) {
        this.openPhotoMove = openPhotoMove;
    }

    /**
     * Returns the live rect: changing it changes this clip's region without a setter call.
     */
    public RectF getNormalStartROI() {
        return normalStartROI;
    }

    /**
     * Stores the caller's rect itself, not a copy; a null region stays null through cloneFrom.
     */
    public void setNormalStartROI(RectF normalStartROI) {
        this.normalStartROI = normalStartROI;
    }

    public RectF getNormalEndROI() {
        return normalEndROI;
    }

    public void setNormalEndROI(RectF normalEndROI) {
        this.normalEndROI = normalEndROI;
    }

    public boolean isRecFile() {
        return recFile;
    }

    public void setRecFile(boolean recFile) {
        this.recFile = recFile;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean getMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public float getBrightnessVal() {
        return brightnessVal;
    }

    public void setBrightnessVal(float brightnessVal) {
        this.brightnessVal = brightnessVal;
    }

    public float getSaturationVal() {
        return saturationVal;
    }

    public void setSaturationVal(float saturationVal) {
        this.saturationVal = saturationVal;
    }

    public float getContrastVal() {
        return contrastVal;
    }

    public void setContrastVal(float contrastVal) {
        this.contrastVal = contrastVal;
    }

    public float getVignetteVal() {
        return vignetteVal;
    }

    public void setVignetteVal(float vignetteVal) {
        this.vignetteVal = vignetteVal;
    }

    public float getSharpenVal() {
        return sharpenVal;
    }

    public void setSharpenVal(float sharpenVal) {
        this.sharpenVal = sharpenVal;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getPan() {
        return pan;
    }

    public void setPan(float pan) {
        this.pan = pan;
    }

    public float getScan() {
        return scan;
    }

    public void setScan(float scan) {
        this.scan = scan;
    }

    public long getM_original_trimIn() {
        return m_original_trimIn;
    }

    public void setM_original_trimIn(long m_original_trimIn) {
        this.m_original_trimIn = m_original_trimIn;
    }

    public long getM_original_trimOut() {
        return m_original_trimOut;
    }

    public void setM_original_trimOut(long m_original_trimOut) {
        this.m_original_trimOut = m_original_trimOut;
    }

    public int getRecallIndex() {
        return recallIndex;
    }

    public void setRecallIndex(int recallIndex) {
        this.recallIndex = recallIndex;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getClipInfoType() {
        return clipInfoType;
    }

    public void setClipInfoType(int clipInfoType) {
        this.clipInfoType = clipInfoType;
    }

    public float getTransx() {
        return transx;
    }

    public void setTransx(float transx) {
        this.transx = transx;
    }

    public float getTransy() {
        return transy;
    }

    public void setTransy(float transy) {
        this.transy = transy;
    }

    /**
     * The live, owned object: editing it edits this clip's transition directly.
     */
    public TransitionInfo getTransitionInfo() {
        return transitionInfo;
    }

    public void setTransitionInfo(TransitionInfo transitionInfo) {
        this.transitionInfo = transitionInfo;
    }

    public VideoClipFxInfo getVideoClipFxInfo() {
        return videoClipFxInfo;
    }

    public void setVideoClipFxInfo(VideoClipFxInfo videoClipFxInfo) {
        this.videoClipFxInfo = videoClipFxInfo;
    }

    /** The crop shown for this clip on the photo-cut track. */
    public void setPhotoCutClipInfo(PhotoCutClipInfo photoCutClipInfo) {
        this.photoCutClipInfo = photoCutClipInfo;
    }
}
