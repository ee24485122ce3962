/*
 * Small stateless helpers for the editing engine. They turn a ratio code into an output
 * resolution, read a media file's rotation, and copy a timeline caption's state into a
 * CaptionInfo.
 */
package com.nv.sdk.utils;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoResolution;
import com.nv.sdk.dataInfo.CaptionInfo;

public class Util {

    /**
     * The picture size for a ratio code (TimelineData.getMakeRatio): 720 on the short side, or the
     * default width and height for code 100 (0×0 while unset).
     */
    public static NvsVideoResolution getVideoResolution(int ratio) {
        NvsVideoResolution resolution = new NvsVideoResolution();
        // Each case sets both sides. Any code not listed, including 1, falls to the 1280×720
        // default.
        switch (ratio) {
            case 2:
                resolution.imageWidth = 720;
                resolution.imageHeight = 720;
                break;
            case 4:
                resolution.imageWidth = 720;
                resolution.imageHeight = 1280;
                break;
            case 8:
                resolution.imageWidth = 720;
                resolution.imageHeight = 960;
                break;
            case 16:
                resolution.imageWidth = 960;
                resolution.imageHeight = 720;
                break;
            case 32:
                resolution.imageWidth = 720;
                resolution.imageHeight = 1080;
                break;
            // Width and height are read from ParameterSettingValues at call time, so a change
            // there applies to the next call.
            case 100:
                resolution.imageWidth = ParameterSettingValues.instance().getDefultWidth();
                resolution.imageHeight = ParameterSettingValues.instance().getDefultHeight();
                break;
            default:
                resolution.imageWidth = 1280;
                resolution.imageHeight = 720;
                break;
        }
        return resolution;
    }

    /**
     * Returns the same size as getVideoResolution for every code.
     */
    public static NvsVideoResolution getVideoEditResolution(int ratio) {
        return getVideoResolution(ratio);
    }

    /** Degrees the picture of the photo or video is turned: 0, 90, 180 or 270. */
    public static int getRotation(String path) {
        // When the engine reports no info for the path, the file is treated as unrotated. Only
        // video stream 0 is consulted.
        NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(path);
        return info == null ? 0 : info.getVideoStreamRotation(0);
    }

    /** A new info holding the caption's text, timing and current look. */
    public static CaptionInfo buildCaptionInfo(NvsTimelineCaption caption) {
        CaptionInfo info = new CaptionInfo();
        info.setText(caption.getText());
        info.setInPoint(caption.getInPoint());
        // The duration is derived from the out and in points; for example, in 2,000,000 and out
        // 5,000,000 give 3,000,000.
        info.setDuration(caption.getOutPoint() - caption.getInPoint());
        info.setCaptionStyleUuid(caption.getCaptionStylePackageId());
        info.setCaptionFont(caption.getFontFilePath());
        info.setBold(caption.getBold());
        info.setItalic(caption.getItalic());
        info.setShadow(caption.getDrawShadow());
        info.setCaptionSize(caption.getFontSize());
        info.setScaleFactorX(caption.getScaleX());
        info.setScaleFactorY(caption.getScaleY());
        info.setRotation(caption.getRotationZ());
        info.setAnchor(caption.getAnchorPoint());
        info.setTranslation(caption.getCaptionTranslation());
        info.setAlignVal(caption.getTextAlignment());
        return info;
    }
}
