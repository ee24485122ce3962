/*
 * Provides static timeline editing operations for the Meicam streaming SDK. Most methods forward a
 * single call to TimeLineHelper, TimeLineAddHelper, TimeLineRefreshHelper, TimeLineRemoveHelper or
 * TimeLineAttachment, so callers have one entry point. A few methods use the SDK directly:
 * creating a timeline with retries, reading the playback position, removing a timeline and
 * resizing it. The TimelineData singleton is the shared project state; methods here read its back
 * info, clip list, cover and ratio and write the new resolution back to it. rebuildClips,
 * resetTimeline, rebuildTimeline and refreshClipIndices first change the main track and then call
 * addClipsToTracks with the back info, so the other tracks are laid again over the new main-track
 * layout.
 */
package com.nv.sdk.timeline;

import android.content.Context;

import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioFx;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsPanAndScan;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsTrack;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.PictureToPictureClipInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.StickerInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.dataInfo.VideoFxInfo;
import com.nv.sdk.utils.Util;

import java.util.ArrayList;

/**
 * 剪辑时间线的操作工具类
 */
public class TimelineUtil2 {

    /**
     * 创建一个时间线
     *
     * @return SDK的时间线对象
     */
    public static NvsTimeline createTimeline(Context context, boolean isMainTimeline) {
        // The first attempt passes 0 as the attempt index, and the retry loop below continues the
        // same counter.
        NvsTimeline nvsTimeline = TimeLineHelper.buildTimeline(context, isMainTimeline, 0);
        //若创建不成功，则再次创建
        if (nvsTimeline == null) {
            int repeat = 1;
            // The loop makes at most five more attempts, with indices 1 to 5, and stops at the
            // first non-null timeline, so buildTimeline runs at most six times. Example: if
            // attempts 0, 1 and 2 fail and attempt 3 succeeds, buildTimeline is called four times
            // and repeat ends at 4.
            while (repeat < 6 && nvsTimeline == null) {
                nvsTimeline = TimeLineHelper.buildTimeline(context, isMainTimeline, repeat);
                repeat++;
            }
        }
        // This is still null if all six attempts fail, so callers must check the result before
        // using it.
        return nvsTimeline;
    }

    /**
     * 设置时间线的浮点属性
     *
     * @param nvsTimeline 需要设置该属性的时间线对象
     * @param value       value
     */
    public static void setTimelineFloat(NvsTimeline nvsTimeline, float value) {
        // The value is stored through TimeLineAttachment and read back by getTimelineFloat through
        // the same helper, so the two methods must stay paired.
        TimeLineAttachment.setTimelineFloat(nvsTimeline, value);
    }

    /**
     * 重设时间线上裁剪列表
     *
     * @param nvsTimeline 安装剪辑列表的时间线
     * @param arrayList   剪辑列表
     */
    public static void rebuildClips(NvsTimeline nvsTimeline, ArrayList<ClipInfo> arrayList) {
        // The main track is rebuilt from the given list before addClipsToTracks runs, so the other
        // tracks are re-added against the new clip layout. Reversing the two calls would lay them
        // over the old main clips.
        TimeLineHelper.rebuildMainTrack(nvsTimeline, arrayList);
        // This list comes from the TimelineData singleton, not from the argument, so the shared
        // project state must already hold the back info when this runs.
        addClipsToTracks(nvsTimeline, TimelineData.instance().getBackInfo());
    }

    /**
     * 为时间线设置音频库
     *
     * @param timeline         安装音频的时间线
     * @param recordAudioInfos 音频列表
     */
    public static void setRecordAudios(NvsTimeline timeline, ArrayList<RecordAudioInfo> recordAudioInfos) {
        TimeLineHelper.replaceRecordAudio(timeline, recordAudioInfos);
    }

    /**
     * 获取时间线上的主轨道
     */
    public static NvsVideoTrack getMainVideoTrack(NvsTimeline nvsTimeline) {
        // This resolves through TimeLineHelper.getBackVideoTrack, while getOverlayVideoTrack
        // resolves through TimeLineHelper.getMainVideoTrack. Keep that pairing when changing
        // either method, because callers depend on which track each one returns.
        return TimeLineHelper.getBackVideoTrack(nvsTimeline);
    }

    /**
     * 标记该音轨为录音轨道
     */
    public static void markRecordTrack(NvsAudioTrack nvsAudioTrack) {
        // Record and music marks share the key "key_audiotrack" and differ only in their value.
        // isRecordTrack and isMusicTrack query the same TimeLineAttachment helper to tell the two
        // kinds of track apart.
        TimeLineAttachment.setAudioTrackAttachment(nvsAudioTrack, "key_audiotrack", "value_audiotrack_record");
    }

    /**
     * 获取时间线上的叠加轨道
     */
    public static NvsVideoTrack getOverlayVideoTrack(NvsTimeline nvsTimeline) {
        return TimeLineHelper.getMainVideoTrack(nvsTimeline);
    }

    /**
     * 获取时间线的浮点属性
     *
     * @param nvsTimeline 需要获取该属性的时间线对象
     * @return 时间线的浮点属性
     */
    public static float getTimelineFloat(NvsTimeline nvsTimeline) {
        return TimeLineAttachment.getTimelineFloat(nvsTimeline);
    }

    /**
     * 根据剪辑对象的wrapper刷新剪辑内容（位置除外）
     *
     * @param nvsTimeline 需要刷新剪辑的时间线对象
     * @param clipInfo    待刷新的clipInfo
     */

    public static void refreshClip(NvsTimeline nvsTimeline, ClipInfo clipInfo) {
        TimeLineRefreshHelper.refreshClip(nvsTimeline, clipInfo);
    }

