/*
 * Removes content from an NvsTimeline: everything at once, whole groups (captions, stickers, audio
 * tracks, cover tracks, effects), or the single item tied to a given data object. Items are
 * matched by identity of an attached object, or by the role string stored on a track. Removal by
 * index always runs from the highest index down, or always takes index 0 or the first item, so
 * indices stay valid while items disappear.
 */
package com.nv.sdk.timeline;

import android.text.TextUtils;

import com.meicam.sdk.NvsAudioFx;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.PictureToPictureClipInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.StickerInfo;
import com.nv.sdk.dataInfo.VideoFxInfo;
import com.syrifen.liblibrary.utils.media.MusicInfo;

/**
 * Takes content off a timeline (the project's data lists are left as they are).
 */
class TimeLineRemoveHelper {

    /** Everything: clips, audio, captions, stickers, theme. */
    static void clearTimeline(NvsTimeline timeline) {
        if (timeline == null) {
            return;
        }
        // Video tracks are emptied but kept. Audio tracks are removed later, together with
        // captions and stickers.
        timeline.removeCurrentTheme();
        for (int i = 0; i < timeline.videoTrackCount(); i++) {
            timeline.getVideoTrackByIndex(i).removeAllClips();
        }
        removeTimelineResources(timeline);
    }

    /** Captions, stickers and every audio track. */
    static void removeTimelineResources(NvsTimeline timeline) {
        if (timeline == null) {
            return;
        }
        removeCaptions(timeline);
        NvsTimelineAnimatedSticker sticker = timeline.getFirstAnimatedSticker();
        // removeAnimatedSticker returns the next sticker, so the loop ends once the last one is
        // gone.
        while (sticker != null) {
            sticker = timeline.removeAnimatedSticker(sticker);
        }
        clearTimelineAudio(timeline);
    }

    static void removeCaptions(NvsTimeline timeline) {
        while (timeline.getFirstCaption() != null) {
            // Always removes the current first caption, so the loop never steps onto a removed
            // caption.
            timeline.removeCaption(timeline.getFirstCaption());
        }
    }

    static void clearTimelineAudio(NvsTimeline timeline) {
        while (timeline != null && timeline.audioTrackCount() > 0) {
            // Always removes index 0 until no track is left.
            timeline.removeAudioTrack(0);
        }
    }

    /** The audio tracks of one role ("key_audiotrack"). */
    static void removeAudioTracks(NvsTimeline timeline, String role) {
        for (int i = timeline.audioTrackCount() - 1; i >= 0; i--) {
            Object value = timeline.getAudioTrackByIndex(i).getAttachment(TimeLineAttachment.KEY_AUDIO_TRACK);
            // String.valueOf turns a missing attachment into "null", so tracks with no role only
            // match when role is "null".
            if (TextUtils.equals(String.valueOf(value), role)) {
                timeline.removeAudioTrack(i);
            }
        }
    }

    /** What was added for a save only: the cover track. */
    static void clearTimelineClips(NvsTimeline timeline) {
        // A null timeline starts at -1 and skips the loop. The loop walks backwards because
        // removing a track shifts the later indices.
        for (int i = timeline == null ? -1 : timeline.videoTrackCount() - 1; i >= 0; i--) {
            Object value = timeline.getVideoTrackByIndex(i).getAttachment(TimeLineAttachment.KEY_VIDEO_TRACK);
            if (TextUtils.equals(String.valueOf(value), TimeLineAddHelper.VALUE_COVER)) {
                timeline.removeVideoTrack(i);
            }
        }
    }

    /** The effects of every clip. */
    static void clearTimelineEffects(NvsTimeline timeline) {
        for (int i = 0; timeline != null && i < timeline.videoTrackCount(); i++) {
            NvsVideoTrack track = timeline.getVideoTrackByIndex(i);
            for (int j = 0; j < track.getClipCount(); j++) {
                NvsVideoClip clip = track.getClipByIndex(j);
                while (clip.getFxCount() > 0) {
                    // Removes every effect, "Transform 2D" included.
                    clip.removeFx(0);
                }
            }
        }
    }

    static void clearTrack(NvsVideoTrack track) {
        if (track != null) {
            track.removeAllClips();
        }
    }

    static void clearVideoTrack(NvsVideoTrack track) {
        clearTrack(track);
    }

