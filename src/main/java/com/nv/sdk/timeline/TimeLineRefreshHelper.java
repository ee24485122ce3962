/*
 * Copies edited values from the project's data objects (ClipInfo, MusicInfo, RecordAudioInfo,
 * CaptionInfo) onto the matching clips, effects, captions and tracks of an NvsTimeline. Each
 * refresh method finds its target by identity, through the main-track lookup or by comparing an
 * attachment with the data object, and does nothing when no match exists. Small apply, trim and
 * transform helpers hold the shared steps, and the larger refreshes combine them in a fixed order.
 * Music and recordings are usually refreshed by removing them with TimeLineRemoveHelper and adding
 * them again with TimeLineAddHelper, while captions are updated in place.
 */
package com.nv.sdk.timeline;

import android.text.TextUtils;

import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.PictureToPictureClipInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.dataInfo.VideoClipFxInfo;
import com.nv.sdk.utils.ColorUtil;
import com.syrifen.liblibrary.utils.media.MusicInfo;

/**
 * Brings what is on a timeline in line with the data objects it carries, after they were edited.
 */
class TimeLineRefreshHelper {

    static final String TRANSFORM_2D = "Transform 2D";

    /** Speed, volume and photo motion of the ClipInfo onto its clip. */
    static void applyClipInfo(NvsVideoClip clip, ClipInfo clipInfo) {
        // A speed of zero or below counts as normal speed, so a ClipInfo with speed 0 gives 1. The
        // comparison skips changeSpeed when the clip already runs at that speed.
        double speed = clipInfo.getSpeed() > 0 ? clipInfo.getSpeed() : 1;
        if (clip.getSpeed() != speed) {
            clip.changeSpeed(speed, true);
        }
        // Mute wins over the stored volume: muted gives gain 0 whatever getVolume returns. The
        // same gain goes to both channels.
        float volume = clipInfo.getMute() ? 0 : clipInfo.getVolume();
        clip.setVolumeGain(volume, volume);
        applyMotion(clip, clipInfo);
    }

    /** A photo shown between two regions (2001) or whole (2002). */
    private static void applyMotion(NvsVideoClip clip, ClipInfo clipInfo) {
        if (!clipInfo.isPhoto()) {
            return;
        }
        // Both ROIs must be set. If either is null, or the mode is anything other than 2001, the
        // photo falls back to motion mode 0.
        if (clipInfo.getImgDispalyMode() == 2001 && clipInfo.getNormalStartROI() != null && clipInfo.getNormalEndROI() != null) {
            clip.setImageMotionMode(2);
            clip.setImageMotionROI(clipInfo.getNormalStartROI(), clipInfo.getNormalEndROI());
        } else {
            clip.setImageMotionMode(0);
        }
        // The animation flag is applied in both branches, so a photo in motion mode 0 still gets
        // it.
        clip.setImageMotionAnimationEnabled(clipInfo.isOpenPhotoMove());
    }

    /** The clip's filter (VideoClipFxInfo) replaces the filters it had; its transform stays. */
    static void applyClipFx(NvsVideoClip clip, ClipInfo clipInfo) {
        if (clip == null || clipInfo == null) {
            return;
        }
        // Walks backwards so removing index i does not shift the effects not yet visited. Every
        // effect except "Transform 2D" goes, so position, scale and opacity survive a filter
        // change.
        for (int i = clip.getFxCount() - 1; i >= 0; i--) {
            if (!TRANSFORM_2D.equals(clip.getFxByIndex(i).getBuiltinVideoFxName())) {
                clip.removeFx(i);
            }
        }
        VideoClipFxInfo fxInfo = clipInfo.getVideoClipFxInfo();
        // With no VideoClipFxInfo or an empty fx id, the clip is left with its transform only.
        if (fxInfo != null && !TextUtils.isEmpty(fxInfo.getFxId())) {
            NvsVideoFx fx = clip.appendBuiltinFx(fxInfo.getFxId());
            fx.setFloatVal("Intensity", fxInfo.getFxIntensity());
            // The filter carries the ClipInfo under the same key that transform() uses. refreshFx
            // still ignores it, because its name is not "Transform 2D".
            fx.setAttachment(TimeLineAttachment.KEY_CLIP_INFO, clipInfo);
        }
    }