    /**
     * 重置时间线，将时间线复原
     */
    public static void resetTimeline(NvsTimeline timeline) {
        //清除主轨道剪辑、回到firstVideo
        TimeLineHelper.rebuildTimeline(timeline);
        //重新加载主轨道剪辑
        addClipsToTracks(timeline, TimelineData.instance().getBackInfo());
    }

    /**
     * 刷新单个剪辑的音频（音量除外）
     *
     * @param nvsTimeline 需要刷新剪辑的时间线
     * @param clipInfo    待刷新的clipInfo
     */
    public static void refreshClipAudio(NvsTimeline nvsTimeline, ClipInfo clipInfo) {
        TimeLineRefreshHelper.refreshClipAudio(nvsTimeline, clipInfo);
    }

    /**
     * 获取剪辑在时间线上的当前起始位置
     */
    public static long getClipPosition(NvsTimeline timeline, ClipInfo clipInfo) {
        // This returns only the start time. getClipIndices returns a start and end pair for the
        // same ClipInfo.
        return TimeLineRefreshHelper.getClipPosition(timeline, clipInfo);
    }

    /**
     * 刷新剪辑特效
     *
     * @param nvsTimeline 需要刷新剪辑的时间线
     * @param clipInfo    待刷新的clipInfo
     */
    public static void refreshClipFx(NvsTimeline nvsTimeline, ClipInfo clipInfo) {
        TimeLineRefreshHelper.refreshClipFx(nvsTimeline, clipInfo);
    }

    /**
     * 刷新剪辑动画
     *
     * @param nvsTimeline 需要刷新剪辑的时间线
     * @param clipInfo    待刷新的clipInfo
     */
    public static void refreshClipAnimation(NvsTimeline nvsTimeline, ClipInfo clipInfo) {
        TimeLineRefreshHelper.refreshClipAnimation(nvsTimeline, clipInfo);
    }

    /**
     * 刷新剪辑蒙版
     *
     * @param nvsTimeline 需要刷新剪辑的时间线
     * @param clipInfo    待刷新的clipInfo
     */
    public static void refreshClipMask(NvsTimeline nvsTimeline, ClipInfo clipInfo) {
        TimeLineRefreshHelper.refreshClipMask(nvsTimeline, clipInfo);
    }
    /**
     * 刷新剪辑专属字幕
     *
     * @param nvsTimeline 需要刷新剪辑的时间线
     * @param clipInfo    待刷新的clipInfo
     */
    public static void refreshClipCaption(NvsTimeline nvsTimeline, ClipInfo clipInfo) {
        TimeLineRefreshHelper.refreshClipCaption(nvsTimeline, clipInfo);
    }


    /**
     * 清空时间线，删除剪辑的所有相关属性，包括特效、字幕、动画等
     */
    public static void clearTimeline(NvsTimeline nvsTimeline) {
        TimeLineRemoveHelper.clearTimeline(nvsTimeline);
    }

    /**
     * 刷新剪辑的播放速度
     *
     * @param nvsTimeline 需要刷新剪辑的时间线
     * @param clipInfo    待刷新的clipInfo
     */
    public static void refreshClipSpeed(NvsTimeline nvsTimeline, ClipInfo clipInfo) {
        TimeLineRefreshHelper.refreshClipSpeed(nvsTimeline, clipInfo);
    }

    /**
     * 向时间线中增加主轨道剪辑
     *
     * @param nvsTimeline
     * @param listInfo    主轨道含有的剪辑
     */
    public static void addClips(NvsTimeline nvsTimeline, ArrayList<ClipInfo> listInfo) {
        // This only sets the main-track clips. Unlike rebuildClips, it does not call
        // addClipsToTracks afterwards, so the other tracks are left as they are.
        TimeLineHelper.setMainTrackClips(nvsTimeline, listInfo);
    }

    /**
     * 判断该音轨是否为录音轨道
     */
    public static boolean isRecordTrack(NvsAudioTrack nvsAudioTrack) {
        return TimeLineAttachment.isRecordTrack(nvsAudioTrack);
    }

    /**
     * 标记该音轨为音乐（伴音）轨道
     */
    public static void markMusicTrack(NvsAudioTrack nvsAudioTrack) {
        // This uses the same key as markRecordTrack with a different value, so a track's kind is
        // decided by the value stored under "key_audiotrack".
        TimeLineAttachment.setAudioTrackAttachment(nvsAudioTrack, "key_audiotrack", "value_audiotrack_music");
    }

    /**
     * 获取时间线的当前播放位置
     */
    public static long getCurrentPosition(NvsTimeline nvsTimeline) {
        // Both the shared streaming context and the timeline are checked, so if either is missing
        // the method returns position 0 instead of throwing.
        NvsStreamingContext nvsStreamingContext = NvsStreamingContext.getInstance();
        if (nvsStreamingContext != null && nvsTimeline != null) {
            return nvsStreamingContext.getTimelineCurrentPosition(nvsTimeline);
        } else {
            // 0 is also a real position at the start of the timeline, so callers cannot tell a
            // missing context from playback that is at the start.
            return 0;
        }
    }

