/*
 * Base fragment for the cut screens, sharing one timeline and one VideoShareViewModel with its
 * host activity. onCreateView gets the streaming context and the ViewModel scoped to mContext. It
 * then subscribes to the ViewModel's play type and play position data, which forward to the
 * overridable playTypeChange and videoTimeInfoChange hooks. Playback requests go out as
 * VideoReSetTimeInfo messages on the ViewModel rather than as direct engine calls. Music picked
 * through request codes 13 and 14 is placed on a new audio track at the playhead.
 */
package com.calravel.recorder.ui.cut.fragment.base;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calravel.recorder.ui.cut.MainVideoTimelineHelper;
import com.calravel.recorder.ui.cut.VideoReSetTimeInfo;
import com.calravel.recorder.ui.cut.VideoTimeInfo;
import com.calravel.recorder.ui.cut.activity.base.BaseVideoActivity2;
import com.calravel.recorder.ui.cut.mvvm.VideoShareViewModel;
import com.syrifen.liblibrary.tab.CleanTabView;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

public abstract class BaseVideoFragment extends BaseFragment {


    protected BaseVideoActivity2 mActivity;
    protected NvsStreamingContext mStreamingContext;
    protected NvsTimeline mTimeline;

    protected VideoShareViewModel videoShareViewModel;

    @Override
    protected void initBeforView() {
        // Assumes the host is a BaseVideoActivity2; any other activity throws a ClassCastException
        // here.
        mActivity = (BaseVideoActivity2) getActivity();
        mTimeline = MainVideoTimelineHelper.getTimeline();
    }


    /**
     * Requires videoShareViewModel to be set first, which onCreateView does just before calling
     * this. The observers are tied to this fragment's lifecycle.
     */
    protected void initMvvpViewModel() {
        videoShareViewModel.playTypeMutable.observe(this, playTypeObserver);
        videoShareViewModel.playPositionMutable.observe(this, videoTimeInfoObserver);
    }

    protected boolean isPlay() {
        return getCurrentEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK;
    }

    /**
     * Delegates with the int type 0, whatever string is passed.
     */
    protected CleanTabView getCleanTabView(@DrawableRes int icon, @DrawableRes int iconSelect, @ColorRes int textSelectColor, @ColorRes int textUnSelectColor, String text1, int indexTag, String type) {
        return getCleanTabView(icon, iconSelect, textSelectColor, textUnSelectColor, text1, indexTag, 0);
    }

    protected CleanTabView getCleanTabView(@DrawableRes int icon, @DrawableRes int iconSelect, @ColorRes int textSelectColor, @ColorRes int textUnSelectColor, String text1, int indexTag, int type) {
        CleanTabView tabView = new CleanTabView(mContext);
        tabView.setTabData(icon, iconSelect, text1, type);
        tabView.setSelectTxtColor(textSelectColor);
        tabView.setUnSelectTxtColor(textUnSelectColor);
        tabView.setIndexTag(indexTag);
        return tabView;
    }


    protected void playTypeChange(int playType) {

    }

    protected void videoTimeInfoChange(VideoTimeInfo videoTimeInfo) {

    }

