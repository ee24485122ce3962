package com.meicam.sdk;

/** Stand-in for the editing engine (not the real library): an audio clip with fades (µs). */
public class NvsAudioClip extends NvsClip {

    private long fadeInDuration;
    private long fadeOutDuration;

    NvsAudioClip(String filePath, long trimIn, long trimOut, long sourceDuration) {
        super(filePath, trimIn, trimOut, sourceDuration);
    }

    public long getFadeInDuration() {
        return fadeInDuration;
    }

    /**
     * Only stored here; the engine applies the fade to the sound.
     */
    public void setFadeInDuration(long duration) {
        fadeInDuration = duration;
    }

    public long getFadeOutDuration() {
        return fadeOutDuration;
    }

    public void setFadeOutDuration(long duration) {
        fadeOutDuration = duration;
    }

    @Override
    String describe() {
        return super.describe() + " fade " + fadeInDuration + "/" + fadeOutDuration;
    }
}
