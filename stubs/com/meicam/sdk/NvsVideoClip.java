package com.meicam.sdk;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Stand-in for the editing engine (not the real library): a video or still-image clip, with its
 * image-motion regions (GL convention: -1..1, y up) and its effects.
 */
public class NvsVideoClip extends NvsClip {

    private final ArrayList<NvsVideoFx> fxList = new ArrayList<>();
    private final NvsPanAndScan panAndScan = new NvsPanAndScan();
    private RectF startROI = new RectF(-1, 1, 1, -1);
    private RectF endROI = new RectF(-1, 1, 1, -1);
    private int imageMotionMode;
    private boolean imageMotionAnimationEnabled = true;

    NvsVideoClip(String filePath, long trimIn, long trimOut, long sourceDuration) {
        super(filePath, trimIn, trimOut, sourceDuration);
    }

    public int getFxCount() {
        return fxList.size();
    }

    public NvsVideoFx getFxByIndex(int index) {
        return index >= 0 && index < fxList.size() ? fxList.get(index) : null;
    }

    /**
     * Any effect name is accepted, and the effect is only stored with its parameters for
     * describe(); nothing is drawn in this stub, unlike the engine, which renders built-in effects
     * onto the clip's picture.
     */
    public NvsVideoFx appendBuiltinFx(String fxName) {
        NvsVideoFx fx = new NvsVideoFx(fxName);
        fxList.add(fx);
        return fx;
    }

    public boolean removeFx(int index) {
        if (index < 0 || index >= fxList.size()) {
            return false;
        }
        fxList.remove(index);
        return true;
    }

    public NvsPanAndScan getPanAndScan() {
        return panAndScan;
    }

    public RectF getStartROI() {
        return new RectF(startROI);
    }

    public RectF getEndROI() {
        return new RectF(endROI);
    }

    public void setImageMotionROI(RectF start, RectF end) {
        startROI = new RectF(start);
        endROI = new RectF(end);
    }

    public void setImageMotionMode(int mode) {
        imageMotionMode = mode;
    }

    public void setImageMotionAnimationEnabled(boolean enabled) {
        imageMotionAnimationEnabled = enabled;
    }

    @Override
    String describe() {
        StringBuilder sb = new StringBuilder(super.describe());
        if (imageMotionMode != 0) {
            sb.append(" motion ").append(imageMotionMode).append(imageMotionAnimationEnabled ? " on " : " off ")
                    .append(startROI.toShortString()).append("->").append(endROI.toShortString());
        }
        for (NvsVideoFx fx : fxList) {
            sb.append(" fx ").append(fx.getBuiltinVideoFxName()).append(fx.params);
        }
        return sb.toString();
    }
}