    /**
     * 重设时间线上裁剪列表（以传入的剪辑对象为准）
     */
    public static void rebuildTimeline(NvsTimeline nvsTimeline, ClipInfo clipInfo) {
        // A null timeline makes the whole rebuild a silent no-op, and TimelineData is not read.
        if (nvsTimeline == null) {
            return;
        }
        // The theme is removed before the resources and tracks are cleared, so the rebuilt
        // timeline starts without a theme; addTimelineTheme must be called again to restore one.
        nvsTimeline.removeCurrentTheme();
        //清除字幕、音频、贴纸等资源
        TimeLineRemoveHelper.removeTimelineResources(nvsTimeline);
        // The photo-cut track is emptied before the main clip is replaced, so no cut pieces from
        // the previous layout remain on the new one.
        TimeLineRemoveHelper.clearTrack(TimeLineHelper.getPhotoCutTrack(nvsTimeline));
        //替换主轨道剪辑为传入的clipInfo
        TimeLineHelper.replaceMainTrackClip(nvsTimeline, clipInfo);
        //加载其余主轨道剪辑
        addClipsToTracks(nvsTimeline, TimelineData.instance().getBackInfo());
        //向该时间线加载字幕
        TimeLineAddHelper.loadCaptions(nvsTimeline);
    }

    /**
     * 替换主轨道剪辑，不影响其他轨道上的内容
     *
     * @param nvsTimeline
     * @param clipInfo
     */
    public static void replaceClip(NvsTimeline nvsTimeline, ClipInfo clipInfo) {
        TimeLineHelper.replaceMainClip(nvsTimeline, clipInfo);
    }

    /**
     * 重置所有内容，调用resetTimeline（）、TimeLineHelper.refreshAllTracks()和TimeLineAddHelper.loadAllTracks（）
     *
     * @param nvsTimeline
     */
    public static void rebuildAllTracks(NvsTimeline nvsTimeline) {
        //仅重设时间线
        resetTimeline(nvsTimeline);
        //取流编辑特有的轨道，以该轨道的数量更新现有的时间线
        TimeLineHelper.refreshAllTracks(nvsTimeline);
        //向轨道上加载各数据
        TimeLineAddHelper.loadAllTracks(nvsTimeline);
    }

    /**
     * 刷新时间线，删除主轨道剪辑外所有轨道的剪辑，删除所有字幕、音乐、音效、贴纸、包装、所有轨道剪辑的音效等
     *
     * @param nvsTimeline
     */
    public static void refreshTimeline(NvsTimeline nvsTimeline) {
        TimeLineRefreshHelper.refreshTimeline(nvsTimeline);
    }

    /**
     * 刷新时间线，仅删除所有剪辑的音效
     *
     * @param nvsTimeline
     * @see #refreshTimeline(NvsTimeline)
     */
    public static void refreshTimelineAudio(NvsTimeline nvsTimeline) {
        TimeLineRefreshHelper.refreshTimelineAudio(nvsTimeline);
    }

    /**
     * 刷新时间线，仅删除所有视频轨道的剪辑（主轨道除外）
     *
     * @param nvsTimeline
     * @see #refreshTimeline(NvsTimeline)
     */
    public static void refreshTimelineVideo(NvsTimeline nvsTimeline) {
        TimeLineRefreshHelper.refreshTimelineVideo(nvsTimeline);
    }

    /**
     * 刷新时间线，仅删除所有剪辑、音轨、时间线上的独特属性
     *
     * @param nvsTimeline
     * @see #clearTimeline(NvsTimeline)
     */
    public static void refreshTimelineFx(NvsTimeline nvsTimeline) {
        TimeLineRefreshHelper.refreshTimelineFx(nvsTimeline);
    }

    /**
     * 刷新时间线，仅删除所有剪辑的字幕、动画特效
     *
     * @param nvsTimeline
     * @see #clearTimeline(NvsTimeline)
     */
    public static void refreshTimelineCaption(NvsTimeline nvsTimeline) {
        TimeLineRefreshHelper.refreshTimelineCaption(nvsTimeline);
    }

    /**
     * 刷新该剪辑在主轨道上的位置、裁剪位置，根据新的位置删除有重叠位置的轨道剪辑
     *
     * @param nvsTimeline
     * @param clipInfo
     * @return 刷新后主轨道剪辑的开始时间和结束时间数组
     */
    public static long[] refreshClipIndices(NvsTimeline nvsTimeline, ClipInfo clipInfo) {
        // The photo-cut track is cleared before the main-track refresh, so its pieces do not stay
        // at positions that came from the old clip layout.
        TimeLineRemoveHelper.clearTrack(TimeLineHelper.getPhotoCutTrack(nvsTimeline));
        // The start and end array from the refresh is kept and returned only after the other
        // tracks have been reloaded.
        long[] indexs = TimeLineRefreshHelper.refreshClipIndices(nvsTimeline, clipInfo);
        // This runs after the refresh so that the non-main tracks are rebuilt against the updated
        // main-track timing.
        addClipsToTracks(nvsTimeline, TimelineData.instance().getBackInfo());
        return indexs;
    }

    /**
     * 将剪辑添加到时间线的轨道上，主轨道除外
     *
     * @param nvsTimeline 被加入剪辑的时间线
     * @param arrayList   剪辑列表（画中画、滤镜、字幕等）
     */
    public static void addClipsToTracks(NvsTimeline nvsTimeline, ArrayList<ClipInfo> arrayList) {
        // rebuildClips, resetTimeline, rebuildTimeline and refreshClipIndices all call this to
        // restore the non-main tracks after the main track has changed.
        TimeLineAddHelper.addClipsToTracks(nvsTimeline, arrayList);
    }

    /**
     * 根据wrapper刷新该字幕
     *
     * @param nvsTimelineCaption
     */
    public static void refreshCaption(NvsTimelineCaption nvsTimelineCaption) {
        TimeLineRefreshHelper.refreshCaption(nvsTimelineCaption);
    }

    /**
     * 判断该音轨是否为音乐（伴音）轨道
     */
    public static boolean isMusicTrack(NvsAudioTrack nvsAudioTrack) {
        return TimeLineAttachment.isMusicTrack(nvsAudioTrack);
    }

