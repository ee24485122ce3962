/*
 * Holds the timeline as plain Java lists, with a position field that NvsStreamingContext reads and
 * writes directly; nothing is sent to a native engine.
 */
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the editing engine (not the real library): a timeline of video and audio tracks,
 * captions and stickers. Its length is the end of its longest video track; audio does not extend
 * it. The playback position is kept per timeline.
 */
public class NvsTimeline extends NvsObject {

    private final NvsVideoResolution videoRes = new NvsVideoResolution();
    private final NvsRational fps;
    private final NvsAudioResolution audioRes;
    final ArrayList<NvsVideoTrack> videoTracks = new ArrayList<>();
    final ArrayList<NvsAudioTrack> audioTracks = new ArrayList<>();
    final ArrayList<NvsTimelineCaption> captions = new ArrayList<>();
    final ArrayList<NvsTimelineAnimatedSticker> stickers = new ArrayList<>();
    private String theme;
    long position;

    NvsTimeline(NvsVideoResolution resolution, NvsRational fps, NvsAudioResolution audioRes) {
        videoRes.imageWidth = resolution.imageWidth;
        videoRes.imageHeight = resolution.imageHeight;
        videoRes.imagePAR = resolution.imagePAR;
        this.fps = fps;
        this.audioRes = audioRes;
    }

    public long getDuration() {
        long duration = 0;
        for (NvsVideoTrack track : videoTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        return duration;
    }

    public NvsVideoResolution getVideoRes() {
        return videoRes;
    }

    public boolean changeVideoSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        videoRes.imageWidth = width;
        videoRes.imageHeight = height;
        return true;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack();
        videoTracks.add(track);
        return track;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack track = new NvsAudioTrack();
        audioTracks.add(track);
        return track;
    }

    public int videoTrackCount() {
        return videoTracks.size();
    }

    public int audioTrackCount() {
        return audioTracks.size();
    }

    public NvsVideoTrack getVideoTrackByIndex(int index) {
        return index >= 0 && index < videoTracks.size() ? videoTracks.get(index) : null;
    }

    public NvsAudioTrack getAudioTrackByIndex(int index) {
        return index >= 0 && index < audioTracks.size() ? audioTracks.get(index) : null;
    }

    public boolean removeVideoTrack(int index) {
        return index >= 0 && index < videoTracks.size() && videoTracks.remove(index) != null;
    }

    public boolean removeAudioTrack(int index) {
        return index >= 0 && index < audioTracks.size() && audioTracks.remove(index) != null;
    }

    /** Shown over [inPoint, inPoint + duration); null for an empty span. */
    public NvsTimelineCaption addCaption(String text, long inPoint, long duration, String captionStylePackageId) {
        // The style package id is stored as given and is never checked or applied, so the caption
        // keeps the default look set in its constructor.
        if (inPoint < 0 || duration <= 0) {
            return null;
        }
        NvsTimelineCaption caption = new NvsTimelineCaption(text, inPoint, inPoint + duration, captionStylePackageId);
        captions.add(caption);
        return caption;
    }

    /** Returns the caption that followed the removed one, or null. */
    public NvsTimelineCaption removeCaption(NvsTimelineCaption caption) {
        int index = captions.indexOf(caption);
        if (index < 0) {
            return null;
        }
        captions.remove(index);
        return index < captions.size() ? captions.get(index) : null;
    }

    public NvsTimelineCaption getFirstCaption() {
        return captions.isEmpty() ? null : captions.get(0);
    }

    public NvsTimelineCaption getNextCaption(NvsTimelineCaption caption) {
        int index = captions.indexOf(caption);
        return index >= 0 && index + 1 < captions.size() ? captions.get(index + 1) : null;
    }

    /** Captions whose span holds the position. */
    public List<NvsTimelineCaption> getCaptionsByTimelinePosition(long pos) {
        List<NvsTimelineCaption> list = new ArrayList<>();
        for (NvsTimelineCaption caption : captions) {
            if (caption.getInPoint() <= pos && pos < caption.getOutPoint()) {
                list.add(caption);
            }
        }
        return list;
    }

    public NvsTimelineAnimatedSticker getFirstAnimatedSticker() {
        return stickers.isEmpty() ? null : stickers.get(0);
    }

    public NvsTimelineAnimatedSticker getNextAnimatedSticker(NvsTimelineAnimatedSticker sticker) {
        int index = stickers.indexOf(sticker);
        return index >= 0 && index + 1 < stickers.size() ? stickers.get(index + 1) : null;
    }

    /** Returns the sticker that followed the removed one, or null. */
    public NvsTimelineAnimatedSticker removeAnimatedSticker(NvsTimelineAnimatedSticker sticker) {
        int index = stickers.indexOf(sticker);
        if (index < 0) {
            return null;
        }
        stickers.remove(index);
        return index < stickers.size() ? stickers.get(index) : null;
    }

    public boolean applyTheme(String themeId) {
        // Any id, even null, is accepted and only recorded for the compile text; no theme content
        // such as its clips or captions is added to the timeline.
        theme = themeId;
        return true;
    }

    public void removeCurrentTheme() {
        theme = null;
    }

    /** What the timeline holds over [start, end), as text. */
    String describe(long start, long end, boolean audioOnly) {
        StringBuilder sb = new StringBuilder();
        sb.append("range: ").append(start).append("..").append(end).append(" us\n");
        if (!audioOnly) {
            sb.append("video: ").append(videoRes.imageWidth).append('x').append(videoRes.imageHeight)
                    .append(" at ").append(fps.num).append('/').append(fps.den).append(" fps\n");
        }
        sb.append("audio: ").append(audioRes.sampleRate).append(" Hz, ").append(audioRes.channelCount).append(" channels\n");
        if (theme != null) {
            sb.append("theme: ").append(theme).append('\n');
        }
        for (int i = 0; i < videoTracks.size(); i++) {
            videoTracks.get(i).describe(sb, audioOnly ? "video track " + i + " (sound only)" : "video track " + i, start, end);
        }
        for (int i = 0; i < audioTracks.size(); i++) {
            audioTracks.get(i).describe(sb, "audio track " + i, start, end);
        }
        if (!audioOnly) {
            for (NvsTimelineCaption caption : captions) {
                if (caption.getOutPoint() > start && caption.getInPoint() < end) {
                    sb.append("caption: ").append(caption.describe()).append('\n');
                }
            }
        }
        return sb.toString();
    }
}
