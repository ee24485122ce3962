/*
 * Builds NvsTimeline objects from the shared TimelineData singleton, rebuilds parts of them, and
 * finds tracks, clips, effects and stickers on them. Video tracks are told apart by a
 * "key_videotrack" attachment string (back, main or photo_cut), and lookups scan the tracks for
 * that tag. Clips, audio tracks and stickers are matched to data objects by reference identity
 * through TimeLineAttachment. Rebuild methods first clear the main track and the timeline effects
 * with TimeLineRemoveHelper, then re-add clips and effects with TimeLineAddHelper. Most lookups go
 * through getMainVideoTrack, which appends and tags a new track when none is tagged main, so a
 * lookup can change the timeline.
 */
package com.nv.sdk.timeline;

import android.content.Context;
import android.text.TextUtils;

import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsPanAndScan;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.NvSdk;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.PictureToPictureClipInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.StickerInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.utils.Util;

import java.util.ArrayList;

/**
 * Holds only static methods and keeps no fields. All state lives in the timeline passed in or in
 * TimelineData.instance().
 */
class TimeLineHelper {

    /**
     * Returns null if no streaming context can be obtained or created, or if createTimeline fails.
     * The resolution is taken from TimelineData. If its width or height is zero, it falls back to
     * Util.getVideoResolution(4) and then to 1280x720. It is then rounded down to a width that is
     * a multiple of 4 and an even height. The adjustments are made on the resolution object
     * itself, and that object is what TimelineData holds whenever one of the fallbacks stored it.
     */
    static NvsTimeline buildTimeline(Context context, boolean includeBack, int textureId) {
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        if (null == streamingContext) {
            streamingContext = NvSdk.initStreamingContext(context);
        }
        if (null == streamingContext) {
            LogUtils.debug("failed to get streamingContext");
            return null;
        }

        NvsVideoResolution videoResolution = TimelineData.instance().getVideoResolution();
        if (videoResolution == null || videoResolution.imageWidth == 0 || videoResolution.imageHeight == 0) {
            // The fallback result is written back to TimelineData so that later reads see the same
            // resolution.
            videoResolution = Util.getVideoResolution(4);
            TimelineData.instance().setVideoResolution(videoResolution);
        }
        // This second check catches a fallback resolution that still has a zero side.
        if (videoResolution.imageHeight == 0 || videoResolution.imageWidth == 0) {
            videoResolution.imageHeight = 720;
            videoResolution.imageWidth = 1280;
            TimelineData.instance().setVideoResolution(videoResolution);
        }
        // For example, 1082x607 becomes 1080x606, because 1082 % 4 = 2 and 607 % 2 = 1.
        videoResolution.imageWidth -= videoResolution.imageWidth % 4;
        videoResolution.imageHeight -= videoResolution.imageHeight % 2;
        videoResolution.imagePAR = new NvsRational(1, 1);

        // Frame rate and audio format are fixed here, whatever TimelineData holds: 25 fps, 44100
        // Hz, 2 channels.
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioResolution = new NvsAudioResolution();
        audioResolution.sampleRate = 44100;
        audioResolution.channelCount = 2;
        NvsTimeline timeline = streamingContext.createTimeline(videoResolution, videoFps, audioResolution);
        if (timeline == null) {
            return null;
        }

        // 轨道附加信息，有助于逻辑的实现
        if (includeBack) {
            // The tracks are appended in this order, so in a timeline built with includeBack the
            // back track sits at index 0, main at 1 and photo_cut at 2. Without it, the main track
            // is the only one.
            appendAttachedTrack(timeline, "value_videotrack_back");
            appendAttachedTrack(timeline, "value_videotrack_main");
            appendAttachedTrack(timeline, "value_videotrack_photo_cut");
        } else {
            appendAttachedTrack(timeline, "value_videotrack_main");
        }

        // Clips are added before any effects, and the rest of the calls run in the same order as
        // in rebuildTimeline. Only this method also adds the background.
        TimeLineAddHelper.addVideoClips(timeline, TimelineData.instance().getClipInfoData());

        TimeLineAddHelper.applyTimelineEffects(timeline);
        TimeLineAddHelper.applyClipEffects(timeline);
        TimeLineAddHelper.addMusic(timeline, TimelineData.instance().getMusicData());
        TimeLineAddHelper.addRecordAudio(timeline, TimelineData.instance().getRecordAudioData());
        TimeLineAddHelper.addStickers(timeline, TimelineData.instance().getStickerData());
        TimeLineAddHelper.addCaptions(timeline, TimelineData.instance().getCaptionData());
        TimeLineAddHelper.addBackground(timeline, TimelineData.instance().getBackInfo());
        return timeline;
    }


