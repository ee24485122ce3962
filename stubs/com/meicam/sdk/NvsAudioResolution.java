package com.meicam.sdk;

/** Stand-in for the editing engine (not the real library): a timeline's audio format. */
public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
}