    /** Volume and fades of the music onto its clip, which then carries it. */
    static void applyMusic(NvsAudioClip clip, MusicInfo musicInfo) {
        clip.setVolumeGain(musicInfo.getVolume(), musicInfo.getVolume());
        clip.setFadeInDuration(musicInfo.getFadeInDuration());
        clip.setFadeOutDuration(musicInfo.getFadeOutDuration());
        // The MusicInfo is stored under KEY_AUDIO_ORDER, the key removeAudio in
        // TimeLineRemoveHelper compares by identity when it takes this music off.
        TimeLineAttachment.setAudioClipAttachment(clip, TimeLineAttachment.KEY_AUDIO_ORDER, musicInfo);
    }

    /** The clip's "Transform 2D" effect, added when missing. */
    private static NvsVideoFx transform(NvsVideoClip clip, ClipInfo clipInfo) {
        // Returns the first "Transform 2D" found. A new one is appended only when none exists, so
        // repeated calls never stack transforms.
        for (int i = 0; i < clip.getFxCount(); i++) {
            if (TRANSFORM_2D.equals(clip.getFxByIndex(i).getBuiltinVideoFxName())) {
                return clip.getFxByIndex(i);
            }
        }
        NvsVideoFx fx = clip.appendBuiltinFx(TRANSFORM_2D);
        // refreshFx reads scale and position from the ClipInfo attached here, not from the
        // caller's argument.
        fx.setAttachment(TimeLineAttachment.KEY_CLIP_INFO, clipInfo);
        return fx;
    }

    /** New source range of a clip, set in the order that keeps in before out at every step. */
    private static void trim(NvsClip clip, long trimIn, long trimOut) {
        // The engine keeps in before out, so the order depends on where the new in point falls.
        // Example: the current range is 0–5 s and the new one is 6–8 s. trimIn 6 s is not below
        // trimOut 5 s, so out moves to 8 s first and then in moves to 6 s. Moving in first would
        // have put it past the old out.
        if (trimIn < clip.getTrimOut()) {
            clip.changeTrimInPoint(trimIn, true);
            clip.changeTrimOutPoint(trimOut, true);
        } else {
            clip.changeTrimOutPoint(trimOut, true);
            clip.changeTrimInPoint(trimIn, true);
        }
    }

    /** Where the clip starts on the timeline, -1 if it is not on the main track. */
    static long getClipPosition(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoClip clip = TimeLineHelper.getMainVideoClip(timeline, clipInfo);
        // Returns -1 because a clip's in point on the timeline is never negative, so callers can
        // tell "not found" from position 0.
        return clip == null ? -1 : clip.getInPoint();
    }

    /** Trim points and speed of the ClipInfo onto its main-track clip; returns its new {in, out}. */
    static long[] refreshClipIndices(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoClip clip = TimeLineHelper.getMainVideoClip(timeline, clipInfo);
        if (clip == null) {
            // When the ClipInfo has no clip on the main track, the result is {0, 0}.
            return new long[2];
        }
        // A negative trimIn is clamped to 0, for example -200 gives 0. A negative trimOut keeps
        // the clip's current trim out instead of changing it.
        trim(clip, Math.max(0, clipInfo.getTrimIn()), clipInfo.getTrimOut() >= 0 ? clipInfo.getTrimOut() : clip.getTrimOut());
        // Unlike applyClipInfo, this sets the speed even when it is unchanged, with the same
        // fallback of 1 for values of 0 or below.
        clip.changeSpeed(clipInfo.getSpeed() > 0 ? clipInfo.getSpeed() : 1, true);
        // Read after both the trim and the speed change, so the timeline in/out reflect the new
        // source range at the new speed.
        return new long[]{clip.getInPoint(), clip.getOutPoint()};
    }

    static void refreshClipSpeed(NvsTimeline timeline, ClipInfo clipInfo) {
        refreshClipIndices(timeline, clipInfo);
    }

