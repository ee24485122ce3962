/*
 * Holds one caption's text, timing, style and placement in a mutable object. Setters store values
 * without checks or copies. clone and cloneToOther make a copy whose two PointF fields are new
 * objects; every other field is a primitive or an immutable String, so the copy can be edited
 * freely without affecting the source.
 */
package com.nv.sdk.dataInfo;

import android.graphics.PointF;

/**
 * 字幕信息：the data behind one caption (attached to it under "video_order"); the caption is
 * brought in line with it by TimelineUtil2.refreshCaption. Colours are "#rrggbb" with a separate
 * alpha 0..100; a size of -1 and a null translation are unset.
 */
public class CaptionInfo {

    /** Marks a bold, italic or shadow value the user chose, which then overrides the style's own. */
    public static final int ATTRIBUTE_USED_FLAG = 1;

    /**
     * May be null; TimeLineAddHelper.addCaption puts an empty string on the timeline in that case.
     */
    private String text;
    /**
     * Stored as given, even when negative; addCaption clamps a negative value to 0 when it places
     * the caption.
     */
    private long inPoint;
    private long duration;
    /**
     * Null or empty means no style: addCaption then passes null to the engine.
     */
    private String captionStyleUuid;
    /**
     * Defaults to opaque white text with an opaque black outline colour.
     */
    private String captionColor = "#ffffff";
    private int captionColorAlpha = 100;
    private boolean hasOutline;
    private String outlineColor = "#000000";
    private int outlineColorAlpha = 100;
    private float outlineWidth;
    /**
     * Defaults to an empty string rather than null.
     */
    private String captionFont = "";
    private boolean bold;
    private boolean italic;
    private boolean shadow;
    private float captionSize = -1;
    private PointF translation;
    /**
     * These three default to 0, so no user choice is recorded; they are copied together with the
     * bold, italic and shadow values.
     */
    private int usedIsBoldFlag;
    private int usedIsItalicFlag;
    private int usedShadowFlag;
    private boolean vipCaption;
    private boolean vipCaptionColor;
    private boolean vipOutlineColor;
    private boolean vipTtf;
    /**
     * Defaults leave the caption unscaled and unrotated.
     */
    private float scaleFactorX = 1;
    private float scaleFactorY = 1;
    private float rotation;
    private PointF anchor;
    private int alignVal = 1;

    /**
     * Builds the copy with the constructor instead of super.clone, so no
     * CloneNotSupportedException can occur and Cloneable is not needed.
     */
    @Override
    public CaptionInfo clone() {
        CaptionInfo info = new CaptionInfo();
        // The new object pulls every value from this one.
        info.cloneToOther(this);
        return info;
    }

