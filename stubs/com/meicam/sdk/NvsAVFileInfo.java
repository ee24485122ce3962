package com.meicam.sdk;

/**
 * Stand-in for the editing engine (not the real library): what the engine read from a media file
 * (NvsStreamingContext.getAVFileInfo). Times in microseconds.
 */
public class NvsAVFileInfo {

    private final boolean image;
    private final long duration;
    private final long audioDuration;
    private final int width;
    private final int height;
    private final int rotation;

    NvsAVFileInfo(boolean image, long duration, long audioDuration, int width, int height, int rotation) {
        this.image = image;
        this.duration = duration;
        this.audioDuration = audioDuration;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /** A still image (no duration of its own). */
    public boolean isImage() {
        return image;
    }

    public long getDuration() {
        return duration;
    }

    /** 0 without an audio stream. */
    public long getAudioStreamDuration(int streamIndex) {
        return streamIndex == 0 ? audioDuration : 0;
    }

    /** Picture size as stored (before rotation); null without a picture. */
    public NvsSize getVideoStreamDimension(int streamIndex) {
        return streamIndex == 0 && width > 0 ? new NvsSize(width, height) : null;
    }

    /** Degrees the picture is to be turned when shown: 0, 90, 180 or 270. */
    public int getVideoStreamRotation(int streamIndex) {
        return streamIndex == 0 ? rotation : 0;
    }
}
