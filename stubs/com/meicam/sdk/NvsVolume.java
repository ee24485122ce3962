package com.meicam.sdk;

/** Stand-in for the editing engine (not the real library): left and right gain (1 = unchanged). */
public class NvsVolume {
    public float leftVolume;
    public float rightVolume;

    public NvsVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }
}