    /**
     * 刷新录音所在的音轨
     */
    public static void refreshRecordAudioTrack(NvsTimeline timeline, RecordAudioInfo recordAudioInfo) {
        TimeLineRefreshHelper.refreshRecordAudioTrack(timeline, recordAudioInfo);
    }

    /**
     * 刷新时间线上的录音
     */
    public static void refreshRecordAudio(NvsTimeline timeline, RecordAudioInfo recordAudioInfo) {
        TimeLineRefreshHelper.refreshRecordAudio(timeline, recordAudioInfo);
    }

    /**
     * 刷新录音对应的音频剪辑
     */
    public static void refreshRecordAudioClip(NvsTimeline timeline, RecordAudioInfo recordAudioInfo) {
        TimeLineRefreshHelper.refreshRecordAudioClip(timeline, recordAudioInfo);
    }

    /**
     * 刷新时间线上的音乐
     */
    public static void refreshMusic(NvsTimeline timeline, MusicInfo musicInfo) {
        TimeLineRefreshHelper.refreshMusic(timeline, musicInfo);
    }

    /**
     * 获取默认的时间线
     */
    public static NvsTimeline getDefaultTimeline() {
        return TimeLineHelper.createDefaultTimeline();
    }

    /**
     * 获取音频轨道上的音频库
     */
    public static RecordAudioInfo getRecordAudioInfo(NvsAudioTrack nvsAudioTrack) {
        return TimeLineAttachment.getRecordAudioInfo(nvsAudioTrack);
    }

    /**
     * 根据clipInfo获取主轨道上的此剪辑
     */
    public static NvsVideoClip getVideoClip(NvsTimeline nvsTimeline, ClipInfo clipInfo) {
        // This is the reverse of getClipInfo: here a ClipInfo gives the SDK clip on the main
        // track, and there an SDK clip gives its ClipInfo.
        return TimeLineHelper.getMainVideoClip(nvsTimeline, clipInfo);
    }

    /**
     * 刷新音乐所在的音轨
     */
    public static void refreshMusicTrack(NvsTimeline timeline, MusicInfo musicInfo) {
        TimeLineRefreshHelper.refreshMusicTrack(timeline, musicInfo);
    }

    /**
     * Returns the pan-and-scan values that TimeLineHelper resolves for the main-track clip
     * matching this ClipInfo.
     */
    public static NvsPanAndScan getPanAndScan(NvsTimeline timeline, ClipInfo clipInfo) {
        return TimeLineHelper.getPanAndScan(timeline, clipInfo);
    }

    /**
     * 刷新音乐对应的音频剪辑
     */
    public static void refreshMusicClip(NvsTimeline timeline, MusicInfo musicInfo) {
        TimeLineRefreshHelper.refreshMusicClip(timeline, musicInfo);
    }

    /**
     * 获取音乐对象的wrapper
     */
    public static MusicInfo getMusicInfo(NvsAudioTrack nvsAudioTrack) {
        return TimeLineAttachment.getMusicInfo(nvsAudioTrack);
    }

    /**
     * 向音频轨道添加音频
     *
     * @param nvsAudioTrack 被添加音乐的轨道
     * @param musicInfo     被添加的音乐（传null，会操作整个时间线所有的音频轨道）
     * @param isAdjust      是否调整当前音乐时长
     */
    public static void addMusicToTrack(NvsAudioTrack nvsAudioTrack, MusicInfo musicInfo, boolean isAdjust) {
        TimeLineAddHelper.addMusicToTrack(nvsAudioTrack, musicInfo, isAdjust);
    }

    /**
     * 清除该音频轨道上所有音频
     *
     * @param nvsTimeline 需要操作的时间线
     */
    public static void clearTimelineAudio(NvsTimeline nvsTimeline) {
        TimeLineRemoveHelper.clearTimelineAudio(nvsTimeline);
    }

    /**
     * 根据 musicInfo的配置更新时间线上的音频播放时长
     */
    public static void refreshMusicTiming(NvsTimeline nvsTimeline, MusicInfo musicInfo) {
        TimeLineRefreshHelper.refreshMusicTiming(nvsTimeline, musicInfo);
    }

    /**
     * 根据传入的clipInfo，清空现有的时间线
     *
     * @param timeline
     * @param clipInfo
     */
    public static void resetClipTimeline(NvsTimeline timeline, ClipInfo clipInfo) {
        // Both arguments must be non-null, otherwise nothing happens. Unlike rebuildTimeline,
        // resources are removed before the theme, and neither the other tracks nor the captions
        // are reloaded afterwards, so only the replaced main clip remains.
        if (timeline != null && clipInfo != null) {
            //清除字幕、音频、贴纸等资源
            TimeLineRemoveHelper.removeTimelineResources(timeline);
            timeline.removeCurrentTheme();
            // The photo-cut track is cleared before the main clip is replaced, the same order
            // rebuildTimeline uses.
            TimeLineRemoveHelper.clearTrack(TimeLineHelper.getPhotoCutTrack(timeline));
            TimeLineHelper.replaceMainTrackClip(timeline, clipInfo);
        }
    }

    /**
     * 获取音效时间线上音效对象的wrapper
     *
     * @param nvsAudioClip
     * @return
     */
    public static MusicInfo getMusicInfoFromClip(NvsAudioClip nvsAudioClip) {
        return TimeLineAttachment.getMusicInfoFromClip(nvsAudioClip);
    }

