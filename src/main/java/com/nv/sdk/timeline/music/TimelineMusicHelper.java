/*
 * Builds and edits a music-beat timeline on the Meicam SDK, where video track 0 holds one
 * still-image clip per MusicInfo and audio track 0 holds the matching audio clips. Each image clip
 * stores its MusicInfo as an attachment under MUSIC_KEY, and audio clips are tied to theirs
 * through TimelineUtil2.getMusicInfo. The later volume, speed, trim, removal and lookup methods
 * find clips through that link, and removal and lookup compare MusicInfo by reference. The
 * placeholder image is copied from the app assets into the music image directory the first time it
 * is needed.
 */
package com.nv.sdk.timeline.music;

import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsObject;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.PathUtils;
import com.nv.sdk.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class TimelineMusicHelper {

    /**
     * Attachment key under which each image clip on the video track keeps its MusicInfo;
     * getMusicInfo reads the same key.
     */
    static final String MUSIC_KEY = "music_key";


    /**
     * 创建音乐卡点 Timeline
     */
    static NvsTimeline createTimeline() {
        // With no streaming context available, no timeline is built and the caller gets null.
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext == null) {
            LogUtils.debug("failed to get streamingContext");
            return null;
        }
        // The resolution from Util is kept only when both sides are non-zero; otherwise it falls
        // back to a 480 wide by 720 high frame.
        NvsVideoResolution videoEditRes = Util.getVideoResolution(16);
        if (videoEditRes == null) {
            videoEditRes = new NvsVideoResolution();
        }
        if (videoEditRes.imageWidth == 0 || videoEditRes.imageHeight == 0) {
            videoEditRes.imageWidth = 480;
            videoEditRes.imageHeight = 720;
        }
        // Pixel aspect, 25 fps and 44.1 kHz stereo are fixed here whatever resolution was chosen
        // above.
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsRational videoFPS = new NvsRational(25, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 44100;
        audioEditRes.channelCount = 2;
        return streamingContext.createTimeline(videoEditRes, videoFPS, audioEditRes);
    }


    /**
     * 根据卡点信息，重新拼接上音乐
     */
    static void appendCutMusicClips(NvsTimeline nvsTimeline, ArrayList<MusicInfo> musicInfos) {
        // A null timeline or a null or empty list returns early, so the existing clips are left
        // untouched.
        if (nvsTimeline == null || musicInfos == null || musicInfos.isEmpty()) return;
        String jpgPath = PathUtils.MUSIC_IMAGE_DIR + PathUtils.MUSIC_IMAGE_NAME;
        File file = new File(jpgPath);
        // The image is copied from the assets only once; a failed copy is only printed, and the
        // existence re-check below then ends the call.
        if (!file.exists()) {
            try {
                FileUtils.writeStreamToFile(LibUtils.getContext().getAssets().open("musci.png"), jpgPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        file = new File(jpgPath);
        if (!file.exists()) return;
        // The first tracks are reused if present, otherwise created, so later index-0 lookups in
        // this class find them.
        NvsVideoTrack videoTrack = nvsTimeline.getVideoTrackByIndex(0);
        if (videoTrack == null) {
            videoTrack = nvsTimeline.appendVideoTrack();
        }
        if (videoTrack == null) return;
        videoTrack.setAttachment("key_videotrack", "value_videotrack_main");
        NvsAudioTrack audioTrack = nvsTimeline.getAudioTrackByIndex(0);
        if (audioTrack == null) {
            audioTrack = nvsTimeline.appendAudioTrack();
        }
        if (audioTrack == null) return;

        // Both tracks are cleared first, which makes this a rebuild rather than an append like
        // appendMusicClips.
        videoTrack.removeAllClips();
        audioTrack.removeAllClips();

        for (MusicInfo musicInfo : musicInfos) {
            // Each image clip lasts the cut length, so the video track keeps pace with the audio
            // cuts, e.g. cut in 2000000 and out 5000000 gives an image clip 3000000 long.
            NvsVideoClip videoClip = videoTrack.appendClip(jpgPath, 0, musicInfo.getCutTrimout() - musicInfo.getCutTrimin());
            // If the image clip cannot be added, the audio clip for that entry is skipped too,
            // keeping the two tracks paired one to one.
            if (videoClip == null) continue;
            videoClip.setAttachment(MUSIC_KEY, musicInfo);
            //添加音乐卡点信息
            TimelineUtil2.appendCutAudioClip(audioTrack, musicInfo, true);
        }
    }


    /**
     * 更新音乐音量
     */
    static void updateMusicVolume(NvsTimeline timeline) {
        if (timeline == null) return;
        // Only the first audio track is updated; clips with no linked MusicInfo keep their current
        // gain.
        NvsAudioTrack track = timeline.getAudioTrackByIndex(0);
        if (track != null) {
            int count = track.getClipCount();
            for (int i = 0; i < count; i++) {
                NvsAudioClip audioClip = track.getClipByIndex(i);
                if (audioClip != null) {
                    BaseInfo musicInfo = TimelineUtil2.getMusicInfo(audioClip);
                    if (musicInfo != null) {
                        // The stored volume is applied equally to the left and right gain.
                        audioClip.setVolumeGain(musicInfo.getVolume(), musicInfo.getVolume());
                    }
                }
            }
        }
    }


    /**
     * 移除音乐关联的片段
     */
    static void removeMusicInfo(NvsTimeline nvsTimeline, MusicInfo musicInfo) {
        // Expects a non-null timeline.
        NvsVideoTrack videoTrack = nvsTimeline.getVideoTrackByIndex(0);
        if (videoTrack == null) {
            return;
        }
        NvsAudioTrack audioTrack = nvsTimeline.getAudioTrackByIndex(0);
        if (audioTrack == null) {
            return;
        }
        int audioClipCount = audioTrack.getClipCount();
        int videoClipCount = videoTrack.getClipCount();
        // Walking from the last index down means a removal never shifts a clip that has not been
        // visited yet; the counts were read before either loop.
        for (int i = videoClipCount - 1; i >= 0; i--) {
            NvsObject clip = videoTrack.getClipByIndex(i);
            if (clip == null) continue;
            MusicInfo info = (MusicInfo) clip.getAttachment(MUSIC_KEY);
            // Identity comparison: a distinct MusicInfo with equal content is not removed.
            if (info != null && musicInfo == info) {
                videoTrack.removeClip(i, false);
            }
        }
        for (int i = audioClipCount - 1; i >= 0; i--) {
            NvsAudioClip audioClip = audioTrack.getClipByIndex(i);
            if (audioClip == null) continue;
            MusicInfo info = TimelineUtil2.getMusicInfo(audioClip);
            if (info != null && musicInfo == info) {
                audioTrack.removeClip(i, false);
            }
        }
    }


    /**
     * 增加占位视频轨
     */
    static void addPlaceholderVideoTrack(NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) return;
        String jpgPath = PathUtils.MUSIC_IMAGE_DIR + PathUtils.MUSIC_IMAGE_NAME;
        File file = new File(jpgPath);
        if (!file.exists()) {
            try {
                FileUtils.writeStreamToFile(LibUtils.getContext().getAssets().open("musci.png"), jpgPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        file = new File(jpgPath);
        if (!file.exists()) return;
        ClipInfo clipInfo = new ClipInfo();
        clipInfo.setFilePath(jpgPath);
        // Always appends a new video track rather than reusing index 0, so it is track 0 only when
        // the timeline had no video track before.
        NvsVideoTrack videoTrack = nvsTimeline.appendVideoTrack();
        if (videoTrack == null) return;
        TimelineUtil2.addClipToVideoTrack(videoTrack, clipInfo);
    }


    /**
     * 按音乐信息中的速度调整视频轨和音频轨上的片段
     */
    static void applyMusicSpeed(NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            return;
        }
        NvsVideoTrack videoTrack = nvsTimeline.getVideoTrackByIndex(0);
        if (videoTrack == null) {
            return;
        }
        NvsAudioTrack audioTrack = nvsTimeline.getAudioTrackByIndex(0);
        if (audioTrack == null) {
            return;
        }
        int audioClipCount = audioTrack.getClipCount();
        int videoClipCount = videoTrack.getClipCount();
        // Speed is applied to each linked clip on both tracks, so a speed of 2 halves both the
        // image clip and its audio clip on the timeline and they stay aligned.
        for (int i = 0; i < videoClipCount; i++) {
            NvsVideoClip clip = videoTrack.getClipByIndex(i);
            if (clip == null) continue;
            MusicInfo info = (MusicInfo) clip.getAttachment(MUSIC_KEY);
            if (info != null) {
                clip.changeSpeed(info.getSpeed(), true);
                LogUtils.debug("changeMusicSpeed ==> " + clip.getTrimOut());
            }
        }
        for (int i = 0; i < audioClipCount; i++) {
            NvsAudioClip clip = audioTrack.getClipByIndex(i);
            if (clip == null) continue;
            MusicInfo info = TimelineUtil2.getMusicInfo(clip);
            if (info != null) {
                clip.changeSpeed(info.getSpeed(), true);
            }
        }
    }


    /**
     * 重置 Clip 上的 trim
     */
    static void resetClipTrims(NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) return;
        NvsVideoTrack videoTrack = nvsTimeline.getVideoTrackByIndex(0);
        if (videoTrack == null) return;
        NvsAudioTrack audioTrack = nvsTimeline.getAudioTrackByIndex(0);
        if (audioTrack == null) return;
        int audioClipCount = audioTrack.getClipCount();
        int videoClipCount = videoTrack.getClipCount();
        for (int i = 0; i < videoClipCount; i++) {
            NvsVideoClip clip = videoTrack.getClipByIndex(i);
            if (clip == null) continue;
            MusicInfo info = (MusicInfo) clip.getAttachment(MUSIC_KEY);
            if (info != null) {
                // The image clip starts at 0 in its source, so its trim-out is the cut length;
                // e.g. cut 2000000 to 5000000 gives a video trim of 0 to 3000000.
                clip.changeTrimOutPoint(info.getCutTrimout() - info.getCutTrimin(), true);
            }
        }
        for (int i = 0; i < audioClipCount; i++) {
            NvsAudioClip clip = audioTrack.getClipByIndex(i);
            if (clip == null) continue;
            MusicInfo info = TimelineUtil2.getMusicInfo(clip);
            if (info != null) {
                // The audio clip is trimmed to the cut range itself within its source, 2000000 to
                // 5000000 in the same example.
                clip.changeTrimInPoint(info.getCutTrimin(), true);
                clip.changeTrimOutPoint(info.getCutTrimout(), true);
            }
        }
    }


    /**
     * 追加音乐关联的片段(视频/音频)
     */
    static void appendMusicClips(NvsTimeline nvsTimeline, ArrayList<MusicInfo> musicInfos) {
        // Unlike appendCutMusicClips, the tracks are not cleared; new clips go after any existing
        // ones, and each uses the full trim range rather than the cut range.
        if (nvsTimeline == null || musicInfos == null || musicInfos.isEmpty()) return;
        String jpgPath = PathUtils.MUSIC_IMAGE_DIR + PathUtils.MUSIC_IMAGE_NAME;
        File file = new File(jpgPath);
        if (!file.exists()) {
            try {
                FileUtils.writeStreamToFile(LibUtils.getContext().getAssets().open("musci.png"), jpgPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        file = new File(jpgPath);
        if (!file.exists()) return;
        NvsVideoTrack videoTrack = nvsTimeline.getVideoTrackByIndex(0);
        if (videoTrack == null) {
            videoTrack = nvsTimeline.appendVideoTrack();
        }
        if (videoTrack == null) return;
        videoTrack.setAttachment("key_videotrack", "value_videotrack_main");
        NvsAudioTrack audioTrack = nvsTimeline.getAudioTrackByIndex(0);
        if (audioTrack == null) {
            audioTrack = nvsTimeline.appendAudioTrack();
        }
        if (audioTrack == null) return;

        for (MusicInfo musicInfo : musicInfos) {
            // Image length equals the full trim span, e.g. trim in 0 and out 8000000 gives an
            // image clip 8000000 long.
            NvsVideoClip videoClip = videoTrack.appendClip(jpgPath, 0, musicInfo.getTrimOut() - musicInfo.getTrimIn());
            if (videoClip == null) continue;
            videoClip.setAttachment(MUSIC_KEY, musicInfo);
            //添加音乐卡点信息
            TimelineUtil2.appendAudioClip(audioTrack, musicInfo, true);
        }
    }


    /**
     * 寻找音乐所在的音轨
     */
    static NvsAudioTrack findAudioTrack(NvsTimeline nvsTimeline, MusicInfo musicInfo) {
        int audioCount;
        NvsAudioTrack audioTrack;
        int audioClipCount;
        NvsAudioClip audioClip;
        if (nvsTimeline == null || musicInfo == null) {
            return null;
        }
        // Every audio track is searched, not just the first; the first track holding a clip linked
        // to this same MusicInfo object is returned, or null if none is.
        audioCount = nvsTimeline.audioTrackCount();
        for (int i = 0; i < audioCount; i++) {
            audioTrack = nvsTimeline.getAudioTrackByIndex(i);
            if (audioTrack == null) continue;
            audioClipCount = audioTrack.getClipCount();
            for (int j = 0; j < audioClipCount; j++) {
                audioClip = audioTrack.getClipByIndex(j);
                if (audioClip == null) continue;
                MusicInfo info = TimelineUtil2.getMusicInfo(audioClip);
                if (info != null && musicInfo == info) {
                    return audioTrack;
                }
            }
        }
        return null;
    }


    /**
     * Reads only the MUSIC_KEY attachment that the append methods set on image clips; a clip
     * without one gives null.
     */
    static MusicInfo getMusicInfo(NvsObject clip) {
        return (MusicInfo) clip.getAttachment(MUSIC_KEY);
    }


    /**
     * 返回指定音频clip的片段位置
     */
    static long[] getClipTimeRange(NvsTimeline nvsTimeline, int index) {
        // Expects a non-null timeline; returns null when there is no audio track.
        NvsAudioTrack track = nvsTimeline.getAudioTrackByIndex(0);
        if (track == null) return null;
        int clipCount = track.getClipCount();
        long startTime = 0;
        long[] time = new long[2];
        // Positions are derived by adding each earlier clip's timeline length, (trimOut - trimIn)
        // / speed, from zero, e.g. clips of 3000000 at speed 1 and 4000000 at speed 2 give index 1
        // the range 3000000 to 5000000.
        for (int i = 0; i < clipCount; i++) {
            NvsClip nvsClip = track.getClipByIndex(i);
            if (nvsClip == null) continue;
            long clipTrimin = nvsClip.getTrimIn();
            long clipTrimout = nvsClip.getTrimOut();
            double clipSpeed = nvsClip.getSpeed();
            // A null clip is skipped but still counts as an index; if index is never reached,
            // time[0] becomes the total length and time[1] stays 0.
            if (i == index) {
                time[1] = (long) (startTime + (clipTrimout - clipTrimin) / clipSpeed);
                break;
            }
            // The cast truncates each step, so a long run of fractional lengths can drift by a few
            // units.
            startTime = (long) (startTime + (clipTrimout - clipTrimin) / clipSpeed);
        }
        time[0] = startTime;
        return time;
    }


    /**
     * 获取 AudioClip 对象
     */
    static NvsAudioClip findAudioClip(NvsTimeline nvsTimeline, MusicInfo musicInfo) {
        int audioCount;
        NvsAudioTrack audioTrack;
        int audioClipCount;
        NvsAudioClip audioClip;
        if (nvsTimeline == null || musicInfo == null) {
            return null;
        }
        // Same search as findAudioTrack, but the matching clip itself is returned.
        audioCount = nvsTimeline.audioTrackCount();
        for (int i = 0; i < audioCount; i++) {
            audioTrack = nvsTimeline.getAudioTrackByIndex(i);
            if (audioTrack == null) continue;
            audioClipCount = audioTrack.getClipCount();
            for (int j = 0; j < audioClipCount; j++) {
                audioClip = audioTrack.getClipByIndex(j);
                if (audioClip == null) continue;
                MusicInfo info = TimelineUtil2.getMusicInfo(audioClip);
                if (info != null && musicInfo == info) {
                    return audioClip;
                }
            }
        }
        return null;
    }
}
