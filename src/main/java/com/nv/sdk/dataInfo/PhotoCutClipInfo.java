/*
 * A ClipInfo for a photo clip whose path lookup falls back to a bundled asset image. clone builds
 * a new PhotoCutClipInfo by copying each property through its setter. It also creates fresh
 * TransitionInfo and VideoClipFxInfo objects for the copy. iniInfo is overridden with an empty
 * body.
 */
package com.nv.sdk.dataInfo;

import android.text.TextUtils;

import java.io.File;

public class PhotoCutClipInfo extends ClipInfo {


    private static final String PHOTO_CUT_PATH = "assets:/custom.png";

    /**
     * Falls back to the bundled placeholder image when no path is set or the file is missing.
     */
    @Override
    public String getFilePath() {
        // Calls super.getFilePath rather than getFilePath so the check reads the stored path
        // instead of recursing into this override. For example, a stored path of "" returns the
        // placeholder, and so does a stored path whose file has since been deleted.
        if (TextUtils.isEmpty(super.getFilePath())) {
            return PHOTO_CUT_PATH;
        } else {
            File file = new File(super.getFilePath());
            if (!file.exists()) {
                return PHOTO_CUT_PATH;
            } else {
                return super.getFilePath();
            }
        }

    }

    @Override
    public PhotoCutClipInfo clone() {
        PhotoCutClipInfo clipInfo = new PhotoCutClipInfo();
        clipInfo.setRecFile(isRecFile());
        clipInfo.setRotation(getRotation());
        // getFilePath here is this override, so a blank or missing source path is stored in the
        // clone as the placeholder asset path, not as the original value.
        clipInfo.setFilePath(getFilePath());
        clipInfo.setMute(getMute());
        clipInfo.setSpeed(getSpeed());
        clipInfo.changeTrimIn(getTrimIn());
        clipInfo.changeTrimOut(getTrimOut());
        clipInfo.setBrightnessVal(getBrightnessVal());
        clipInfo.setSaturationVal(getSaturationVal());
        clipInfo.setContrastVal(getContrastVal());
        clipInfo.setVignetteVal(getVignetteVal());
        clipInfo.setSharpenVal(getSharpenVal());
        clipInfo.setVolume(getVolume());
        clipInfo.setRotateAngle(getRotateAngle());
        clipInfo.setScaleX(getScaleX());
        clipInfo.setScaleY(getScaleY());
        clipInfo.setImgDispalyMode(getImgDispalyMode());
        clipInfo.setOpenPhotoMove(isOpenPhotoMove());
        clipInfo.setNormalStartROI(getNormalStartROI());
        clipInfo.setNormalEndROI(getNormalEndROI());
        clipInfo.setPan(getPan());
        clipInfo.setScan(getScan());
        clipInfo.setFile_duration(getFile_duration());
        clipInfo.setM_original_trimIn(getM_original_trimIn());
        clipInfo.setM_original_trimOut(getM_original_trimOut());
        clipInfo.setRecallIndex(getRecallIndex());
        clipInfo.setWidth(getWidth());
        clipInfo.setHeight(getHeight());
        clipInfo.setPhoto(isPhoto());
        clipInfo.setClipInfoType(getClipInfoType());
        clipInfo.setTransx(getTransx());
        clipInfo.setTransy(getTransy());
        // The copy gets its own TransitionInfo, so later edits to it do not reach this clip; only
        // the id and mode are carried over. getTransitionInfo must not return null here.
        TransitionInfo transitionInfo = new TransitionInfo();
        transitionInfo.setTransitionId(getTransitionInfo().getTransitionId());
        transitionInfo.setTransitionMode(getTransitionInfo().getTransitionMode());
        clipInfo.setTransitionInfo(transitionInfo);

        // The effect settings likewise go into a new VideoClipFxInfo, copying six properties.
        // getVideoClipFxInfo must return a non-null value.
        VideoClipFxInfo videoFxInfo = new VideoClipFxInfo();
        videoFxInfo.setFxId(getVideoClipFxInfo().getFxId());
        videoFxInfo.setFxIntensity(getVideoClipFxInfo().getFxIntensity());
        videoFxInfo.setFxMode(getVideoClipFxInfo().getFxMode());
        videoFxInfo.setGrayScale(getVideoClipFxInfo().getGrayScale());
        videoFxInfo.setIsCartoon(getVideoClipFxInfo().getIsCartoon());
        videoFxInfo.setStrokenOnly(getVideoClipFxInfo().getStrokenOnly());
        clipInfo.setVideoClipFxInfo(videoFxInfo);
        return clipInfo;
    }

    /**
     * Empty override, so this subclass adds no initialisation of its own through this hook.
     */
    @Override
    protected void iniInfo() {
    }
}