    /** Copies every value of other into this object. */
    public void cloneToOther(CaptionInfo other) {
        // Each field is copied by name, so a field added to the class must also be added here;
        // otherwise every clone will drop it back to its default.
        text = other.text;
        inPoint = other.inPoint;
        duration = other.duration;
        captionStyleUuid = other.captionStyleUuid;
        captionColor = other.captionColor;
        captionColorAlpha = other.captionColorAlpha;
        hasOutline = other.hasOutline;
        outlineColor = other.outlineColor;
        outlineColorAlpha = other.outlineColorAlpha;
        outlineWidth = other.outlineWidth;
        captionFont = other.captionFont;
        bold = other.bold;
        italic = other.italic;
        shadow = other.shadow;
        captionSize = other.captionSize;
        // A new PointF, so moving the copy's point in place does not move the source's; null stays
        // null.
        translation = other.translation == null ? null : new PointF(other.translation.x, other.translation.y);
        usedIsBoldFlag = other.usedIsBoldFlag;
        usedIsItalicFlag = other.usedIsItalicFlag;
        usedShadowFlag = other.usedShadowFlag;
        vipCaption = other.vipCaption;
        vipCaptionColor = other.vipCaptionColor;
        vipOutlineColor = other.vipOutlineColor;
        vipTtf = other.vipTtf;
        scaleFactorX = other.scaleFactorX;
        scaleFactorY = other.scaleFactorY;
        rotation = other.rotation;
        // Copied the same way as translation: a fresh point, or null.
        anchor = other.anchor == null ? null : new PointF(other.anchor.x, other.anchor.y);
        alignVal = other.alignVal;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getInPoint() {
        return inPoint;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getCaptionStyleUuid() {
        return captionStyleUuid;
    }

    public void setCaptionStyleUuid(String captionStyleUuid) {
        this.captionStyleUuid = captionStyleUuid;
    }

    public String getCaptionColor() {
        return captionColor;
    }

    public void setCaptionColor(String captionColor) {
        this.captionColor = captionColor;
    }

    public int getCaptionColorAlpha() {
        return captionColorAlpha;
    }

    /**
     * No range check: values outside 0..100 are kept as they are.
     */
    public void setCaptionColorAlpha(int captionColorAlpha) {
        this.captionColorAlpha = captionColorAlpha;
    }

    public boolean isHasOutline() {
        return hasOutline;
    }

    public void setHasOutline(boolean hasOutline) {
        this.hasOutline = hasOutline;
    }

    public String getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(String outlineColor) {
        this.outlineColor = outlineColor;
    }

    public int getOutlineColorAlpha() {
        return outlineColorAlpha;
    }

    public void setOutlineColorAlpha(int outlineColorAlpha) {
        this.outlineColorAlpha = outlineColorAlpha;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public String getCaptionFont() {
        return captionFont;
    }

    public void setCaptionFont(String captionFont) {
        this.captionFont = captionFont;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public float getCaptionSize() {
        return captionSize;
    }

    /**
     * Any value is accepted, including the -1 that means unset.
     */
    public void setCaptionSize(float captionSize) {
        this.captionSize = captionSize;
    }

    /**
     * Returns the stored object itself, so changing its x or y changes this caption's data.
     */
    public PointF getTranslation() {
        return translation;
    }

    /**
     * Keeps the caller's PointF itself rather than a copy, unlike cloneToOther.
     */
    public void setTranslation(PointF translation) {
        this.translation = translation;
    }

    public int getUsedIsBoldFlag() {
        return usedIsBoldFlag;
    }

    public void setUsedIsBoldFlag(int usedIsBoldFlag) {
        this.usedIsBoldFlag = usedIsBoldFlag;
    }

    public int getUsedIsItalicFlag() {
        return usedIsItalicFlag;
    }

    public void setUsedIsItalicFlag(int usedIsItalicFlag) {
        this.usedIsItalicFlag = usedIsItalicFlag;
    }

    public int getUsedShadowFlag() {
        return usedShadowFlag;
    }

    public void setUsedShadowFlag(int usedShadowFlag) {
        this.usedShadowFlag = usedShadowFlag;
    }

    public boolean isVipCaption() {
        return vipCaption;
    }

    public void setVipCaption(boolean vipCaption) {
        this.vipCaption = vipCaption;
    }

    public boolean isVipCaptionColor() {
        return vipCaptionColor;
    }

    public void setVipCaptionColor(boolean vipCaptionColor) {
        this.vipCaptionColor = vipCaptionColor;
    }

    public boolean isVipOutlineColor() {
        return vipOutlineColor;
    }

    public void setVipOutlineColor(boolean vipOutlineColor) {
        this.vipOutlineColor = vipOutlineColor;
    }

    public boolean isVipTtf() {
        return vipTtf;
    }

    public void setVipTtf(boolean vipTtf) {
        this.vipTtf = vipTtf;
    }

    public float getScaleFactorX() {
        return scaleFactorX;
    }

    public void setScaleFactorX(float scaleFactorX) {
        this.scaleFactorX = scaleFactorX;
    }

    public float getScaleFactorY() {
        return scaleFactorY;
    }

    public void setScaleFactorY(float scaleFactorY) {
        this.scaleFactorY = scaleFactorY;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Like setTranslation, keeps the caller's object itself.
     */
    public void setAnchor(PointF anchor) {
        this.anchor = anchor;
    }

    public int getAlignVal() {
        return alignVal;
    }

    public void setAlignVal(int alignVal) {
        this.alignVal = alignVal;
    }
}