    /**
     * 获取剪辑在时间线上的开始时间和结束时间
     *
     * @param nvsTimeline 所在的时间线
     * @param clipInfo    目标剪辑
     * @return 开始时间和结束时间的数组
     */
    public static long[] getClipIndices(NvsTimeline nvsTimeline, ClipInfo clipInfo) {
        // The array holds the start time and then the end time, the same shape that
        // refreshClipIndices returns.
        return TimeLineHelper.getClipRange(nvsTimeline, clipInfo);
    }

    /**
     * 根据传入的音量值，设置剪辑对应的声音
     *
     * @param nvsTimeline
     * @param clipInfo
     * @param next        音量值
     */

    public static void refreshClipVolume(NvsTimeline nvsTimeline, ClipInfo clipInfo, float next) {
        // The volume value goes to one clip only. setTimelineVolume applies a volume to the whole
        // timeline instead.
        TimeLineRefreshHelper.refreshClipVolume(nvsTimeline, clipInfo, next);
    }

    /**
     * 获取时间线上的2d变换特效
     *
     * @param nvsTimeline
     * @param clipInfo
     * @return
     */
    public static NvsVideoFx getVideoFx(NvsTimeline nvsTimeline, ClipInfo clipInfo) {
        return TimeLineHelper.getTransform2DFx(nvsTimeline, clipInfo);
    }

    /**
     * 获取贴纸的wrapper
     *
     * @param nvsTimelineAnimatedSticker
     * @return
     */
    public static StickerInfo getStickerInfo(NvsTimelineAnimatedSticker nvsTimelineAnimatedSticker) {
        return TimeLineAttachment.getStickerInfo(nvsTimelineAnimatedSticker);
    }

    /**
     * 删除时间线上指定的录音
     *
     * @param timeline
     * @param recordAudioInfo
     */
    public static void removeRecordAudio(NvsTimeline timeline, RecordAudioInfo recordAudioInfo) {
        TimeLineRemoveHelper.removeRecordAudio(timeline, recordAudioInfo);
    }


    /**
     * 删除整个时间线的主轨道剪辑及其所有相关音视频特效
     */
    public static void clearTimelineClips(NvsTimeline timeline) {
        TimeLineRemoveHelper.clearTimelineClips(timeline);
    }

    /**
     * 删除时间线上指定的画中画
     *
     * @param timeline
     * @param pictureToPictureClipInfo
     */
    public static void removePictureInPicture(NvsTimeline timeline, PictureToPictureClipInfo pictureToPictureClipInfo) {
        TimeLineRemoveHelper.removePictureInPicture(timeline, pictureToPictureClipInfo);
    }


    /**
     * 获取字幕对象的wrapper
     *
     * @param nvsTimelineCaption
     * @return
     */
    public static CaptionInfo getCaptionInfo(NvsTimelineCaption nvsTimelineCaption) {
        return TimeLineAttachment.getCaptionInfo(nvsTimelineCaption);
    }

    /**
     * 删除时间线上指定的字幕
     *
     * @param timeline
     * @param captionInfo
     */
    public static void removeCaption(NvsTimeline timeline, CaptionInfo captionInfo) {
        TimeLineRemoveHelper.removeCaption(timeline, captionInfo);
    }

    /**
     * 检查时间线上是否有某个音频存在
     *
     * @param nvsTimeline
     * @param musicInfo
     * @return
     */
    public static boolean hasMusic(NvsTimeline nvsTimeline, MusicInfo musicInfo) {
        // The answer is whatever TimeLineHelper.isMusicFadeOut reports for this music, so any
        // change to that helper changes what hasMusic returns.
        return TimeLineHelper.isMusicFadeOut(nvsTimeline, musicInfo);
    }

    public static void refreshPictureInPicture(NvsTimeline timeline, PictureToPictureClipInfo pictureToPictureClipInfo, ClipInfo clipInfo) {
        TimeLineRefreshHelper.refreshPictureInPicture(timeline, pictureToPictureClipInfo, clipInfo);
    }

    /**
     * 刷新该伴音对应的剪辑和音轨，保留音量、淡入淡出和特效
     *
     * @param timeline
     * @param musicInfo
     */
    public static void refreshMusicTransform(NvsTimeline timeline, MusicInfo musicInfo) {
        TimeLineRefreshHelper.refreshMusicTransform(timeline, musicInfo);
    }

    /**
     * 获取视频剪辑的wrapper
     *
     * @param nvsVideoClip
     * @return
     */
    public static ClipInfo getClipInfo(NvsVideoClip nvsVideoClip) {
        return TimeLineAttachment.getClipInfo(nvsVideoClip);
    }

    /**
     * 按传入的比例刷新剪辑
     */
    public static void refreshClipScale(NvsTimeline timeline, ClipInfo clipInfo, float r) {
        TimeLineRefreshHelper.refreshClipScale(timeline, clipInfo, r);
    }

    /**
     * 刷新视频特效
     */
    public static void refreshFx(NvsVideoFx fx) {
        TimeLineRefreshHelper.refreshFx(fx);
    }


    /**
     * 设置轨道的录音信息
     */
    public static void setRecordAudioTrack(NvsAudioTrack nvsAudioTrack, RecordAudioInfo recordAudioInfo) {
        TimeLineHelper.setRecordAudioOrder(nvsAudioTrack, recordAudioInfo);
    }

    /**
     * 根据设置封面向主轨道第一帧设置剪辑转场
     *
     * @param timeline
     */
    public static void addCoverToTimeline(NvsTimeline timeline) {
        // The cover info is read from TimelineData when this is called, so it must be set there
        // beforehand.
        TimeLineAddHelper.addCover(timeline, TimelineData.instance().getCoverInfo());

    }


