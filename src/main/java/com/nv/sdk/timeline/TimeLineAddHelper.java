package com.nv.sdk.timeline;

import android.text.TextUtils;

import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.PhotoCutClipInfo;
import com.nv.sdk.dataInfo.PictureToPictureClipInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.StickerInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.dataInfo.VideoFxInfo;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import java.util.ArrayList;

/**
 * Puts the project's data on a timeline. Each music and each recording gets an audio track of its
 * own, starting at its in point. The list forms (addMusic, addRecordAudio, addCaptions,
 * addClipsToTracks) replace what the timeline held of that kind.
 */
class TimeLineAddHelper {

    static final String VALUE_BACK = "value_videotrack_back";
    static final String VALUE_PHOTO_CUT = "value_videotrack_photo_cut";
    static final String VALUE_COVER = "value_videotrack_cover";

    /** Appends each clip to the main track. */
    static void addVideoClips(NvsTimeline timeline, ArrayList<ClipInfo> clipInfos) {
        NvsVideoTrack track = TimeLineHelper.getMainVideoTrack(timeline);
        if (track == null || clipInfos == null) {
            return;
        }
        for (ClipInfo clipInfo : clipInfos) {
            addVideoClip(track, clipInfo);
        }
    }

    /**
     * Appends the clip (unset trim points: the start and end of the file, a photo's default length)
     * with its speed, volume and photo motion; the engine clip carries this very ClipInfo.
     */
    static void addVideoClip(NvsVideoTrack track, ClipInfo clipInfo) {
        if (track == null || clipInfo == null) {
            return;
        }
        NvsVideoClip clip = clipInfo.getTrimOut() < 0 ? track.appendClip(clipInfo.getFilePath())
                : track.appendClip(clipInfo.getFilePath(), Math.max(0, clipInfo.getTrimIn()), clipInfo.getTrimOut());
        if (clip == null) {
            return;
        }
        if (clipInfo.getTrimOut() < 0 && clipInfo.getTrimIn() > 0) {
            clip.changeTrimInPoint(clipInfo.getTrimIn(), true);
        }
        clip.setAttachment(TimeLineAttachment.KEY_CLIP_INFO, clipInfo);
        TimeLineRefreshHelper.applyClipInfo(clip, clipInfo);
    }

    static void addClipToVideoTrack(NvsVideoTrack track, ClipInfo clipInfo) {
        addVideoClip(track, clipInfo);
    }

    static void addClipToTimeline(NvsTimeline timeline, ClipInfo clipInfo) {
        addVideoClip(TimeLineHelper.getMainVideoTrack(timeline), clipInfo);
    }

    /**
     * Fills the tracks other than the main one: a PhotoCutClipInfo goes to the photo-cut track,
     * any other clip to the back track; each is made when missing.
     */
    static void addClipsToTracks(NvsTimeline timeline, ArrayList<ClipInfo> clipInfos) {
        if (timeline == null || clipInfos == null) {
            return;
        }
        TimeLineRemoveHelper.clearTrack(TimeLineHelper.getBackVideoTrack(timeline));
        TimeLineRemoveHelper.clearTrack(TimeLineHelper.getPhotoCutTrack(timeline));
        for (ClipInfo clipInfo : clipInfos) {
            boolean photoCut = clipInfo instanceof PhotoCutClipInfo;
            NvsVideoTrack track = photoCut ? TimeLineHelper.getPhotoCutTrack(timeline) : TimeLineHelper.getBackVideoTrack(timeline);
            if (track == null) {
                track = timeline.appendVideoTrack();
                track.setAttachment(TimeLineAttachment.KEY_VIDEO_TRACK, photoCut ? VALUE_PHOTO_CUT : VALUE_BACK);
            }
            addVideoClip(track, clipInfo);
        }
    }

    static void addBackground(NvsTimeline timeline, ArrayList<ClipInfo> clipInfos) {
        addClipsToTracks(timeline, clipInfos);
    }