    protected Observer<Integer> playTypeObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer integer) {
            playTypeChange(integer);
        }
    };

    /**
     * 播放时间改变
     */
    protected Observer<VideoTimeInfo> videoTimeInfoObserver = new Observer<VideoTimeInfo>() {
        @Override
        public void onChanged(VideoTimeInfo videoTimeInfo) {
            videoTimeInfoChange(videoTimeInfo);
        }
    };

    /**
     * Fetches the streaming context lazily, so this works even before onCreateView has set it.
     */
    protected int getCurrentEngineState() {
        if (mStreamingContext == null) {
            mStreamingContext = NvsStreamingContext.getInstance();
        }
        return mStreamingContext.getStreamingEngineState();
    }


    protected void saveDraft() {


    }

    public void onGuideDissmiss(int index) {

    }

    public VideoShareViewModel getModel() {
        return videoShareViewModel;
    }

    protected void back() {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and an OK result with no "select" extra returns
        // before anything changes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Bundle bundle;
        switch (requestCode) {
            case 13: {
                MusicInfo musicInfo = (MusicInfo) data.getSerializableExtra("select");
                if (musicInfo == null) {
                    return;
                }
                // transMusicInfo adds musicInfo to the music list first, so the position lookup
                // below finds it there.
                transMusicInfo(musicInfo);
                bundle = new Bundle();
                bundle.putInt("selectMusicPosition", TimelineData.instance().getMusicData().indexOf(musicInfo));
                bundle.putBoolean("isNewAdd", true);
                break;
            }
            case 14: {
                MusicInfo musicInfo = (MusicInfo) data.getSerializableExtra("select");
                if (musicInfo == null) {
                    return;
                }
                transMusicInfo(musicInfo);
                bundle = new Bundle();
                bundle.putInt("selectMusicPosition", TimelineData.instance().getMusicData().indexOf(musicInfo));
                bundle.putBoolean("isNewAdd", true);
                // Code 14 differs from 13 only by also flagging the entry as main.
                bundle.putBoolean("isMain", true);
                break;
            }
            default:
                break;
        }
    }

    public boolean toPlay() {
        return false;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mStreamingContext = NvsStreamingContext.getInstance();
        // The ViewModel must exist before initMvvpViewModel registers observers on it.
        videoShareViewModel = ViewModelProviders.of(mContext).get(VideoShareViewModel.class);
        initMvvpViewModel();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 界面再次显示时初始化数据
     */
    @Override
    protected void showAfterCreateAgain() {
        initData();
    }


    protected void startPlay(long startTime, long duration, boolean isStop, int seekShowMode) {
        startPlay(mTimeline, startTime, duration, isStop, seekShowMode);
    }

    /**
     * Packs the request into a VideoReSetTimeInfo and sends it through the ViewModel, so whatever
     * observes videoReSetTime performs the actual seek or play.
     */
    protected void startPlay(NvsTimeline timeline, long startTime, long duration, boolean isStop, int seekShowMode) {
        LogUtils.log(getClass().getName() + "   " + startTime + "  " + duration + "  " + isStop + "   " + seekShowMode);
        VideoReSetTimeInfo videoReSetTimeInfo = new VideoReSetTimeInfo();
        videoReSetTimeInfo.timeline = timeline;
        videoReSetTimeInfo.duration = duration;
        videoReSetTimeInfo.startTime = startTime;
        videoReSetTimeInfo.isStop = isStop;
        videoReSetTimeInfo.seekShowMode = seekShowMode;
        videoShareViewModel.videoReSetTime.send(videoReSetTimeInfo);
    }


    protected void stopEngine() {
        // Publishes play type 6 through the ViewModel. LiveData.setValue must be called on the
        // main thread, and every active observer of playTypeMutable receives the value, this
        // fragment included.
        videoShareViewModel.playTypeMutable.setValue(6);
    }


    /**
     * 音乐放入主轨道
     *
     * @param musicInfo
     */
    protected void transMusicInfo(MusicInfo musicInfo) {
        // Example: a playhead at 8000000 with trim 0 to 6000000 on a 10000000 timeline would reach
        // 14000000, so trimOut is cut to 2000000 and the clip ends exactly at the timeline end.
        long pos = TimelineUtil2.getCurrentPosition(mTimeline);
        musicInfo.setFadeDuration(1000000);
        musicInfo.setInPoint(pos);
        // The original points are saved before any truncation, so they keep the untrimmed range.
        musicInfo.setOriginalInPoint(musicInfo.getInPoint());
        musicInfo.setOriginalOutPoint(musicInfo.getOutPoint());
        musicInfo.setOriginalTrimIn(musicInfo.getTrimIn());
        musicInfo.setOriginalTrimOut(musicInfo.getTrimOut());
        if (musicInfo.getInPoint() + musicInfo.getTrimOut() - musicInfo.getTrimIn() >= mTimeline.getDuration()) {
            //音乐超出时间线时截断
            long duration = mTimeline.getDuration() - musicInfo.getInPoint();
            musicInfo.setTrimOut(musicInfo.getTrimIn() + duration);
        }

        // The info is recorded even if no audio track could be appended; in that case no clip is
        // added.
        TimelineData.instance().getMusicData().add(musicInfo);
        NvsAudioTrack track = mTimeline.appendAudioTrack();
        if (track != null) {
            TimelineUtil2.addMusicClip(track, musicInfo, false);
        }
    }


}