    public static void refreshPictureInPictureClip(NvsTimeline timeline, PictureToPictureClipInfo pictureToPictureClipInfo) {
        TimeLineRefreshHelper.refreshPictureInPictureClip(timeline, pictureToPictureClipInfo);
    }

    /**
     * 为轨道设置音乐
     */
    public static void setMusicTrack(NvsAudioTrack nvsAudioTrack, MusicInfo musicInfo) {
        TimeLineHelper.setMusicAudioOrder(nvsAudioTrack, musicInfo);
    }

    public static NvsTimelineAnimatedSticker addSticker(NvsTimeline timeline, StickerInfo stickerInfo) {
        return TimeLineHelper.findAnimatedSticker(timeline, stickerInfo);
    }

    public static void refreshPipClip(NvsTimeline timeline, PictureToPictureClipInfo pictureToPictureClipInfo, ClipInfo clipInfo) {
        TimeLineRefreshHelper.refreshPipClip(timeline, pictureToPictureClipInfo, clipInfo);
    }

    /**
     * 设置贴纸信息
     */
    public static void setStickerInfo(NvsTimelineAnimatedSticker animatedSticker, StickerInfo stickerInfo) {
        // Sticker wrappers are stored under the key "video_order", the same key that
        // setCaptionInfo uses for captions.
        TimeLineAttachment.setStickerAttachment(animatedSticker, "video_order", stickerInfo);
    }

    /**
     * 检查时间线是否能增加新的音频（该时间线音乐轨道已无剩余的淡出音频）
     *
     * @param nvsTimeline
     * @param musicInfo
     * @return
     */
    public static boolean canAddMusic(NvsTimeline nvsTimeline, MusicInfo musicInfo) {
        // The result is whatever TimeLineHelper.isMusicFadeIn reports for this music on the
        // timeline.
        return TimeLineHelper.isMusicFadeIn(nvsTimeline, musicInfo);
    }

    public static void setCaptionInfo(NvsTimelineCaption caption, CaptionInfo captionInfo) {
        // This uses the same "video_order" key as setStickerInfo, but attaches the wrapper to a
        // caption object.
        TimeLineAttachment.setCaptionAttachment(caption, "video_order", captionInfo);
    }

    /**
     * 删除传入剪辑上的特效集
     *
     * @param timeline
     * @param clipInfo
     * @param mVideoFxId
     */
    public static void removeVideoFx(NvsTimeline timeline, ClipInfo clipInfo, VideoFxInfo mVideoFxId) {
        // This removal takes a VideoFxInfo wrapper. removeVideoFxFromClip takes the SDK fx object
        // itself.
        TimeLineRemoveHelper.removeVideoFx(timeline, clipInfo, mVideoFxId);
    }

    /**
     * 向视频轨道添加一个剪辑
     */
    public static void addClipToVideoTrack(NvsVideoTrack nvsTimelineVideoFx, ClipInfo clipInfo) {
        TimeLineAddHelper.addClipToVideoTrack(nvsTimelineVideoFx, clipInfo);
    }

    public static VideoFxInfo getVideoFxInfo(NvsVideoFx nvsTimelineFx) {
        return TimeLineAttachment.getVideoFxInfo(nvsTimelineFx);
    }

    /**
     * 向指定音轨加入指定的音乐
     *
     * @param track
     * @param musicInfo
     * @param isPrevious 是否在上一音频预留时间开始
     */
    public static void addMusicClip(NvsAudioTrack track, MusicInfo musicInfo, boolean isPrevious) {
        TimeLineAddHelper.addMusicClip(track, musicInfo, isPrevious);
    }

    /**
     * 判断该轨道是否为画面轨道
     *
     * @param nvsVideoTrack
     * @return
     */
    public static boolean isPictureTrack(NvsVideoTrack nvsVideoTrack) {
        return TimeLineAttachment.isPictureTrack(nvsVideoTrack);
    }

    /**
     * 向时间线加入音乐
     */
    public static void addMusicToTimeline(NvsTimeline timeline, MusicInfo musicInfo, boolean isEditMusic) {
        TimeLineAddHelper.addMusicToTimeline(timeline, musicInfo, isEditMusic);
    }


    /**
     * 根据一个画中画对象获取到视频轨道对象
     *
     * @param nvsTimeline
     * @param pictureToPictureClipInfo
     * @return
     */

    public static NvsVideoTrack getPipTrack(NvsTimeline nvsTimeline, PictureToPictureClipInfo pictureToPictureClipInfo) {
        // The track lookup is done in TimeLineRefreshHelper, while getPipClip and
        // getPipClipIndices go through TimeLineHelper.
        return TimeLineRefreshHelper.getPipTrack(nvsTimeline, pictureToPictureClipInfo);
    }

    /**
     * This is the counterpart of removeRecordAudio; both identify the recording by the same
     * RecordAudioInfo.
     */
    public static void addRecordAudio(NvsTimeline timeline, RecordAudioInfo recordAudioInfo) {
        TimeLineAddHelper.addRecordAudio(timeline, recordAudioInfo);

    }

    /**
     * 从画中画轨道中获取与clipinfo的序列一致的剪辑
     *
     * @param nvsTimeline
     * @param pictureToPictureClipInfo
     * @param clipInfo
     * @return
     */
    public static NvsVideoClip getPipClip(NvsTimeline nvsTimeline, PictureToPictureClipInfo pictureToPictureClipInfo, ClipInfo clipInfo) {
        return TimeLineHelper.getPipClip(nvsTimeline, pictureToPictureClipInfo, clipInfo);
    }

