package com.meicam.sdk;

/** Stand-in for the editing engine (not the real library): a track of video and image clips. */
public class NvsVideoTrack extends NvsTrack {

    /** Length given to a still image appended without a range. */
    private static final long IMAGE_DEFAULT_LENGTH = 4000000;

    /** The whole file; null if the engine cannot read it. */
    public NvsVideoClip appendClip(String filePath) {
        NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(filePath);
        if (info == null) {
            return null;
        }
        return appendClip(filePath, 0, info.isImage() ? IMAGE_DEFAULT_LENGTH : info.getDuration());
    }

    /** Source range [trimIn, trimOut); null for an unreadable file or an empty range. */
    public NvsVideoClip appendClip(String filePath, long trimIn, long trimOut) {
        NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(filePath);
        if (info == null || trimIn < 0 || trimOut <= trimIn) {
            return null;
        }
        long sourceDuration = info.isImage() ? 0 : info.getDuration();
        if (sourceDuration > 0) {
            trimOut = Math.min(trimOut, sourceDuration);
            if (trimOut <= trimIn) {
                return null;
            }
        }
        return insert(new NvsVideoClip(filePath, trimIn, trimOut, sourceDuration), getDuration());
    }

    public NvsVideoClip getClipByIndex(int index) {
        return (NvsVideoClip) clipAt(index);
    }
}