    /** The cover (when one is set) as a track of its own over the start of the video. */
    static void addCover(NvsTimeline timeline, ClipInfo cover) {
        if (timeline == null || cover == null) {
            return;
        }
        NvsVideoTrack track = timeline.appendVideoTrack();
        track.setAttachment(TimeLineAttachment.KEY_VIDEO_TRACK, VALUE_COVER);
        addVideoClip(track, cover);
    }

    /** No timeline-wide effect is kept in the project. */
    static void applyTimelineEffects(NvsTimeline timeline) {
    }

    /** Puts each main-track clip's filter back on it. */
    static void applyClipEffects(NvsTimeline timeline) {
        NvsVideoTrack track = TimeLineHelper.getMainVideoTrack(timeline);
        for (int i = 0; track != null && i < track.getClipCount(); i++) {
            NvsVideoClip clip = track.getClipByIndex(i);
            TimeLineRefreshHelper.applyClipFx(clip, TimeLineAttachment.getClipInfo(clip));
        }
    }

    static void addMusic(NvsTimeline timeline, ArrayList<MusicInfo> musicInfos) {
        if (timeline == null || musicInfos == null) {
            return;
        }
        TimeLineRemoveHelper.removeAudioTracks(timeline, TimeLineAttachment.VALUE_MUSIC);
        for (MusicInfo musicInfo : musicInfos) {
            addMusicToTimeline(timeline, musicInfo, false);
        }
    }

    /** On an audio track of its own. */
    static void addMusicToTimeline(NvsTimeline timeline, MusicInfo musicInfo, boolean isEditMusic) {
        if (timeline == null || musicInfo == null) {
            return;
        }
        addMusicClip(timeline.appendAudioTrack(), musicInfo, false);
    }

    /**
     * The music's trim range at its in point (isPrevious: right after the track's last clip), with
     * its speed, volume and fades; the track becomes a music track.
     */
    static void addMusicClip(NvsAudioTrack track, MusicInfo musicInfo, boolean isPrevious) {
        if (track == null || musicInfo == null) {
            return;
        }
        TimeLineAttachment.setAudioTrackAttachment(track, TimeLineAttachment.KEY_AUDIO_TRACK, TimeLineAttachment.VALUE_MUSIC);
        NvsAudioClip clip = isPrevious
                ? track.appendClip(musicInfo.getFilePath(), musicInfo.getTrimIn(), musicInfo.getTrimOut())
                : track.addClip(musicInfo.getFilePath(), Math.max(0, musicInfo.getInPoint()), musicInfo.getTrimIn(), musicInfo.getTrimOut());
        if (clip == null) {
            return;
        }
        if (musicInfo.getSpeed() > 0) {
            clip.changeSpeed(musicInfo.getSpeed(), true);
        }
        TimeLineRefreshHelper.applyMusic(clip, musicInfo);
    }

    static void addMusicToTrack(NvsAudioTrack track, MusicInfo musicInfo, boolean isAdjust) {
        addMusicClip(track, musicInfo, false);
    }

    /** The music's [trimIn, trimOut) at the end of the track, with its volume and fades. */
    static void appendMusic(NvsAudioTrack track, MusicInfo musicInfo, long trimIn, long trimOut) {
        if (track == null || musicInfo == null) {
            return;
        }
        NvsAudioClip clip = track.appendClip(musicInfo.getFilePath(), trimIn, trimOut);
        if (clip != null) {
            TimeLineRefreshHelper.applyMusic(clip, musicInfo);
        }
    }

    static void addRecordAudio(NvsTimeline timeline, ArrayList<RecordAudioInfo> recordAudioInfos) {
        if (timeline == null || recordAudioInfos == null) {
            return;
        }
        TimeLineRemoveHelper.removeRecordAudio(timeline);
        for (RecordAudioInfo info : recordAudioInfos) {
            addRecordAudio(timeline, info);
        }
    }