    /** Everything of the ClipInfo onto its clip (its place follows from the clips before it). */
    static void refreshClip(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoClip clip = TimeLineHelper.getMainVideoClip(timeline, clipInfo);
        if (clip == null) {
            return;
        }
        // Trim and speed come first. When applyClipInfo then compares speeds, they already match
        // and its changeSpeed is skipped.
        refreshClipIndices(timeline, clipInfo);
        applyClipInfo(clip, clipInfo);
        // The filter is applied last. It replaces the previous filters but keeps the transform.
        applyClipFx(clip, clipInfo);
    }

    static void refreshClipAudio(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoClip clip = TimeLineHelper.getMainVideoClip(timeline, clipInfo);
        if (clip != null) {
            float volume = clipInfo.getMute() ? 0 : clipInfo.getVolume();
            clip.setVolumeGain(volume, volume);
        }
    }

    static void refreshClipVolume(NvsTimeline timeline, ClipInfo clipInfo, float volume) {
        if (clipInfo != null) {
            // The volume is written into the ClipInfo before refreshClipAudio reads it back, so a
            // muted clip still ends at gain 0.
            clipInfo.setVolume(volume);
            refreshClipAudio(timeline, clipInfo);
        }
    }

    static void refreshClipFx(NvsTimeline timeline, ClipInfo clipInfo) {
        // applyClipFx checks for a null clip, so a ClipInfo missing from the main track just does
        // nothing.
        applyClipFx(TimeLineHelper.getMainVideoClip(timeline, clipInfo), clipInfo);
    }

    static void refreshClipAnimation(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoClip clip = TimeLineHelper.getMainVideoClip(timeline, clipInfo);
        if (clip != null) {
            applyMotion(clip, clipInfo);
        }
    }

    /** ClipInfo keeps no mask: the clip is refreshed as a whole. */
    static void refreshClipMask(NvsTimeline timeline, ClipInfo clipInfo) {
        refreshClip(timeline, clipInfo);
    }

    /** The captions shown during the clip. */
    static void refreshClipCaption(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoClip clip = TimeLineHelper.getMainVideoClip(timeline, clipInfo);
        // A null clip ends the loop before its first pass. Only captions that overlap the clip are
        // refreshed.
        for (NvsTimelineCaption caption = timeline == null ? null : timeline.getFirstCaption(); clip != null && caption != null;
             caption = timeline.getNextCaption(caption)) {
            // The overlap test is strict, so touching ranges do not count. Example: for a clip at
            // 2–5 s, a caption at 5–6 s fails because 5 < 5 is false.
            if (caption.getInPoint() < clip.getOutPoint() && caption.getOutPoint() > clip.getInPoint()) {
                refreshCaption(caption);
            }
        }
    }

    /** New place and length of the clip; removeFxAndCaption also drops its effects and captions. */
    static void refreshClipFlag(NvsTimeline timeline, ClipInfo clipInfo, boolean removeFxAndCaption) {
        NvsVideoClip clip = TimeLineHelper.getMainVideoClip(timeline, clipInfo);
        if (clip == null) {
            return;
        }
        refreshClipIndices(timeline, clipInfo);
        if (removeFxAndCaption) {
            // Unlike applyClipFx, this removes every effect, the "Transform 2D" included.
            while (clip.getFxCount() > 0) {
                clip.removeFx(0);
            }
            NvsTimelineCaption caption = timeline.getFirstCaption();
            while (caption != null) {
                // Uses the clip's in/out after refreshClipIndices, so captions are tested against
                // the new place and length.
                boolean inClip = caption.getInPoint() < clip.getOutPoint() && caption.getOutPoint() > clip.getInPoint();
                // removeCaption returns the following caption, so the loop continues without
                // calling getNextCaption on a removed one.
                caption = inClip ? timeline.removeCaption(caption) : timeline.getNextCaption(caption);
            }
        }
    }

    /** Opacity 0..1 through the clip's transform. */
    static void refreshClipAlpha(NvsTimeline timeline, ClipInfo clipInfo, float alpha) {
        NvsVideoClip clip = TimeLineHelper.getMainVideoClip(timeline, clipInfo);
        if (clip != null) {
            // Creates the transform if the clip has none. Opacity is passed as given, with no
            // clamping.
            transform(clip, clipInfo).setFloatVal("Opacity", alpha);
        }
    }