    /**
     * 通过音频滤镜，调整播放视频的音量
     *
     * @param timeline
     * @param next
     */
    public static void setTimelineVolume(NvsTimeline timeline, float next) {
        // This applies to the whole timeline, unlike refreshClipVolume, which targets one clip.
        // setVideoVolume also feeds into this method with an int.
        TimeLineRefreshHelper.setTimelineVolume(timeline, next);
    }


    /**
     * 删除某个时间线上的音频
     *
     * @param nvsTimeline 目标时间线
     * @param musicInfo   被删除的音频
     */
    public static void removeMusic(NvsTimeline nvsTimeline, MusicInfo musicInfo) {
        TimeLineRemoveHelper.removeMusic(nvsTimeline, musicInfo);
    }

    /**
     * 删除某个时间线上的指定贴纸
     *
     * @param timeline
     * @param stickerInfo
     */
    public static void removeSticker(NvsTimeline timeline, StickerInfo stickerInfo) {
        TimeLineRemoveHelper.removeSticker(timeline, stickerInfo);
    }

    /**
     * 向某个时间线加载包装
     *
     * @param nvsTimeline
     * @param theme
     */


    public static void addTimelineTheme(NvsTimeline nvsTimeline, String theme) {

        TimeLineAddHelper.addTimelineTheme(nvsTimeline, theme);
    }

    /**
     * 设置剪辑的新帧位置、时长
     *
     * @param timeline
     * @param clipInfo
     */
    public static void refreshClipFlag(NvsTimeline timeline, ClipInfo clipInfo, boolean isRemoveFxandCaption) {
        TimeLineRefreshHelper.refreshClipFlag(timeline, clipInfo, isRemoveFxandCaption);
    }

    /**
     * 刷新剪辑透明度
     *
     * @param timeline
     * @param clipInfo
     * @param alpha
     */
    public static void refreshClipAlpha(NvsTimeline timeline, ClipInfo clipInfo, float alpha) {
        TimeLineRefreshHelper.refreshClipAlpha(timeline, clipInfo, alpha);
    }

    /**
     * 刷新剪辑的位置
     *
     * @param nvsTimeline
     * @param clipInfo
     * @param x
     * @param y
     */
    public static void refreshClipPosition(NvsTimeline nvsTimeline, ClipInfo clipInfo, float x, float y) {
        TimeLineRefreshHelper.refreshClipPosition(nvsTimeline, clipInfo, x, y);
    }

    /**
     * 输入一个字幕配置的wrapper，转化成一个字幕加载到特定时间线上
     */
    public static NvsTimelineCaption addCaption(NvsTimeline timeline, CaptionInfo captionInfo) {
        return TimeLineAddHelper.addCaption(timeline, captionInfo);
    }

    /**
     * 根据输入的时间返回一个时间线上的主轨道剪辑wrapper
     *
     * @param nvsTimeline 输入的时间线
     * @param time        时间，get任意时间点的剪辑
     * @return
     */
    public static ClipInfo getClipAtTime(NvsTimeline nvsTimeline, long time) {
        // Returns the ClipInfo wrapper, not the SDK clip. Pass the result to getVideoClip to get
        // the NvsVideoClip.
        return TimeLineHelper.getClipAtTime(nvsTimeline, time);
    }

    /**
     * 向时间线加载各轨道对象
     */
    public static void initTimeline(NvsTimeline nvsTimeline) {
        TimeLineAddHelper.initTimeline(nvsTimeline);
    }

    /**
     * 添加一个剪辑到主轨道上
     *
     * @param nvsTimeline
     * @param clipInfo
     */
    public static void addClipToTimeline(NvsTimeline nvsTimeline, ClipInfo clipInfo) {
        TimeLineAddHelper.addClipToTimeline(nvsTimeline, clipInfo);
    }

    /**
     * 删除某个时间线上指定的音频对象的音频特效
     *
     * @param nvsTimeline
     * @param musicInfo
     * @param nvsAudioFx
     */
    public static void removeMusicFx(NvsTimeline nvsTimeline, MusicInfo musicInfo, NvsAudioFx nvsAudioFx) {
        TimeLineRemoveHelper.removeMusicFx(nvsTimeline, musicInfo, nvsAudioFx);
    }

    /**
     * 删除某个剪辑的指定视频特效
     *
     * @param nvsTimeline
     * @param clipInfo
     * @param nvsVideoFx
     */
    public static void removeVideoFxFromClip(NvsTimeline nvsTimeline, ClipInfo clipInfo, NvsVideoFx nvsVideoFx) {
        TimeLineRemoveHelper.removeVideoFxFromClip(nvsTimeline, clipInfo, nvsVideoFx);
    }

    /**
     * 向某个剪辑添加视频特效
     *
     * @param nvsTimeline
     * @param clipInfo
     * @param videoFxInfo
     */
    public static NvsVideoFx addVideoFx(NvsTimeline nvsTimeline, ClipInfo clipInfo, VideoFxInfo videoFxInfo) {
        return TimeLineAddHelper.addVideoFx(nvsTimeline, clipInfo, videoFxInfo);
    }

    /**
     * 根据一个特效获取特效对应的剪辑
     *
     * @param nvsVideoFx
     * @return
     */
    public static ClipInfo getFxClip(NvsVideoFx nvsVideoFx) {
        // Maps an SDK fx back to its ClipInfo through TimeLineAttachment; addVideoFx goes in the
        // opposite direction.
        return TimeLineAttachment.getFxClipInfo(nvsVideoFx);
    }

    /**
     * Adding, refreshing and removing a picture-in-picture are all keyed by the same
     * PictureToPictureClipInfo.
     */
    public static void addPictureInPicture(NvsTimeline nvsTimeline, PictureToPictureClipInfo pictureToPictureClipInfo) {
        TimeLineAddHelper.addPictureInPicture(nvsTimeline, pictureToPictureClipInfo);
    }