    /** The recording on an audio track of its own, from its in point. */
    static void addRecordAudio(NvsTimeline timeline, RecordAudioInfo info) {
        if (timeline == null || info == null) {
            return;
        }
        NvsAudioTrack track = timeline.appendAudioTrack();
        TimeLineAttachment.setAudioTrackAttachment(track, TimeLineAttachment.KEY_AUDIO_TRACK, TimeLineAttachment.VALUE_RECORD);
        NvsAudioClip clip = track.addClip(info.getPath(), Math.max(0, info.getInPoint()), Math.max(0, info.getTrimIn()), info.getTrimOut());
        if (clip == null) {
            timeline.removeAudioTrack(timeline.audioTrackCount() - 1);
            return;
        }
        clip.setVolumeGain(info.getVolume(), info.getVolume());
        TimeLineAttachment.setAudioClipAttachment(clip, TimeLineAttachment.KEY_AUDIO_ORDER, info);
    }

    /** StickerInfo holds no sticker content yet (nothing in the app makes one): nothing to place. */
    static void addStickers(NvsTimeline timeline, ArrayList<StickerInfo> stickerInfos) {
    }

    static void addCaptions(NvsTimeline timeline, ArrayList<CaptionInfo> captionInfos) {
        if (timeline == null || captionInfos == null) {
            return;
        }
        TimeLineRemoveHelper.removeCaptions(timeline);
        for (CaptionInfo info : captionInfos) {
            addCaption(timeline, info);
        }
    }

    static void loadCaptions(NvsTimeline timeline) {
        addCaptions(timeline, TimelineData.instance().getCaptionData());
    }

    /** A caption made from the info and carrying it; null only for an empty span. */
    static NvsTimelineCaption addCaption(NvsTimeline timeline, CaptionInfo info) {
        if (timeline == null || info == null) {
            return null;
        }
        String style = TextUtils.isEmpty(info.getCaptionStyleUuid()) ? null : info.getCaptionStyleUuid();
        NvsTimelineCaption caption = timeline.addCaption(info.getText() == null ? "" : info.getText(),
                Math.max(0, info.getInPoint()), info.getDuration(), style);
        if (caption == null) {
            return null;
        }
        TimeLineAttachment.setCaptionAttachment(caption, TimeLineAttachment.KEY_VIDEO_ORDER, info);
        TimeLineRefreshHelper.refreshCaption(caption);
        return caption;
    }

    /** A picture-in-picture track carrying the info (which holds no clips yet). */
    static void addPictureInPicture(NvsTimeline timeline, PictureToPictureClipInfo info) {
        if (timeline == null || info == null) {
            return;
        }
        NvsVideoTrack track = timeline.appendVideoTrack();
        track.setAttachment(TimeLineAttachment.KEY_VIDEO_TRACK, TimeLineAttachment.VALUE_PIP);
        track.setAttachment(TimeLineAttachment.KEY_PIP_INFO, info);
    }

    /** An empty theme removes the current one. */
    static void addTimelineTheme(NvsTimeline timeline, String theme) {
        if (timeline == null) {
            return;
        }
        if (TextUtils.isEmpty(theme)) {
            timeline.removeCurrentTheme();
        } else {
            timeline.applyTheme(theme);
        }
    }

    /** VideoFxInfo names no effect yet (nothing in the app fills one), so none is added. */
    static NvsVideoFx addVideoFx(NvsTimeline timeline, ClipInfo clipInfo, VideoFxInfo videoFxInfo) {
        return null;
    }

    /** Makes the back, main and photo-cut tracks that are missing. */
    static void initTimeline(NvsTimeline timeline) {
        if (timeline == null) {
            return;
        }
        if (TimeLineHelper.getBackVideoTrack(timeline) == null) {
            timeline.appendVideoTrack().setAttachment(TimeLineAttachment.KEY_VIDEO_TRACK, VALUE_BACK);
        }
        TimeLineHelper.getMainVideoTrack(timeline);
        if (TimeLineHelper.getPhotoCutTrack(timeline) == null) {
            timeline.appendVideoTrack().setAttachment(TimeLineAttachment.KEY_VIDEO_TRACK, VALUE_PHOTO_CUT);
        }
    }

    /** Reloads every kind of content from the project. */
    static void loadAllTracks(NvsTimeline timeline) {
        if (timeline == null) {
            return;
        }
        TimeLineHelper.rebuildTimeline(timeline);
        addClipsToTracks(timeline, TimelineData.instance().getBackInfo());
    }
}