    static void refreshClipPosition(NvsTimeline timeline, ClipInfo clipInfo, float x, float y) {
        if (clipInfo == null) {
            return;
        }
        // The position is stored in the ClipInfo first, because refreshFx copies it from there
        // onto the transform.
        clipInfo.setTransx(x);
        clipInfo.setTransy(y);
        NvsVideoClip clip = TimeLineHelper.getMainVideoClip(timeline, clipInfo);
        if (clip != null) {
            refreshFx(transform(clip, clipInfo));
        }
    }

    static void refreshClipScale(NvsTimeline timeline, ClipInfo clipInfo, float scale) {
        if (clipInfo == null) {
            return;
        }
        // A single value scales both axes, so the clip keeps its aspect.
        clipInfo.setScaleX(scale);
        clipInfo.setScaleY(scale);
        NvsVideoClip clip = TimeLineHelper.getMainVideoClip(timeline, clipInfo);
        if (clip != null) {
            refreshFx(transform(clip, clipInfo));
        }
    }

    /** A transform takes the scale and position of the clip it belongs to. */
    static void refreshFx(NvsVideoFx fx) {
        ClipInfo clipInfo = TimeLineAttachment.getFxClipInfo(fx);
        // Effects with no attached ClipInfo, or of another type such as the filter from
        // applyClipFx, are left untouched.
        if (clipInfo == null || !TRANSFORM_2D.equals(fx.getBuiltinVideoFxName())) {
            return;
        }
        fx.setFloatVal("Scale X", clipInfo.getScaleX());
        fx.setFloatVal("Scale Y", clipInfo.getScaleY());
        fx.setFloatVal("Trans X", clipInfo.getTransx());
        fx.setFloatVal("Trans Y", clipInfo.getTransy());
    }

    static void refreshVideoClipSpeed(NvsVideoClip clip, float speed) {
        if (clip != null) {
            clip.changeSpeed(speed, true);
        }
    }

    /** Source range [start, end) in microseconds. */
    static void refreshVideoClipRange(NvsVideoClip clip, float start, float end) {
        if (clip != null) {
            // The float bounds are truncated to whole microseconds, then applied with the in/out
            // ordering of trim().
            trim(clip, (long) start, (long) end);
        }
    }

    /** The sound of the video tracks. */
    static void setTimelineVolume(NvsTimeline timeline, float volume) {
        // Sets the track gain on every video track, not only the main one. Clip gains set
        // elsewhere stay as they are.
        for (int i = 0; timeline != null && i < timeline.videoTrackCount(); i++) {
            timeline.getVideoTrackByIndex(i).setVolumeGain(volume, volume);
        }
    }

    /** The info onto its caption: text, colours with alpha, outline, font, size, layout, and the bold, italic and shadow the user chose. */
    static void refreshCaption(NvsTimelineCaption caption) {
        CaptionInfo info = TimeLineAttachment.getCaptionInfo(caption);
        if (info == null) {
            return;
        }
        // A null text keeps the caption's current text.
        if (info.getText() != null) {
            caption.setText(info.getText());
        }
        NvsColor color = ColorUtil.parseNvsColor(info.getCaptionColor());
        // The stored alpha is a percentage: 80 becomes 0.8. It overwrites the alpha from
        // parseNvsColor, which gives opaque white for an unreadable colour.
        color.a = info.getCaptionColorAlpha() / 100f;
        caption.setTextColor(color);
        caption.setDrawOutline(info.isHasOutline());
        // With the outline off, its colour and width are not touched, only hidden.
        if (info.isHasOutline()) {
            NvsColor outline = ColorUtil.parseNvsColor(info.getOutlineColor());
            outline.a = info.getOutlineColorAlpha() / 100f;
            caption.setOutlineColor(outline);
            caption.setOutlineWidth(info.getOutlineWidth());
        }
        caption.setFontByFilePath(info.getCaptionFont());
        // Bold, italic and shadow are applied only when their flag marks them as chosen by the
        // user. Otherwise the caption keeps what it has.
        if (info.getUsedIsBoldFlag() == CaptionInfo.ATTRIBUTE_USED_FLAG) {
            caption.setBold(info.isBold());
        }
        if (info.getUsedIsItalicFlag() == CaptionInfo.ATTRIBUTE_USED_FLAG) {
            caption.setItalic(info.isItalic());
        }
        if (info.getUsedShadowFlag() == CaptionInfo.ATTRIBUTE_USED_FLAG) {
            caption.setDrawShadow(info.isShadow());
        }
        // A size of 0 or below keeps the current font size.
        if (info.getCaptionSize() > 0) {
            caption.setFontSize(info.getCaptionSize());
        }
        // Scale, rotation and alignment are always written. The translation is written only when
        // one is stored.
        caption.setScaleX(info.getScaleFactorX());
        caption.setScaleY(info.getScaleFactorY());
        caption.setRotationZ(info.getRotation());
        if (info.getTranslation() != null) {
            caption.setCaptionTranslation(info.getTranslation());
        }
        caption.setTextAlignment(info.getAlignVal());
    }

