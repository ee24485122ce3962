/*
 * Holds one clip's filter choice as plain values: an id, an intensity, an int mode and three
 * flags. ClipInfo.cloneFrom copies all six into a fresh instance, so changing a copy's filter
 * leaves the original's alone.
 */
package com.nv.sdk.dataInfo;

/**
 * 片段滤镜信息：the filter applied to one clip (fxId empty: none).
 */
public class VideoClipFxInfo {

    private String fxId;
    /**
     * Defaults to 1; every other field starts at its Java default of null, 0 or false.
     */
    private float fxIntensity = 1;
    private int fxMode;
    private boolean grayScale;
    private boolean isCartoon;
    private boolean strokenOnly;

    public String getFxId() {
        return fxId;
    }

    public void setFxId(String fxId) {
        this.fxId = fxId;
    }

    public float getFxIntensity() {
        return fxIntensity;
    }

    public void setFxIntensity(float fxIntensity) {
        this.fxIntensity = fxIntensity;
    }

    public int getFxMode() {
        return fxMode;
    }

    public void setFxMode(int fxMode) {
        this.fxMode = fxMode;
    }

    public boolean getGrayScale() {
        return grayScale;
    }

    public void setGrayScale(boolean grayScale) {
        this.grayScale = grayScale;
    }

    public boolean getIsCartoon() {
        return isCartoon;
    }

    public void setIsCartoon(boolean isCartoon) {
        this.isCartoon = isCartoon;
    }

    public boolean getStrokenOnly() {
        return strokenOnly;
    }

    public void setStrokenOnly(boolean strokenOnly) {
        this.strokenOnly = strokenOnly;
    }
}
