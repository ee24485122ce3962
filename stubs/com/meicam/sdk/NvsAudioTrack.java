package com.meicam.sdk;

/**
 * Stand-in for the editing engine (not the real library): a track of audio clips, which may also
 * start later on the timeline (addClip).
 */
public class NvsAudioTrack extends NvsTrack {

    public NvsAudioClip appendClip(String filePath, long trimIn, long trimOut) {
        return addClip(filePath, getDuration(), trimIn, trimOut);
    }

    /** Source range [trimIn, trimOut) placed at inPoint; null for an unreadable file or empty range. */
    public NvsAudioClip addClip(String filePath, long inPoint, long trimIn, long trimOut) {
        NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(filePath);
        if (info == null || trimIn < 0 || inPoint < 0) {
            return null;
        }
        long sourceDuration = info.getDuration();
        if (sourceDuration > 0) {
            trimOut = Math.min(trimOut, sourceDuration);
        }
        if (trimOut <= trimIn) {
            return null;
        }
        return insert(new NvsAudioClip(filePath, trimIn, trimOut, sourceDuration), inPoint);
    }

    public NvsAudioClip getClipByIndex(int index) {
        return (NvsAudioClip) clipAt(index);
    }
}