    static void removeCaption(NvsTimeline timeline, CaptionInfo info) {
        for (NvsTimelineCaption caption = timeline == null ? null : timeline.getFirstCaption(); caption != null;
             caption = timeline.getNextCaption(caption)) {
            // Only the first caption carrying this same CaptionInfo is removed. The return avoids
            // calling getNextCaption on a removed caption.
            if (info != null && TimeLineAttachment.getCaptionInfo(caption) == info) {
                timeline.removeCaption(caption);
                return;
            }
        }
    }

    /** Its clips, and the music tracks this leaves empty. */
    static void removeMusic(NvsTimeline timeline, MusicInfo musicInfo) {
        removeAudio(timeline, musicInfo, TimeLineAttachment.VALUE_MUSIC);
    }

    /** Every recording. */
    static void removeRecordAudio(NvsTimeline timeline) {
        if (timeline != null) {
            removeAudioTracks(timeline, TimeLineAttachment.VALUE_RECORD);
        }
    }

    /** That recording's clips, and the recording tracks this leaves empty. */
    static void removeRecordAudio(NvsTimeline timeline, RecordAudioInfo info) {
        removeAudio(timeline, info, TimeLineAttachment.VALUE_RECORD);
    }

    private static void removeAudio(NvsTimeline timeline, Object info, String role) {
        // A null timeline or info skips the loop. Both tracks and clips are walked backwards so
        // removals do not shift unvisited indices.
        for (int i = timeline == null || info == null ? -1 : timeline.audioTrackCount() - 1; i >= 0; i--) {
            NvsAudioTrack track = timeline.getAudioTrackByIndex(i);
            for (int j = track.getClipCount() - 1; j >= 0; j--) {
                if (track.getClipByIndex(j).getAttachment(TimeLineAttachment.KEY_AUDIO_ORDER) == info) {
                    track.removeClip(j, false);
                }
            }
            // A track is removed only when it is now empty and has this role. Empty tracks of
            // other roles stay.
            if (track.getClipCount() == 0 && TextUtils.equals(String.valueOf(track.getAttachment(TimeLineAttachment.KEY_AUDIO_TRACK)), role)) {
                timeline.removeAudioTrack(i);
            }
        }
    }

    /** No audio effect is ever put on a music clip, so there is none to take off. */
    static void removeMusicFx(NvsTimeline timeline, MusicInfo musicInfo, NvsAudioFx audioFx) {
    }

    static void removePictureInPicture(NvsTimeline timeline, PictureToPictureClipInfo info) {
        // Removes every video track whose attached info is this same object, not only the first.
        for (int i = timeline == null || info == null ? -1 : timeline.videoTrackCount() - 1; i >= 0; i--) {
            if (TimeLineAttachment.getPictureToPictureInfo(timeline.getVideoTrackByIndex(i)) == info) {
                timeline.removeVideoTrack(i);
            }
        }
    }

    static void removeSticker(NvsTimeline timeline, StickerInfo stickerInfo) {
        NvsTimelineAnimatedSticker sticker = TimeLineHelper.findAnimatedSticker(timeline, stickerInfo);
        if (sticker != null) {
            timeline.removeAnimatedSticker(sticker);
        }
    }

    /** The effects of that clip made for the VideoFxInfo. */
    static void removeVideoFx(NvsTimeline timeline, ClipInfo clipInfo, VideoFxInfo videoFxInfo) {
        NvsVideoClip clip = TimeLineHelper.getMainVideoClip(timeline, clipInfo);
        // A null clip or VideoFxInfo skips the loop. Every effect carrying this VideoFxInfo is
        // removed.
        for (int i = clip == null || videoFxInfo == null ? -1 : clip.getFxCount() - 1; i >= 0; i--) {
            if (TimeLineAttachment.getVideoFxInfo(clip.getFxByIndex(i)) == videoFxInfo) {
                clip.removeFx(i);
            }
        }
    }

    static void removeVideoFxFromClip(NvsTimeline timeline, ClipInfo clipInfo, NvsVideoFx videoFx) {
        NvsVideoClip clip = TimeLineHelper.getMainVideoClip(timeline, clipInfo);
        for (int i = clip == null ? -1 : clip.getFxCount() - 1; i >= 0; i--) {
            // The comparison is by reference. Every position holding that same effect object is
            // removed.
            if (clip.getFxByIndex(i) == videoFx) {
                clip.removeFx(i);
            }
        }
    }
}
