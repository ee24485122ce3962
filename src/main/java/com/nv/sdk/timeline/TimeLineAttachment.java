/*
 * Wraps the engine's key/value attachment store in typed getters and setters. Every read goes
 * through get, which yields null for a null object, a missing key or a value of another class.
 * Every write goes through set, which skips a null object. Track roles are compared as strings,
 * and the audio-track getters look only at a track's first clip. Three methods are aliases that
 * just forward to another.
 */
package com.nv.sdk.timeline;

import android.text.TextUtils;

import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsObject;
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
 * Reads and writes the data objects attached to engine objects. A main-track clip (and its
 * effects) carries its ClipInfo, an audio clip its MusicInfo or RecordAudioInfo under
 * "audio_order", a caption or sticker its info under "video_order"; tracks carry their role.
 */
class TimeLineAttachment {

    static final String KEY_CLIP_INFO = "clip_info";
    static final String KEY_AUDIO_ORDER = "audio_order";
    static final String KEY_VIDEO_ORDER = "video_order";
    static final String KEY_FX_INFO = "fx_info";
    static final String KEY_PIP_INFO = "pip_info";
    static final String KEY_TIMELINE_FLOAT = "timeline_float";
    static final String KEY_VIDEO_TRACK = "key_videotrack";
    static final String KEY_AUDIO_TRACK = "key_audiotrack";
    static final String VALUE_MUSIC = "value_audiotrack_music";
    static final String VALUE_RECORD = "value_audiotrack_record";
    static final String VALUE_PIP = "value_videotrack_pip";

    /** The attachment if it is of that type, else null. */
    private static <T> T get(NvsObject object, String key, Class<T> type) {
        // isInstance is false for null, so a null object, a missing key and a value of the wrong
        // class all give null instead of a ClassCastException.
        Object value = object == null ? null : object.getAttachment(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    private static void set(NvsObject object, String key, Object value) {
        // A null object is skipped silently, so callers may pass a lookup result unchecked.
        if (object != null) {
            object.setAttachment(key, value);
        }
    }

    /**
     * Captions and stickers share the video_order key; the requested class decides which kind a
     * value matches.
     */
    static CaptionInfo getCaptionInfo(NvsTimelineCaption caption) {
        return get(caption, KEY_VIDEO_ORDER, CaptionInfo.class);
    }

    /**
     * Stores under the key passed in, so getCaptionInfo finds the value only when that key is
     * KEY_VIDEO_ORDER.
     */
    static void setCaptionAttachment(NvsTimelineCaption caption, String key, CaptionInfo info) {
        set(caption, key, info);
    }

    static StickerInfo getStickerInfo(NvsTimelineAnimatedSticker sticker) {
        return get(sticker, KEY_VIDEO_ORDER, StickerInfo.class);
    }

    static void setStickerAttachment(NvsTimelineAnimatedSticker sticker, String key, StickerInfo info) {
        set(sticker, key, info);
    }

    /**
     * Clips and effects both use clip_info; the method chosen decides which engine object is read.
     */
    static ClipInfo getClipInfo(NvsVideoClip clip) {
        return get(clip, KEY_CLIP_INFO, ClipInfo.class);
    }

    static ClipInfo getFxClipInfo(NvsVideoFx fx) {
        return get(fx, KEY_CLIP_INFO, ClipInfo.class);
    }

    static VideoFxInfo getVideoFxInfo(NvsVideoFx fx) {
        return get(fx, KEY_FX_INFO, VideoFxInfo.class);
    }

    static MusicInfo getMusicInfoFromClip(NvsAudioClip clip) {
        return get(clip, KEY_AUDIO_ORDER, MusicInfo.class);
    }

    /** The music of the track's first clip. */
    static MusicInfo getMusicInfo(NvsAudioTrack track) {
        // Only clip 0 is read: a track whose first clip carries no MusicInfo reads as having none,
        // whatever its later clips carry.
        return track == null ? null : getMusicInfoFromClip(track.getClipByIndex(0));
    }

    /** The recording of the track's first clip. */
    static RecordAudioInfo getRecordAudioInfo(NvsAudioTrack track) {
        // Music and recordings share audio_order, and the class check in get separates them, so a
        // music track reads as null here.
        return track == null ? null : get(track.getClipByIndex(0), KEY_AUDIO_ORDER, RecordAudioInfo.class);
    }

    static void setAudioClipAttachment(NvsAudioClip clip, String key, Object value) {
        set(clip, key, value);
    }

    /**
     * Takes only a String, which matches the string comparison in isMusicTrack and
     * isRecordAudioTrack.
     */
    static void setAudioTrackAttachment(NvsAudioTrack track, String key, String value) {
        set(track, key, value);
    }

    static boolean isMusicTrack(NvsAudioTrack track) {
        // String.valueOf turns a missing attachment into the text "null", which never equals
        // VALUE_MUSIC, so an unmarked track counts as no music track.
        return track != null && TextUtils.equals(String.valueOf(track.getAttachment(KEY_AUDIO_TRACK)), VALUE_MUSIC);
    }

    static boolean isRecordAudioTrack(NvsAudioTrack track) {
        // Same string test as isMusicTrack, against VALUE_RECORD.
        return track != null && TextUtils.equals(String.valueOf(track.getAttachment(KEY_AUDIO_TRACK)), VALUE_RECORD);
    }

    static boolean isRecordTrack(NvsAudioTrack track) {
        return isRecordAudioTrack(track);
    }

    static boolean isPictureToPictureTrack(NvsVideoTrack track) {
        // A video track counts as picture-in-picture only when its role attachment is exactly
        // VALUE_PIP.
        return track != null && TextUtils.equals(String.valueOf(track.getAttachment(KEY_VIDEO_TRACK)), VALUE_PIP);
    }

    static boolean isPictureTrack(NvsVideoTrack track) {
        return isPictureToPictureTrack(track);
    }

    static PictureToPictureClipInfo getPictureToPictureInfo(NvsVideoTrack track) {
        return get(track, KEY_PIP_INFO, PictureToPictureClipInfo.class);
    }

    static PictureToPictureClipInfo getPipInfo(NvsVideoTrack track) {
        return getPictureToPictureInfo(track);
    }

    /** 0 while unset. */
    static float getTimelineFloat(NvsTimeline timeline) {
        // setTimelineFloat boxes its value to Float, so it passes the class check. Any other value
        // under the key reads as 0.
        Float value = get(timeline, KEY_TIMELINE_FLOAT, Float.class);
        return value == null ? 0 : value;
    }

    static void setTimelineFloat(NvsTimeline timeline, float value) {
        set(timeline, KEY_TIMELINE_FLOAT, value);
    }
}