    /**
     * If appendVideoTrack returns null, nothing is tagged and no error is reported. A later tag
     * lookup then finds no track, except for main, which getMainVideoTrack will create.
     */
    private static void appendAttachedTrack(NvsTimeline timeline, String value) {
        NvsVideoTrack videoTrack = timeline.appendVideoTrack();
        if (videoTrack != null) {
            videoTrack.setAttachment("key_videotrack", value);
        }
    }

    /**
     * Replaces only the main track's clips. It clears the timeline effects and, unlike
     * rebuildTimeline, does not reapply them; only clip effects are applied again. Audio, stickers
     * and captions are left in place.
     */
    static void rebuildMainTrack(NvsTimeline timeline, ArrayList<ClipInfo> clipInfoList) {
        NvsVideoTrack mainTrack = getMainVideoTrack(timeline);
        if (mainTrack == null) {
            return;
        }

        TimeLineRemoveHelper.clearVideoTrack(mainTrack);
        TimeLineRemoveHelper.clearTimelineEffects(timeline);

        TimeLineAddHelper.addVideoClips(timeline, clipInfoList);

        TimeLineAddHelper.applyClipEffects(timeline);
    }

    /**
     * Removing before adding means that passing the same list again replaces the record audio
     * instead of doubling it.
     */
    static void replaceRecordAudio(NvsTimeline timeline, ArrayList<RecordAudioInfo> recordAudioInfoList) {
        TimeLineRemoveHelper.removeRecordAudio(timeline);
        TimeLineAddHelper.addRecordAudio(timeline, recordAudioInfoList);
    }

    /**
     * Clips are matched by reference (==), so a ClipInfo copy with equal fields does not match.
     * Returns the first matching clip's pan-and-scan, or null when no clip on the main track
     * matches.
     */
    static NvsPanAndScan getPanAndScan(NvsTimeline timeline, ClipInfo clipInfo) {
        if (null == timeline || null == clipInfo) {
            return null;
        }

        NvsVideoTrack videoTrack = getMainVideoTrack(timeline);
        if (videoTrack == null) {
            return null;
        }

        int clipCount = videoTrack.getClipCount();
        for (int i = 0; i < clipCount; ++i) {
            NvsVideoClip videoClip = videoTrack.getClipByIndex(i);

            if (null != videoClip) {
                if (TimeLineAttachment.getClipInfo(videoClip) == clipInfo) {
                    return videoClip.getPanAndScan();
                }
            }
        }
        return null;
    }

    /**
     * Does nothing for a null timeline. It removes the current theme, clears the main track and
     * the timeline effects, and then re-adds everything from TimelineData except the background.
     * It does not clear music, record audio, stickers or captions before adding them.
     */
    static void rebuildTimeline(NvsTimeline timeline) {
        if (null == timeline) {
            return;
        }
        timeline.removeCurrentTheme();

        NvsVideoTrack mainTrack = getMainVideoTrack(timeline);
        TimeLineRemoveHelper.clearVideoTrack(mainTrack);
        TimeLineRemoveHelper.clearTimelineEffects(timeline);

        TimeLineAddHelper.addVideoClips(timeline, TimelineData.instance().getClipInfoData());

        TimeLineAddHelper.applyTimelineEffects(timeline);
        TimeLineAddHelper.applyClipEffects(timeline);
        TimeLineAddHelper.addMusic(timeline, TimelineData.instance().getMusicData());
        TimeLineAddHelper.addRecordAudio(timeline, TimelineData.instance().getRecordAudioData());
        TimeLineAddHelper.addStickers(timeline, TimelineData.instance().getStickerData());
        TimeLineAddHelper.addCaptions(timeline, TimelineData.instance().getCaptionData());
    }

    /**
     * Leaves the main track holding only the given clip. Timeline effects are reapplied
     * afterwards, but clip effects are not.
     */
    static void replaceMainClip(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoTrack videoTrack = getMainVideoTrack(timeline);
        if (videoTrack == null) {
            return;
        }

        TimeLineRemoveHelper.clearVideoTrack(videoTrack);
        TimeLineRemoveHelper.clearTimelineEffects(timeline);

        TimeLineAddHelper.addVideoClip(videoTrack, clipInfo);
        TimeLineAddHelper.applyTimelineEffects(timeline);
    }

