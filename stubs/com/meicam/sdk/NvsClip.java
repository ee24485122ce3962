package com.meicam.sdk;

/**
 * Stand-in for the editing engine (not the real library): a clip on a track. It plays the source
 * range [trimIn, trimOut) at its speed, so it lasts (trimOut - trimIn) / speed on the timeline,
 * from its in point to its out point. All times in microseconds.
 */
public class NvsClip extends NvsObject {

    NvsTrack track;
    private final String filePath;
    /** Length of the source, or 0 where it has none (a still image). */
    private final long sourceDuration;
    private long trimIn;
    private long trimOut;
    private double speed = 1;
    long inPoint;
    long outPoint;
    float leftGain = 1;
    float rightGain = 1;

    NvsClip(String filePath, long trimIn, long trimOut, long sourceDuration) {
        this.filePath = filePath;
        this.sourceDuration = sourceDuration;
        this.trimIn = trimIn;
        this.trimOut = trimOut;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public double getSpeed() {
        return speed;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public void setVolumeGain(float left, float right) {
        leftGain = left;
        rightGain = right;
    }

    /** Clips after this one on its track move with its new length. */
    public void changeSpeed(double newSpeed, boolean keepAudioPitch) {
        if (newSpeed > 0) {
            speed = newSpeed;
            relayout(true);
        }
    }

    /** Kept below the trim-out point; with affectSibling the following clips move with it. */
    public long changeTrimInPoint(long newTrimIn, boolean affectSibling) {
        trimIn = Math.max(0, Math.min(newTrimIn, trimOut - 1));
        relayout(affectSibling);
        return trimIn;
    }

    /** Kept above the trim-in point and within the source. */
    public long changeTrimOutPoint(long newTrimOut, boolean affectSibling) {
        long out = Math.max(newTrimOut, trimIn + 1);
        trimOut = sourceDuration > 0 ? Math.min(out, sourceDuration) : out;
        relayout(affectSibling);
        return trimOut;
    }

    void place(long newInPoint) {
        inPoint = newInPoint;
        outPoint = newInPoint + (long) ((trimOut - trimIn) / speed);
    }

    private void relayout(boolean affectSibling) {
        long oldOut = outPoint;
        place(inPoint);
        if (affectSibling && track != null) {
            track.shift(track.clips.indexOf(this) + 1, outPoint - oldOut);
        }
    }

    String describe() {
        return filePath + " trim " + trimIn + ".." + trimOut + " speed " + speed + " at " + inPoint + ".."
                + outPoint + " volume " + leftGain + "/" + rightGain;
    }
}
