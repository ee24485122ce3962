/*
 * Declares what a host exposes to the BaseVideoFragment2 fragments it opens: playback control,
 * seeking, timeline time queries, showing or hiding overlay views, opening and closing function
 * fragments, saving drafts, and passing back chosen audio and cover path.
 */
package com.calravel.recorder.ui.cut;

import android.os.Bundle;

import com.calravel.recorder.ui.cut.fragment.base.BaseVideoFragment2;
import com.syrifen.liblibrary.utils.media.BaseInfo;

public interface VideoBothToActivityFragment {

    public static final int STATE_CODE_1 = 1;
    public static final int STATE_CODE_2 = 2;
    public static final int STATE_CODE_3 = 3;
    public static final int STATE_CODE_4 = 4;
    public static final int STATE_CODE_5 = 5;
    public static final int STATE_CODE_6 = 6;
    public static final int STATE_CODE_7 = 7;
    public static final int STATE_CODE_8 = 8;
    public static final int STATE_CODE_9 = 9;
    public static final int STATE_CODE_16 = 16;
    public static final int STATE_CODE_17 = 17;
    public static final int STATE_CODE_18 = 18;
    public static final int STATE_CODE_19 = 19;
    public static final int STATE_CODE_20 = 20;
    public static final int STATE_CODE_21 = 21;
    public static final int STATE_CODE_22 = 22;
    public static final int STATE_CODE_23 = 23;

    /**
     * 主页面刷新
     *
     * @param type 刷新类型
     */
    void refreshToMainFragment(int type);

    void setBarAnim(boolean visible);

    void setBarAnim2(boolean visible);

    void saveDraft();

    /**
     * Takes the fragment class plus its argument bundle, so creating the fragment instance is left
     * to the implementer.
     */
    void showFunsFragment(Class<? extends BaseVideoFragment2> clazz, Bundle bundle);

    /**
     * Receives a VideoTimeInfo carrying the timeline with its start time, duration and current
     * time.
     */
    void videoTimeInfoChange(VideoTimeInfo value);

    void onPlayStart();

    void onPlayStop();

    void stopEngine();

    long getDuration();

    boolean isPlay();

    void onPlayEnd();

    void onPlayContrastTouch(boolean b);

    void seekTimeline(long currentTime, int timelinePosition);


    boolean toPlay();


    /**
     * 设置音乐
     */
    void setSelectAudioInfo(BaseInfo baseInfo);

    void setCoverPath(String coverPath);

    /**
     * 裁剪按钮
     */
    void showPhotoCutView(boolean visible);

    void showPlayContrastView(boolean visible);


    int getCurrentEngineState();


    void showVoiceChangeView(boolean visible);

    void showSizeChangeView(boolean visible);

    void showPlayCOntroll(boolean visible);

    /**
     * Hands fragments the shared PhotoMotionChange wrapper so they can drive the motion view
     * directly.
     */
    PhotoMotionChange getPhotoMotionChange();

    void hidFunsFragment();

    /**
     * 播放开始结束时间
     */
    void startPlay(long startTime, long endTime);

    /**
     * Adds isCircle to the two-argument form; the two-argument form leaves looping to the
     * implementation.
     */
    void startPlay(long startTime, long endTime, boolean isCircle);

    /**
     * 时间线当前播放时间
     */
    long getTimelineCurrentPosition();

}