    /**
     * Returns the first track tagged photo_cut, or null. Unlike getMainVideoTrack, it never
     * creates a track, so a timeline built without includeBack gives null here.
     */
    static NvsVideoTrack getPhotoCutTrack(NvsTimeline timeline) {
        if (timeline == null) {
            return null;
        }

        NvsVideoTrack videoTrack = null;
        int trackCount = timeline.videoTrackCount();
        for (int i = 0; i < trackCount; ++i) {
            NvsVideoTrack currentTrack = timeline.getVideoTrackByIndex(i);
            Object videoTrackObject = currentTrack.getAttachment("key_videotrack");
            // The attachment is compared through toString, so any attached object whose string
            // form equals the tag also counts.
            if ((videoTrackObject != null) && TextUtils.equals(videoTrackObject.toString(), "value_videotrack_photo_cut")) {
                videoTrack = currentTrack;
                break;
            }
        }
        return videoTrack;
    }

    /**
     * Never returns null for a non-null timeline unless appendVideoTrack fails. When no track is
     * tagged main, a new track is appended, so calling this on such a timeline adds a track.
     */
    static NvsVideoTrack getMainVideoTrack(NvsTimeline timeline) {
        if (timeline == null) {
            return null;
        }

        NvsVideoTrack videoTrack = null;
        int trackCount = timeline.videoTrackCount();
        for (int i = 0; i < trackCount; ++i) {
            NvsVideoTrack currentTrack = timeline.getVideoTrackByIndex(i);

            Object videoTrackObject = currentTrack.getAttachment("key_videotrack");
            if ((videoTrackObject != null) && TextUtils.equals(videoTrackObject.toString(), "value_videotrack_main")) {
                videoTrack = currentTrack;
                break;
            }
        }

        if (videoTrack == null) {
            videoTrack = timeline.appendVideoTrack();
        }

        // Rewriting the tag on a found track stores the same value again. On a newly appended
        // track, it makes the next call find that track instead of appending another.
        if (videoTrack != null) {
            videoTrack.setAttachment("key_videotrack", "value_videotrack_main");
        }
        return videoTrack;
    }

    /**
     * Only tracks that TimeLineAttachment reports as picture-in-picture are touched. Each one is
     * emptied and then refilled from the PictureToPictureClipInfo attached to that track. The
     * main, back and photo_cut tracks are left alone unless TimeLineAttachment reports them as
     * picture-in-picture.
     */
    static void refreshAllTracks(NvsTimeline timeline) {
        if (timeline == null) {
            return;
        }

        int trackCount = timeline.videoTrackCount();
        for (int i = 0; i < trackCount; ++i) {
            NvsVideoTrack currentTrack = timeline.getVideoTrackByIndex(i);
            if (currentTrack == null) {
                continue;
            }

            if (!TimeLineAttachment.isPictureToPictureTrack(currentTrack)) {
                continue;
            }

            currentTrack.removeAllClips();
            TimeLineRefreshHelper.refreshPictureToPictureTrack(currentTrack, TimeLineAttachment.getPictureToPictureInfo(currentTrack));
        }
    }

