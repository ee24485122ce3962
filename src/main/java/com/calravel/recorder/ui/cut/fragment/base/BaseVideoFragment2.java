/*
 * Base fragment for the newer cut screens, forwarding most UI and playback requests straight to
 * the host BaseVideoActivity through the VideoBothToActivityFragment methods. It reads its own tag
 * from @BindNewFragmentTag, and hidFunsFragment passes that tag back to the activity. Play type
 * values from the shared VideoShareViewModel become onPlayStart, onPlayStop, onPlayEnd and
 * onDrivingPlayStart calls on the main thread. Play position updates go to videoTimeInfoChange.
 */
package com.calravel.recorder.ui.cut.fragment.base;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calravel.recorder.ui.cut.BindNewFragmentTag;
import com.calravel.recorder.ui.cut.MainVideoTimelineHelper;
import com.calravel.recorder.ui.cut.PhotoMotionChange;
import com.calravel.recorder.ui.cut.VideoBothToActivityFragment;
import com.calravel.recorder.ui.cut.VideoTimeInfo;
import com.calravel.recorder.ui.cut.activity.base.BaseVideoActivity;
import com.calravel.recorder.ui.cut.mvvm.VideoShareViewModel;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.timeline.TimelineUtil2;

@BindNewFragmentTag
public abstract class BaseVideoFragment2 extends BaseFragment implements VideoBothToActivityFragment {

    protected BaseVideoActivity mActivity;
    protected NvsStreamingContext mStreamingContext;
    protected NvsTimeline mTimeline;
    protected VideoShareViewModel videoShareViewModel;

    protected static final int RESULT_CODE_COVER = 1;
    protected static final int RESULT_MUSIC_SELECT_COVER = 2;
    protected static final int RESULT_MUSIC_EDIT_CODE = 3;
    protected static final int RESULT_RECORD_EDIT_CODE = 4;

    private int fmtTag = 0;


    @Override
    protected void initBeforView() {
        mTimeline = MainVideoTimelineHelper.getTimeline();
        // Reads the annotation from the runtime class, so each concrete fragment can carry its own
        // tag.
        BindNewFragmentTag anno = getClass().getAnnotation(BindNewFragmentTag.class);
        if (anno == null){
            fmtTag = 0;
        }else {
            fmtTag = anno.value();
        }
    }

    protected void initMvvpViewModel() {
        videoShareViewModel.playTypeMutable.observe(this, playTypeObserver);
        videoShareViewModel.playPositionMutable.observe(this, videoTimeInfoObserver);
    }

    @Override
    public boolean isPlay() {
        // The null check matters because getCurrentEngineState dereferences mStreamingContext
        // directly, and it stays null until onCreateView.
        return  mStreamingContext != null && NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK == getCurrentEngineState();
    }

    /**
     * 播放开始
     */
    @Override
    public void onPlayStart(){

    }

    /**
     * 播放停止
     */
    @Override
    public void onPlayStop() {

    }

    @Override
    public void onPlayContrastTouch(boolean isTouch) {

    }

    /**
     * 播放结束
     */
    @Override
    public void onPlayEnd() {

    }



    @Override
    public void setBarAnim2(boolean show){
        mActivity.setBarAnim2(show);
    }

    @Override
    public void setBarAnim(boolean show){
        mActivity.setBarAnim(show);
    }

    @Override
    public PhotoMotionChange getPhotoMotionChange() {
        return mActivity.getPhotoMotionChange();
    }

    @Override
    public void showPhotoCutView(boolean show) {
        mActivity.showPhotoCutView(show);
    }


    public void onDrivingPlayStart(){
    }

    @Override
    public void videoTimeInfoChange(VideoTimeInfo videoTimeInfo) {

    }

