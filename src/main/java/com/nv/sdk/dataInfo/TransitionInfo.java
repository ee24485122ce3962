/*
 * Holds a transition's id and int mode as plain values; ClipInfo.cloneFrom copies both into a
 * fresh instance, so each clip owns its own.
 */
package com.nv.sdk.dataInfo;

/**
 * 转场信息：the transition played into a clip.
 */
public class TransitionInfo {

    private String transitionId;
    private int transitionMode;

    public String getTransitionId() {
        return transitionId;
    }

    public void setTransitionId(String transitionId) {
        this.transitionId = transitionId;
    }

    public int getTransitionMode() {
        return transitionMode;
    }

    public void setTransitionMode(int transitionMode) {
        this.transitionMode = transitionMode;
    }
}