    /**
     * Looks for the built-in "Transform 2D" effect on the main-track clip whose attached ClipInfo
     * is the same object as clipInfo. If a matching clip has no such effect, the search goes on to
     * later clips. The first effect found is returned, or null if there is none.
     */
    static NvsVideoFx getTransform2DFx(NvsTimeline timeline, ClipInfo clipInfo) {
        if (null == timeline || null == clipInfo) {
            return null;
        }

        NvsVideoTrack videoTrack = getMainVideoTrack(timeline);
        if (videoTrack == null) {
            return null;
        }

        int clipCount = videoTrack.getClipCount();
        for (int i = 0; i < clipCount; ++i) {
            NvsVideoClip videoClip = videoTrack.getClipByIndex(i);

            if (null != videoClip) {
                if (TimeLineAttachment.getClipInfo(videoClip) == clipInfo) {
                    for (int j = 0; j < videoClip.getFxCount(); ++j) {
                        NvsVideoFx videoFx = videoClip.getFxByIndex(j);
                        if (videoFx != null) {
                            if (TextUtils.equals(videoFx.getBuiltinVideoFxName(), "Transform 2D")) {
                                return videoFx;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the attachment through TimelineUtil2.getClipInfo, while the other lookups here use
     * TimeLineAttachment. If clipInfo is null, the first clip whose attached ClipInfo is also null
     * is returned.
     */
    static NvsVideoClip getMainVideoClip(NvsTimeline timeline, ClipInfo clipInfo) {
        if (timeline == null) {
            return null;
        }

        NvsVideoTrack videoTrack = getMainVideoTrack(timeline);
        if (videoTrack == null) {
            return null;
        }

        int clipCount = videoTrack.getClipCount();
        for (int i = 0; i < clipCount; ++i) {
            NvsVideoClip videoClip = videoTrack.getClipByIndex(i);
            if (videoClip != null && TimelineUtil2.getClipInfo(videoClip) == clipInfo) {
                return videoClip;
            }
        }

        return null;
    }

    /**
     * Same as replaceMainClip, but no effects of any kind are reapplied after the clear.
     */
    static void replaceMainTrackClip(NvsTimeline timeline, ClipInfo clipInfo) {
        NvsVideoTrack videoTrack = getMainVideoTrack(timeline);
        if (videoTrack == null) {
            return;
        }

        TimeLineRemoveHelper.clearVideoTrack(videoTrack);
        TimeLineRemoveHelper.clearTimelineEffects(timeline);

        TimeLineAddHelper.addVideoClip(videoTrack, clipInfo);
    }

    /**
     * Re-adds the list to the main track after clearing it. No timeline or clip effects are
     * reapplied, so the caller must apply any it needs.
     */
    static void setMainTrackClips(NvsTimeline timeline, ArrayList<ClipInfo> clipInfoList) {
        NvsVideoTrack videoTrack = getMainVideoTrack(timeline);
        if (videoTrack == null) {
            return;
        }

        TimeLineRemoveHelper.clearVideoTrack(videoTrack);
        TimeLineRemoveHelper.clearTimelineEffects(timeline);

        TimeLineAddHelper.addVideoClips(timeline, clipInfoList);
    }

    /**
     * Returns null when no track carries the back tag, for example on a timeline built without
     * includeBack. No track is created.
     */
    static NvsVideoTrack getBackVideoTrack(NvsTimeline timeline) {
        if (timeline == null) {
            return null;
        }

        NvsVideoTrack videoTrack = null;
        int trackCount = timeline.videoTrackCount();
        for (int i = 0; i < trackCount; ++i) {
            NvsVideoTrack currentTrack = timeline.getVideoTrackByIndex(i);
            Object videoTrackObject = currentTrack.getAttachment("key_videotrack");

            if ((videoTrackObject != null) && TextUtils.equals(videoTrackObject.toString(), "value_videotrack_back")) {
                videoTrack = currentTrack;
                break;
            }
        }
        return videoTrack;
    }

    /**
     * Only the first music track whose attached MusicInfo is the same object is checked, and only
     * its clip at index 0. A nonzero fade-out duration returns true. If that track has no clip,
     * the result is false without looking at later tracks.
     */
    static boolean isMusicFadeOut(NvsTimeline timeline, MusicInfo _musicInfo) {
        if (null == timeline) {
            return false;
        }

        if (null == _musicInfo) {
            return false;
        }

        for (int i = 0; i < timeline.audioTrackCount(); ++i) {
            NvsAudioTrack audioTrack = timeline.getAudioTrackByIndex(i);
            if (null == audioTrack) {
                continue;
            }

            if (!TimeLineAttachment.isMusicTrack(audioTrack)) {
                continue;
            }

            if (_musicInfo != TimeLineAttachment.getMusicInfo(audioTrack)) {
                continue;
            }

            NvsAudioClip audioClip = audioTrack.getClipByIndex(0);
            if (null == audioClip) {
                return false;
            }

            return (audioClip.getFadeOutDuration() != 0);
        }
        return false;
    }

    /**
     * Stores the info on the track's first clip under the "audio_order" key. It silently does
     * nothing if the track is null, is not a record-audio track, or has no clip. The info itself
     * is not null-checked.
     */
    static void setRecordAudioOrder(NvsAudioTrack audioTrack, RecordAudioInfo _recordAudioInfo) {
        if (null == audioTrack) {
            return;
        }

        if (!TimeLineAttachment.isRecordAudioTrack(audioTrack)) {
            return;
        }

        NvsAudioClip audioClip = audioTrack.getClipByIndex(0);
        if (audioClip == null) {
            return;
        }

        TimeLineAttachment.setAudioClipAttachment(audioClip, "audio_order", _recordAudioInfo);
    }

    /**
     * Mirrors setRecordAudioOrder for music tracks. Only clip 0 receives the attachment.
     */
    static void setMusicAudioOrder(NvsAudioTrack audioTrack, MusicInfo _musicInfo) {
        if (null == audioTrack) {
            return;
        }

        if (!TimeLineAttachment.isMusicTrack(audioTrack)) {
            return;
        }

        NvsAudioClip audioClip = audioTrack.getClipByIndex(0);
        if (audioClip == null) {
            return;
        }

        TimeLineAttachment.setAudioClipAttachment(audioClip, "audio_order", _musicInfo);
    }

    /**
     * Returns {inPoint, outPoint} of the main-track clip whose attached ClipInfo is clipInfo. On
     * any null input or no match, it returns {0, 0}, which looks the same as an empty range at the
     * start.
     */
    static long[] getClipRange(NvsTimeline timeline, ClipInfo clipInfo) {
        long[] range = new long[2];
        if (null == timeline) {
            return range;
        }

        if (null == clipInfo) {
            return range;
        }

        NvsVideoTrack videoTrack = getMainVideoTrack(timeline);
        if (videoTrack == null) {
            return range;
        }

        int clipCount = videoTrack.getClipCount();
        for (int i = 0; i < clipCount; ++i) {
            NvsVideoClip videoClip = videoTrack.getClipByIndex(i);
            if (null != videoClip) {
                if (TimeLineAttachment.getClipInfo(videoClip) == clipInfo) {
                    range[0] = videoClip.getInPoint();
                    range[1] = videoClip.getOutPoint();
                    return range;
                }
            }
        }
        return range;
    }

    /**
     * Searches the overlay track given by TimelineUtil2, not the main track. A clip covers the
     * half-open range [inPoint, outPoint), so a position exactly at a clip's out point belongs to
     * the next clip. The result is a new one-frame ClipInfo over the source file, not the stored
     * clip.
     */
    static ClipInfo getClipAtTime(NvsTimeline timeline, long timelinePosition) {
        if (timeline == null) {
            return null;
        }

        NvsVideoTrack videoTrack = TimelineUtil2.getOverlayVideoTrack(timeline);
        if (videoTrack == null) {
            return null;
        }

        long internalOffset = 0;
        ClipInfo foundClipInfo = null;
        boolean found = false;

        int clipCount = videoTrack.getClipCount();
        for (int i = 0; i < clipCount; ++i) {
            NvsVideoClip currentClip = videoTrack.getClipByIndex(i);
            if (currentClip == null) {
                continue;
            }

            if (timelinePosition >= currentClip.getInPoint() && timelinePosition < currentClip.getOutPoint()) {
                found = true;
                foundClipInfo = TimeLineAttachment.getClipInfo(currentClip);
                // the source time shown at that position
                internalOffset = currentClip.getTrimIn() + (long) ((timelinePosition - currentClip.getInPoint()) * currentClip.getSpeed());
                break;
            }
        }

        if (!found || foundClipInfo == null) {
            return null;
        }

        // Only the file path, the trim range and the speed are set on the new object. Other fields
        // of the found ClipInfo are not copied.
        ClipInfo newClipInfo = new ClipInfo();
        newClipInfo.setFilePath(foundClipInfo.getFilePath());
        newClipInfo.changeTrimIn(internalOffset);
        // one frame at 25 fps
        newClipInfo.changeTrimOut(internalOffset + 40000L);
        newClipInfo.setSpeed(foundClipInfo.getSpeed());
        return newClipInfo;
    }

    /**
     * Walks the timeline's animated stickers from first to last and returns the first one whose
     * attached StickerInfo is the same object. It returns null when there are no stickers or no
     * match.
     */
    static NvsTimelineAnimatedSticker findAnimatedSticker(NvsTimeline timeline, StickerInfo stickerInfo) {
        if (timeline == null || stickerInfo == null) {
            return null;
        }

        NvsTimelineAnimatedSticker targetSticker = null;
        NvsTimelineAnimatedSticker sticker = timeline.getFirstAnimatedSticker();
        if (sticker == null) {
            return null;
        }

        while (sticker != null) {
            if (TimeLineAttachment.getStickerInfo(sticker) == stickerInfo) {
                targetSticker = sticker;
                break;
            }
            sticker = timeline.getNextAnimatedSticker(sticker);
        }
        return targetSticker;
    }

    /**
     * Mirrors isMusicFadeOut but reads the fade-in duration. Only the first music track whose
     * attached MusicInfo is the same object decides the result.
     */
    static boolean isMusicFadeIn(NvsTimeline timeline, MusicInfo _musicInfo) {
        if (null == timeline) {
            return false;
        }

        if (null == _musicInfo) {
            return false;
        }

        for (int i = 0; i < timeline.audioTrackCount(); ++i) {
            NvsAudioTrack audioTrack = timeline.getAudioTrackByIndex(i);
            if (null == audioTrack) {
                continue;
            }

            if (!TimeLineAttachment.isMusicTrack(audioTrack)) {
                continue;
            }

            if (_musicInfo != TimeLineAttachment.getMusicInfo(audioTrack)) {
                continue;
            }

            NvsAudioClip audioClip = audioTrack.getClipByIndex(0);
            if (null == audioClip) {
                return false;
            }

            return (audioClip.getFadeInDuration() != 0);
        }
        return false;
    }

    /**
     * Finds the picture-in-picture track whose attached info is the same object as
     * pictureToPictureClipInfo, then the clip on it whose attached ClipInfo is clipInfo.
     */
    static NvsVideoClip getPipClip(NvsTimeline timeline, PictureToPictureClipInfo pictureToPictureClipInfo, ClipInfo clipInfo) {
        if (null == timeline ||
                null == pictureToPictureClipInfo ||
                null == clipInfo) {
            return null;
        }

        int trackCount = timeline.videoTrackCount();
        for (int i = 0; i < trackCount; ++i) {
            NvsVideoTrack videoTrack = timeline.getVideoTrackByIndex(i);
            if (null == videoTrack) {
                continue;
            }

            if (!TimeLineAttachment.isPictureToPictureTrack(videoTrack)) {
                continue;
            }

            if (TimeLineAttachment.getPictureToPictureInfo(videoTrack) != pictureToPictureClipInfo) {
                continue;
            }

            int clipCount = videoTrack.getClipCount();
            for (int j = 0; j < clipCount; ++j) {
                NvsVideoClip videoClip = videoTrack.getClipByIndex(j);
                if (null == videoClip) {
                    continue;
                }

                if (TimeLineAttachment.getClipInfo(videoClip) != clipInfo) {
                    continue;
                }
                return videoClip;
            }
            // The search stops at the first matching track, so a clip that only sits on a later
            // track with the same info is not found.
            return null;
        }
        return null;
    }

    /**
     * Returns {0, 0} when any input is null or no clip is found. Otherwise it returns the clip's
     * {inPoint, outPoint}.
     */
    static long[] getPipClipRange(NvsTimeline timeline, PictureToPictureClipInfo pictureToPictureClipInfo, ClipInfo clipInfo) {
        long[] range = new long[2];
        if (null == timeline ||
                null == pictureToPictureClipInfo ||
                null == clipInfo) {
            return range;
        }

        NvsVideoClip videoClip = getPipClip(timeline, pictureToPictureClipInfo, clipInfo);
        if (null != videoClip) {
            range[0] = videoClip.getInPoint();
            range[1] = videoClip.getOutPoint();
        }
        return range;
    }

    /**
     * Creates a fixed 1280x720, 25 fps, stereo 44100 Hz timeline holding one image clip. It
     * ignores TimelineData and returns null instead of initialising the streaming context when
     * none exists. Its single track gets no "key_videotrack" tag, so calling getMainVideoTrack on
     * this timeline appends a second track.
     */
    static NvsTimeline createDefaultTimeline() {

        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        videoEditRes.imageWidth = 1280;
        videoEditRes.imageHeight = 720;

        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        if (null == streamingContext) {
            return null;
        }

        // Square pixel aspect ratio
        videoEditRes.imagePAR = new NvsRational(1, 1);

        // Set the timeline frame rate to 25 frames per second
        NvsRational videoFps = new NvsRational(25, 1);
        // Set the timeline audio sample rate to 44100 HZ
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 44100;
        // Set the timeline audio channel count to 2
        audioEditRes.channelCount = 2;

        // Create the timeline
        NvsTimeline timeline = streamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
        if (null == timeline) {
            return null;
        }

        // Append a video track
        NvsVideoTrack videoTrack = timeline.appendVideoTrack();
        if (null == videoTrack) {
            return null;
        }

        // Add an image clip
        NvsClip videoClip = videoTrack.appendClip("assets:/custom.png");
        if (null == videoClip) {
            return null;
        }

        // Change the video clip's trim-out point to 4s
        videoClip.changeTrimOutPoint(4000000, true);

        return timeline;
    }
}