    /**
     * After the project was edited: the other video tracks and the audio are reloaded from it; the
     * captions stay the same objects (the caption editor holds them) and take their infos again.
     */
    static void refreshTimeline(NvsTimeline timeline) {
        if (timeline == null) {
            return;
        }
        // Order: the other video tracks first, then music, then recordings, then the captions,
        // which are updated in place.
        refreshTimelineVideo(timeline);
        TimeLineAddHelper.addMusic(timeline, TimelineData.instance().getMusicData());
        TimeLineAddHelper.addRecordAudio(timeline, TimelineData.instance().getRecordAudioData());
        refreshTimelineCaption(timeline);
    }

    /** Each main-track clip's sound again. */
    static void refreshTimelineAudio(NvsTimeline timeline) {
        NvsVideoTrack track = TimeLineHelper.getMainVideoTrack(timeline);
        // Clips with no attached ClipInfo are skipped. Each one found is looked up again on the
        // main track by refreshClipAudio.
        for (int i = 0; track != null && i < track.getClipCount(); i++) {
            ClipInfo clipInfo = TimeLineAttachment.getClipInfo(track.getClipByIndex(i));
            if (clipInfo != null) {
                refreshClipAudio(timeline, clipInfo);
            }
        }
    }

    /** The tracks other than the main one, from the project. */
    static void refreshTimelineVideo(NvsTimeline timeline) {
        TimeLineAddHelper.addClipsToTracks(timeline, TimelineData.instance().getBackInfo());
    }

    static void refreshTimelineFx(NvsTimeline timeline) {
        TimeLineAddHelper.applyClipEffects(timeline);
    }

    static void refreshTimelineCaption(NvsTimeline timeline) {
        // Goes over every caption. Those with no CaptionInfo are left alone by refreshCaption.
        for (NvsTimelineCaption caption = timeline == null ? null : timeline.getFirstCaption(); caption != null;
             caption = timeline.getNextCaption(caption)) {
            refreshCaption(caption);
        }
    }

    /** The music's clip: trim range, volume and fades. */
    static void refreshMusicClip(NvsTimeline timeline, MusicInfo musicInfo) {
        NvsAudioClip clip = findClip(timeline, musicInfo);
        if (clip != null) {
            // Volume and fades are set first. refreshMusicTiming then looks the clip up again and
            // applies the trim.
            applyMusic(clip, musicInfo);
            refreshMusicTiming(timeline, musicInfo);
        }
    }

    static void refreshMusicTiming(NvsTimeline timeline, MusicInfo musicInfo) {
        NvsAudioClip clip = findClip(timeline, musicInfo);
        if (clip != null) {
            // The trim values are used as stored, with no clamping of trimIn as done for
            // recordings.
            trim(clip, musicInfo.getTrimIn(), musicInfo.getTrimOut());
        }
    }

    /** The music placed again (in point, range, speed, volume, fades). */
    static void refreshMusic(NvsTimeline timeline, MusicInfo musicInfo) {
        // Music that is not on the timeline is not added here. Removing it before adding it again
        // keeps a single copy.
        if (findClip(timeline, musicInfo) != null) {
            TimeLineRemoveHelper.removeMusic(timeline, musicInfo);
            TimeLineAddHelper.addMusicToTimeline(timeline, musicInfo, false);
        }
    }

    static void refreshMusicTrack(NvsTimeline timeline, MusicInfo musicInfo) {
        refreshMusic(timeline, musicInfo);
    }

