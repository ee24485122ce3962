/*
 * Public entry point to the music-beat timeline code for callers outside this package. Most
 * methods pass their arguments straight to TimelineMusicHelper, so that class's null checks,
 * track-index rules and reference matching apply unchanged. Only getVideoTrack works on the
 * timeline directly, and compileVideo hands the export to VideoCompileUtil with a fixed last
 * argument of 8.
 */
package com.nv.sdk.timeline.music;

import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsObject;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.utils.VideoCompileUtil;

import java.util.ArrayList;

public class TimelineMusicUtil {

    /**
     * 创建音乐卡点 Timeline
     */
    public static NvsTimeline createTimeline() {
        return TimelineMusicHelper.createTimeline();
    }


    /**
     * 根据卡点信息，重新拼接上音乐
     */
    public static void appendCutMusicClips(NvsTimeline nvsTimeline, ArrayList<MusicInfo> musicInfos){
        // Clears both first tracks and rebuilds them from the cut ranges; use appendMusicClips to
        // add after existing clips instead.
        TimelineMusicHelper.appendCutMusicClips(nvsTimeline, musicInfos);
    }


    /**
     * 更新音乐音量
     */
    public static void updateMusicVolume(NvsTimeline timeline){
        TimelineMusicHelper.updateMusicVolume(timeline);
    }


    /**
     * 获取视频轨
     */
    public static NvsVideoTrack getVideoTrack(NvsTimeline timeline){
        // Unlike the forwarded calls, a null timeline throws here; with no video track the result
        // is null.
        return timeline.getVideoTrackByIndex(0);
    }


    /**
     * 重置 Clip 上的 trim
     */
    public static void resetClipTrims(NvsTimeline nvsTimeline){
        TimelineMusicHelper.resetClipTrims(nvsTimeline);
    }


    /**
     * 增加占位视频轨
     */
    public static void addPlaceholderVideoTrack(NvsTimeline nvsTimeline){
        TimelineMusicHelper.addPlaceholderVideoTrack(nvsTimeline);
    }


    /**
     * 按音乐信息中的速度调整视频轨和音频轨上的片段
     */
    public static void applyMusicSpeed(NvsTimeline nvsTimeline){
        TimelineMusicHelper.applyMusicSpeed(nvsTimeline);
    }


    /**
     * 移除音乐关联的片段
     */
    public static void removeMusicInfo(NvsTimeline nvsTimeline, MusicInfo musicInfo){
        // Matches by object identity, so pass the same MusicInfo instance that was appended.
        TimelineMusicHelper.removeMusicInfo(nvsTimeline, musicInfo);
    }


    /**
     * 追加音乐关联的片段(视频/音频)
     */
    public static void appendMusicClips(NvsTimeline nvsTimeline, ArrayList<MusicInfo> musicInfos){
        TimelineMusicHelper.appendMusicClips(nvsTimeline, musicInfos);
    }


    /**
     * 寻找音乐所在的音轨
     */
    public static NvsAudioTrack findAudioTrack(NvsTimeline nvsTimeline, MusicInfo musicInfo){
        return TimelineMusicHelper.findAudioTrack(nvsTimeline, musicInfo);
    }


    public static MusicInfo getMusicInfo(NvsObject clip){
        // Reads the MUSIC_KEY attachment, which the append methods set on the image clips.
        return TimelineMusicHelper.getMusicInfo(clip);
    }


    /**
     * 返回指定音频clip的片段位置
     */
    public static long[] getClipTimeRange(NvsTimeline nvsTimeline, int index){
        // Returns {start, end} of the clip at that index on audio track 0, derived from trims and
        // speeds rather than read from the clip.
        return TimelineMusicHelper.getClipTimeRange(nvsTimeline, index);
    }


    /**
     * Timeline 合成视频
     */
    public static void compileVideo(NvsStreamingContext streamingContext, NvsTimeline nvsTimeline, String exportPath, long in, long out){
        // The in and out points pass through unchanged, and the trailing 8 is the same for every
        // export made here.
        VideoCompileUtil.compileVideo(streamingContext, nvsTimeline, exportPath, in, out, 8);
    }


    /**
     * 获取 AudioClip 对象
     */
    public static NvsAudioClip findAudioClip(NvsTimeline nvsTimeline, MusicInfo musicInfo){
        return TimelineMusicHelper.findAudioClip(nvsTimeline, musicInfo);
    }

}