    /**
     * Types 1 and 2 both check the engine state to choose start or stop. Type 7 triggers
     * onDrivingPlayStart only while the engine is not playing. Any value not listed, such as 6, is
     * ignored.
     */
    private void post(int playType){
        switch (playType){
            case 1:
            case 2:
                if (isPlay()){
                    onPlayStart();
                }else {
                    onPlayStop();
                }
                break;
            case 4://停止播放
                onPlayStop();
                break;
            case 7:
                if (!isPlay()){
                    onDrivingPlayStart();
                }
                break;
            case 5://播放结束
                onPlayEnd();
                break;
        }
    }

    protected Observer<Integer> playTypeObserver = new Observer<Integer>() {//播放状态改变
        @Override
        public void onChanged(@Nullable final Integer playType) {
            // Calls post directly on the main thread; from any other thread it wraps the call in a
            // Runnable handed to HanderUtils.post.
            if (HanderUtils.isMainThread()){
                post(playType);

            }else {
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        post(playType);
                    }
                });
            }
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

    @Override
    public void onAttach(Context context) {
        // A host that is not a BaseVideoActivity throws a ClassCastException here, before
        // super.onAttach runs.
        mActivity = (BaseVideoActivity) context;

        super.onAttach(context);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context and ViewModel must be ready before initMvvpViewModel subscribes and before
        // isPlay can report playback.
        mStreamingContext = NvsStreamingContext.getInstance();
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


    @Override
    public void stopEngine(){
        LogUtils.log("stopEngine=========>stopEngine");
        // Does nothing before onCreateView, and stops the engine only while it is playing back,
        // leaving other engine states as they are.
        if (mStreamingContext == null){
            return;
        }
        if (getCurrentEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            mStreamingContext.stop();
        }

    }

    @Override
    public int getCurrentEngineState() {
        // Throws a NullPointerException if called before onCreateView; isPlay and stopEngine guard
        // against that.
        return mStreamingContext.getStreamingEngineState();
    }

    @Override
    public void refreshToMainFragment(int fromIndex) {
        mActivity.refreshToMainFragment(fromIndex);
    }

    @Override
    public void hidFunsFragment() {
        // The activity refreshes from this fragment's tag before the fragment is hidden.
        refreshToMainFragment(fmtTag);
        mActivity.hidFunsFragment();
    }

    @Override
    public void showFunsFragment(Class<? extends BaseVideoFragment2> toClass, Bundle bundle) {
        mActivity.showFunsFragment(toClass, bundle);
    }

    @Override
    public void setSelectAudioInfo(BaseInfo info) {
        mActivity.setSelectAudioInfo(info);
    }

    @Override
    public void saveDraft() {
        mActivity.saveDraft();
    }

    @Override
    protected boolean onTouch(){
        return true;
    }

    @Override
    public boolean toPlay() {
        return false;
    }

    @Override
    public void setCoverPath(String path){
        mActivity.setCoverPath(path);
    }

    @Override
    public boolean canOnBackPressed() {
        // Back always hides this function fragment and returns false.
        hidFunsFragment();
        return false;
    }


    @Override
    public long getDuration(){
        // Needs mTimeline, which initBeforView sets.
        return mTimeline.getDuration();
    }

    @Override
    public long getTimelineCurrentPosition(){
        return TimelineUtil2.getCurrentPosition(mTimeline);
    }

    /**
     * Final, so every subclass starts playback through the activity.
     */
    @Override
    public final void startPlay(long startTime, long duration){
        mActivity.startPlay(startTime, duration);
    }

    @Override
    public void showPlayCOntroll(boolean show) {
        mActivity.showPlayCOntroll(show);
    }

    @Override
    public void showPlayContrastView(boolean show) {
        mActivity.showPlayContrastView(show);
    }

    @Override
    public void showSizeChangeView(boolean show) {
        mActivity.showSizeChangeView(show);
    }

    @Override
    public void showVoiceChangeView(boolean show) {
        mActivity.showVoiceChangeView(show);
    }

    @Override
    public final void seekTimeline(long time, int showFrame){
        mActivity.seekTimeline(time, showFrame);
    }


    @Override
    public void startPlay(long startTime, long duration, boolean isStop){
        mActivity.startPlay(startTime, duration, isStop);
    }
}