    /**
     * 获取画中画轨道的wrapper
     *
     * @param nvsVideoTrack
     * @return
     */
    public static PictureToPictureClipInfo getPipInfo(NvsVideoTrack nvsVideoTrack) {
        return TimeLineAttachment.getPipInfo(nvsVideoTrack);
    }

    /**
     * This works on an SDK clip directly, unlike refreshClipSpeed, which first locates the clip
     * from a ClipInfo on a timeline.
     */
    public static void refreshVideoClipSpeed(NvsVideoClip clip, float speed) {
        TimeLineRefreshHelper.refreshVideoClipSpeed(clip, speed);
    }

    /**
     * 刷新视频剪辑的裁剪位置
     *
     * @param clip
     * @param startPosition 裁剪位置
     * @param endPosition   裁剪位置
     */
    public static void refreshVideoClipRange(NvsVideoClip clip, float startPosition, float endPosition) {
        // The trim positions are floats here, while getClipIndices and getPipClipIndices report
        // long times.
        TimeLineRefreshHelper.refreshVideoClipRange(clip, startPosition, endPosition);

    }

    /**
     * 获取画中画剪辑在时间线上的开始时间和结束时间
     *
     * @param pictureToPictureClipInfo
     * @param clipInfo
     * @return
     */
    public static long[] getPipClipIndices(NvsTimeline timeline, PictureToPictureClipInfo pictureToPictureClipInfo, ClipInfo clipInfo) {
        // This is the picture-in-picture counterpart of getClipIndices. It needs the wrapper to
        // find the track and the ClipInfo to find the clip on that track.
        return TimeLineHelper.getPipClipRange(timeline, pictureToPictureClipInfo, clipInfo);
    }

    public static MusicInfo getMusicInfo(NvsAudioClip nvsAudioClip) {
        // This overload shares getMusicInfoFromClip, so both names return the same wrapper for the
        // same audio clip.
        return getMusicInfoFromClip(nvsAudioClip);
    }

    /**
     * 在音轨末尾追加音乐（裁剪区间 trimIn..trimOut）
     */
    public static void appendAudioClip(NvsAudioTrack track, MusicInfo musicInfo, boolean isPrevious) {
        // Appends the plain trimIn to trimOut range, while appendCutAudioClip appends the cut
        // range. Both go through TimeLineAddHelper.appendMusic, and musicInfo must be non-null
        // because its getters are called here.
        TimeLineAddHelper.appendMusic(track, musicInfo, musicInfo.getTrimIn(), musicInfo.getTrimOut());
    }

    /**
     * 在音轨末尾追加音乐卡点区间（cutTrimin..cutTrimout）
     */
    public static void appendCutAudioClip(NvsAudioTrack track, MusicInfo musicInfo, boolean isPrevious) {
        // This is the same append path, but cutTrimin and cutTrimout replace trimIn and trimOut as
        // the range bounds.
        TimeLineAddHelper.appendMusic(track, musicInfo, musicInfo.getCutTrimin(), musicInfo.getCutTrimout());
    }

    /**
     * The return type is widened to NvsTrack, so callers get only the base track API unless they
     * cast.
     */
    public static NvsTrack getMainTrack(NvsTimeline nvsTimeline) {
        // The clip track: as for the app's other callers, getOverlayVideoTrack is the one that returns it.
        return getOverlayVideoTrack(nvsTimeline);
    }

    /**
     * 释放时间线（停止引擎对它的播放或合成）
     */
    public static void removeTimeline(NvsTimeline nvsTimeline) {
        // Uses the shared streaming context directly instead of going through a helper class.
        NvsStreamingContext.getInstance().removeTimeline(nvsTimeline);
    }

    public static void resetVideoClips(NvsTimeline nvsTimeline) {
        // This rebuilds the main track from the TimelineData clip list. rebuildClips then reloads
        // the back info from the same singleton.
        rebuildClips(nvsTimeline, TimelineData.instance().getClipInfoData());
    }

    /**
     * 按工程的画面比例更新时间线的分辨率（宽取4的倍数，高取2的倍数）
     */
    public static void updateVideoResolution(NvsTimeline nvsTimeline) {
        // The target size comes from the project's make ratio stored in TimelineData.
        NvsVideoResolution resolution = Util.getVideoResolution(TimelineData.instance().getMakeRatio());
        // Rounds the width down to a multiple of 4. For example, 1082 becomes 1082 - (1082 % 4) =
        // 1080, and a width that is already a multiple of 4 stays unchanged.
        resolution.imageWidth -= resolution.imageWidth % 4;
        // Rounds the height down to an even number. For example, 1921 becomes 1921 - 1 = 1920, and
        // 1080 stays 1080.
        resolution.imageHeight -= resolution.imageHeight % 2;
        // If the timeline is null or it refuses the size change, TimelineData is left untouched,
        // so the stored resolution changes only when the timeline actually took the new size.
        if (nvsTimeline != null && nvsTimeline.changeVideoSize(resolution.imageWidth, resolution.imageHeight)) {
            // The pixel aspect ratio is copied from the timeline after the change, so the stored
            // resolution matches what the timeline reports rather than the value Util computed.
            resolution.imagePAR = nvsTimeline.getVideoRes().imagePAR;
            TimelineData.instance().setVideoResolution(resolution);
        }
    }

    public static void setVideoVolume(NvsTimeline timeline, int volume) {
        // The int volume widens to a float on this call; for example, 80 becomes 80.0f with no
        // scaling.
        setTimelineVolume(timeline, volume);
    }
}