    static void refreshMusicTransform(NvsTimeline timeline, MusicInfo musicInfo) {
        refreshMusic(timeline, musicInfo);
    }

    /** The recording placed again. */
    static void refreshRecordAudio(NvsTimeline timeline, RecordAudioInfo info) {
        // Unlike refreshMusic, the recording is added even if it was not on the timeline.
        TimeLineRemoveHelper.removeRecordAudio(timeline, info);
        TimeLineAddHelper.addRecordAudio(timeline, info);
    }

    static void refreshRecordAudioTrack(NvsTimeline timeline, RecordAudioInfo info) {
        refreshRecordAudio(timeline, info);
    }

    /** The recording's clip: trim range and volume. */
    static void refreshRecordAudioClip(NvsTimeline timeline, RecordAudioInfo info) {
        for (int i = 0; timeline != null && info != null && i < timeline.audioTrackCount(); i++) {
            NvsAudioTrack track = timeline.getAudioTrackByIndex(i);
            for (int j = 0; j < track.getClipCount(); j++) {
                NvsAudioClip clip = track.getClipByIndex(j);
                // Matches by identity on KEY_AUDIO_ORDER and updates every matching clip on every
                // audio track, not only the first. trimIn is clamped to 0; trimOut is not.
                if (clip.getAttachment(TimeLineAttachment.KEY_AUDIO_ORDER) == info) {
                    trim(clip, Math.max(0, info.getTrimIn()), info.getTrimOut());
                    clip.setVolumeGain(info.getVolume(), info.getVolume());
                }
            }
        }
    }

    static NvsVideoTrack getPipTrack(NvsTimeline timeline, PictureToPictureClipInfo info) {
        for (int i = 0; timeline != null && i < timeline.videoTrackCount(); i++) {
            NvsVideoTrack track = timeline.getVideoTrackByIndex(i);
            // Returns the first video track whose attached info is this same object, or null.
            if (info != null && TimeLineAttachment.getPictureToPictureInfo(track) == info) {
                return track;
            }
        }
        return null;
    }

    /** The ClipInfo onto its clip on the picture-in-picture track. */
    static void refreshPipClip(NvsTimeline timeline, PictureToPictureClipInfo info, ClipInfo clipInfo) {
        NvsVideoClip clip = TimeLineHelper.getPipClip(timeline, info, clipInfo);
        if (clip != null) {
            applyClipInfo(clip, clipInfo);
        }
    }

    static void refreshPictureInPicture(NvsTimeline timeline, PictureToPictureClipInfo info, ClipInfo clipInfo) {
        refreshPipClip(timeline, info, clipInfo);
    }

    /** Every clip of the picture-in-picture track takes its ClipInfo again. */
    static void refreshPictureInPictureClip(NvsTimeline timeline, PictureToPictureClipInfo info) {
        // Only speed, volume and photo motion are reapplied. Trim and filters of these clips are
        // not touched.
        NvsVideoTrack track = getPipTrack(timeline, info);
        for (int i = 0; track != null && i < track.getClipCount(); i++) {
            NvsVideoClip clip = track.getClipByIndex(i);
            ClipInfo clipInfo = TimeLineAttachment.getClipInfo(clip);
            if (clipInfo != null) {
                applyClipInfo(clip, clipInfo);
            }
        }
    }

    /** PictureToPictureClipInfo holds no clips yet (nothing in the app fills one): nothing to refill. */
    static void refreshPictureToPictureTrack(NvsVideoTrack track, PictureToPictureClipInfo info) {
    }

    /** The first audio clip carrying the music. */
    private static NvsAudioClip findClip(NvsTimeline timeline, MusicInfo musicInfo) {
        for (int i = 0; timeline != null && musicInfo != null && i < timeline.audioTrackCount(); i++) {
            NvsAudioTrack track = timeline.getAudioTrackByIndex(i);
            for (int j = 0; j < track.getClipCount(); j++) {
                // Identity comparison. The first match in track order, then clip order, is
                // returned.
                if (TimeLineAttachment.getMusicInfoFromClip(track.getClipByIndex(j)) == musicInfo) {
                    return track.getClipByIndex(j);
                }
            }
        }
        return null;
    }
}
