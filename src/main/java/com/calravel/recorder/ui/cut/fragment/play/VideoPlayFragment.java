/*
 * Shows a timeline preview in a LiveWindow and sizes the player layout to the timeline's aspect
 * ratio within the screen area left after the status, title and bottom bars. It starts, stops and
 * seeks playback through the streaming context, reacting to taps and to shared view-model events.
 * On start-up, initView finds the views, initData reads the bar heights and lays out the player,
 * and the view-model observers then drive playback. Three fields carry state between calls.
 * seekTime holds the last seek point so that a tap resumes from there. isPlayOver forces the next
 * playback to restart at 0. curentTimelineHashcode prevents the same timeline from being
 * reconnected to the window.
 */
package com.calravel.recorder.ui.cut.fragment.play;

import android.arch.lifecycle.Observer;
import android.view.View;
import android.widget.RelativeLayout;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.VideoReSetTimeInfo;
import com.calravel.recorder.ui.cut.activity.base.BaseVideoActivity2;
import com.calravel.recorder.ui.cut.fragment.base.BaseVideoFragment;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.LiveWindow;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.ParameterSettingValues;

/**
 * [视频播放，统一]
 */
@BindLayout(R.layout.fragment_video_play)
public class VideoPlayFragment extends BaseVideoFragment {


    /**
     * Surface the timeline is connected to before every play or seek; it also reports scale, pan
     * and tap gestures.
     */
    private LiveWindow lvWindow;
    private View flPlay,ivPlay,flPlay2;
    private RelativeLayout mPlayerLayout;
    /**
     * Screen metrics are read once, when the fragment is constructed; setPlayParms subtracts the
     * status, title and bottom heights from the screen height to get the usable height.
     */
    private int statusHeight=ResourceUtils.getStatusBarHeight();
    private int screenWidth=ResourceUtils.getScreenWidth();
    private int screenHeight=ResourceUtils.getScreenHeight();
    private int titleHeight,bottomHeight;
    /**
     * Set by play type 5 and consumed by the next playVideo, which restarts from 0 and clears it.
     */
    private boolean isPlayOver;//是否正常播放完
    /**
     * Sentinel accepted by playVideo and seekTimeline in place of a time; each resolves it to the
     * engine's current position on mTimeline.
     */
    public static final long SEEK_CURRENT_POSITION = -10086;//当前定位时间
    private boolean canScale;


    /**
     * -1 means no pending seek. seekTimeline stores the clamped position here and playVideo resets
     * it, so a tap resumes from the seek point only until playback starts again.
     */
    private long seekTime =-1;//当前定位的时间
    /**
     * Optional hook; when its toPlay returns true, play() stops there and leaves the engine
     * untouched.
     */
    private VideoPlayCallback videoPlayCallback;

    private NvsTimeline mTimeline;
    /**
     * Hash of the timeline last connected to lvWindow; 0 until the first connection, and
     * setPlayParms resets it to 0 to force a reconnect.
     */
    private int curentTimelineHashcode;

    /**
     * Only stores the timeline; the connection to lvWindow happens on the next play or seek.
     */
    public void setTimeline(NvsTimeline timeline) {
        mTimeline = timeline;
    }

    @Override
    protected void initBeforView() {
        // The host must be a BaseVideoActivity2, otherwise this cast throws ClassCastException.
        mActivity =(BaseVideoActivity2) getActivity();
    }

    @Override
    protected void initClick() {
        setOnClickListener(flPlay);
        setOnClickListener(lvWindow);

        // Scale and pan values are forwarded to the shared view model; the reported view size is
        // the layout size set by setPlayParms, not a measured size.
        lvWindow.setOnScaleGesture(new LiveWindow.OnScaleGesture() {

            @Override
            public void onScale(float scale) {
                videoShareViewModel.showScaleChange.sendEvent(Float.valueOf(scale));
            }

            @Override
            public int getViewWidth() {
                return mPlayerLayout.getLayoutParams().width;
            }

            @Override
            public int getViewHeight() {
                return mPlayerLayout.getLayoutParams().height;
            }

            @Override
            public void onSingleTap() {
                // A single tap on the preview toggles playback the same way as the play button.
                play();
            }

            @Override
            public void onScaleEnd(float scale) {

            }

            @Override
            public void onPan(float xShift, float yShift) {
                videoShareViewModel.showPanChange.sendEvent(new Float[]{ Float.valueOf(xShift),Float.valueOf(yShift)});
            }
        });
    }

    @Override
    protected void initData() {
        if (getArguments()!=null){
            titleHeight=getArguments().getInt("titleHeight",0);
            bottomHeight=getArguments().getInt("bottomHeight",0);

        }

        // Passing false only resizes the layout; there is no reconnect or re-seek on first load.
        setPlayParms(false);
    }

    @Override
    protected void initMvvpViewModel() {
        videoShareViewModel.playTypeMutable.observe(this,playTypeObserver);
        videoShareViewModel.playPositionMutable.observe(this,videoTimeInfoObserver);
        // A reset clears isPlayOver so the new timeline is not forced back to 0. A null timeline
        // just stops the engine. isStop chooses between showing a still frame at startTime and
        // playing from startTime with duration as the end time.
        videoShareViewModel.videoReSetTime.observeEvent(this, new Observer<VideoReSetTimeInfo>() {
            @Override
            public void onChanged(VideoReSetTimeInfo reSetTimeInfo) {
                isPlayOver =false;
                mTimeline = reSetTimeInfo.timeline;
                if (mTimeline ==null){
                    stopEngine();
                }else {
                    if (reSetTimeInfo.isStop) {
                        seekTimeline(reSetTimeInfo.startTime, reSetTimeInfo.seekShowMode);
                    } else {
                        playVideo(reSetTimeInfo.startTime, reSetTimeInfo.duration);
                    }
                }
            }
        });


        videoShareViewModel.showScaleModel.observeEvent(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Kept in a field and pushed to lvWindow so the gesture handling follows the
                // latest scale mode.
                canScale=aBoolean;
                lvWindow.setCanScale(canScale);

            }
        });
    }

    /**
     * 连接timeline
     */
    private void connectTimelineWithLiveWindow(){
        // The same timeline instance (by hash) is already connected, so repeated play or seek
        // calls skip re-binding it.
        if (mTimeline.hashCode() == curentTimelineHashcode){
            return;
        }
        LogUtils.debug("connectTimelineWithLiveWindow ");
        curentTimelineHashcode = mTimeline.hashCode();
        mStreamingContext.connectTimelineWithLiveWindow(mTimeline, lvWindow);
    }

    @Override
    protected void initView() {
        lvWindow=findViewById(R.id.lvWindow);
        flPlay=findViewById(R.id.flPlay);
        flPlay2=findViewById(R.id.flPlay2);
        ivPlay=findViewById(R.id.ivPlay);
        mPlayerLayout =  findViewById(R.id.player_layout);
    }

    @Override
    public void onClick(View v) {
        // Only flPlay has a case; a click on lvWindow reaches this method but matches nothing.
        switch (v.getId()){
            case R.id.flPlay:
                play();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops any running playback before the views go away.
        stopEngine();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        stopEngine();
        super.onPause();
    }

    /**
     * play
     */
    private void play(){
        // The callback can claim the tap, in which case the fragment does nothing.
        if (videoPlayCallback!=null && videoPlayCallback.toPlay()){
            return;
        }
        // Toggles playback: a tap while playing stops it, otherwise playback resumes.
        if (getCurrentEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK){
            stopEngine();
        }else {
        if (mTimeline ==null){
            return;
        }
        long duration = mTimeline.getDuration();
            // Resumes from a pending seek if there is one, else from the engine's current
            // position, and plays up to the timeline duration.
            if (seekTime != -1){
                playVideo(seekTime,duration);
            }else {
                playVideo(  mStreamingContext.getTimelineCurrentPosition(mTimeline), duration);
            }
        }
    }

    @Override
    protected void playTypeChange(int playType) {

        // Play-type codes come from the shared view model. Type 1 syncs the play icon with the
        // engine state: the icon is hidden while playing and visible otherwise.
        switch (playType){
            case 6:
                stopEngine();
                break;
            case 1:
                //显示gone
                if (getCurrentEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK){
                    ivPlay.setVisibility(View.GONE);
                }else {
                    ivPlay.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                ivPlay.setVisibility(View.VISIBLE);

                break;
            case 5:
                //正常播放完
                isPlayOver=true;
                break;
        }
    }


    public void setVideoPlayCallback(VideoPlayCallback videoPlayCallback) {
        this.videoPlayCallback = videoPlayCallback;
    }

    public interface VideoPlayCallback{
        boolean toPlay();
    }

    /**
     * 播放视频
     */
    public void playVideo(long startTime,long endTime){
        // Starting playback drops the pending seek, so a later tap resumes from the engine
        // position instead.
        seekTime =-1;
        LogUtils.debug("playVideo : startTime =>"+startTime+"   endTime =>"+endTime);
        if (mTimeline ==null){
            return;
        }
        if (startTime == SEEK_CURRENT_POSITION){
            startTime =   mStreamingContext.getTimelineCurrentPosition(mTimeline);
        }

        // After playback finishes, the next playback starts at 0. Otherwise a start within 100000
        // of the end also wraps to 0. Example: with a duration of 5000000, a start of 4950000
        // leaves 50000 and becomes 0, while a start of 4800000 plays from there.
        if (isPlayOver){
            isPlayOver =false;
            startTime =0;
        }else {
            //距结尾小于100000 从0播放
            if (mTimeline.getDuration()-startTime<100000){
                startTime =0;
            }
        }

        // A zero end time is replaced with -1 before it is handed to the engine.
        if (endTime ==0){
            endTime =-1;
        }
        // Binding must happen before playback; it does nothing if this timeline is already bound.
        connectTimelineWithLiveWindow();
        mStreamingContext.playbackTimeline(mTimeline,
                startTime,
                endTime,
                NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE,
                true, 0);

    }

    /**
     * 定位显示
     */
    public void seekTimeline(long seekTime,int seekShowMode){
        // Returns before touching lvWindow or the engine until isToCreateView is true.
        if (!isToCreateView){
            return;
        }
        if (seekTime == SEEK_CURRENT_POSITION){
            seekTime =   mStreamingContext.getTimelineCurrentPosition(mTimeline);
        }
        long duration = mTimeline.getDuration();
        // Clamps past-the-end seeks to the last position. Example: with a duration of 3000000, a
        // seek to 3500000 becomes 2999999.
        if (seekTime>duration){
            seekTime= duration-1;
        }
        // Remembered so that play() resumes from this point rather than from the engine position.
        this.seekTime =seekTime;
        LogUtils.debug("seekTimeline=========>seekTimeline : "+seekTime);

        connectTimelineWithLiveWindow();

        mStreamingContext.seekTimeline(mTimeline,
                seekTime,
                NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE,
                seekShowMode);

        LogUtils.debug("seekTimeline=========>getTime : "+TimelineUtil2.getCurrentPosition(mTimeline));
    }

    /**
     * 停止引擎
     */
    @Override
    protected void stopEngine() {
        LogUtils.debug("stopEngine=========>stopEngine");
        // Without a streaming context there is nothing to stop; stop() is only called while the
        // engine is in its playback state.
        if (mStreamingContext ==null){
            return;
        }
        if (getCurrentEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK){
            if (mStreamingContext !=null){
                mStreamingContext.stop();

            }
        }
    }


    /**
     * Fits mPlayerLayout to the timeline ratio. Height-led ratios use the usable height; width-led
     * ratios use the screen width. Example: a 1920-pixel screen with a 60 status bar, 150 title
     * and 200 bottom bar gives 1510; at 9:16 that is a width of (int)(1510*9/16.0)=849 and a
     * height of 1510. With isReseek true it also refreshes the resolution, re-binds the timeline
     * and re-seeks.
     */
    private void setPlayParms(boolean isReseek) {

        //视频录制窗口
        RelativeLayout.LayoutParams cameraParams = (RelativeLayout.LayoutParams)mPlayerLayout.getLayoutParams();
        int screenAllHeight=screenHeight-titleHeight-bottomHeight-statusHeight;
        //根据比例显示大小
        switch (TimelineData.instance().getMakeRatio()){
            case 4: //9:16
                cameraParams.width = (int)(screenAllHeight *9/16.0);
                cameraParams.height = screenAllHeight;
                break;
            case 1: //16:9
                cameraParams.width = screenWidth;
                cameraParams.height = (int)(screenWidth *9/16.0);
                break;
            case 8: //3:4
                cameraParams.width = (int)(screenAllHeight *3/4.0);
                cameraParams.height = screenAllHeight;
                break;
            case 16: //4:3
                cameraParams.width = screenWidth;
                cameraParams.height = (int)(screenWidth *3/4.0);
                break;
            case 2: //1:1
                cameraParams.width = screenWidth;
                cameraParams.height = screenWidth;
                // A square is limited by whichever is smaller: the screen width or the usable
                // height.
                if(screenAllHeight<screenWidth){
                    cameraParams.width = screenAllHeight;
                    cameraParams.height = screenAllHeight;
                }
                break;
            case 32: //2:3
                cameraParams.width = (int)(screenAllHeight *2/3.0);
                cameraParams.height = screenAllHeight;
                break;
            case 100: //按默认宽高
                int  defultWidth= ParameterSettingValues.instance().getDefultWidth();
                int  defultHeight= ParameterSettingValues.instance().getDefultHeight();

                // Zero settings fall back to 1280x720. Landscape or square sizes fill the width
                // using integer math; for example, 1080*720/1280 gives a height of 607. Portrait
                // sizes fill the usable height.
                if (defultWidth ==0){
                    defultWidth=1280;
                }
                if (defultHeight ==0){
                    defultHeight=720;
                }
                if (defultWidth >=defultHeight){
                    cameraParams.width = screenWidth;
                    cameraParams.height = (int)(screenWidth *defultHeight/(defultWidth));
                }else {
                    cameraParams.width = (int)(screenAllHeight *defultWidth/defultHeight);
                    cameraParams.height = screenAllHeight;
                }
                break;
                // Any other ratio value gets the same sizing as 16:9.
                default:
                    cameraParams.width = screenWidth;
                    cameraParams.height = (int)(screenWidth *9/16.0);
                    break;
        }

        mPlayerLayout.setLayoutParams(cameraParams);

        lvWindow.setFillMode(1);

        if (isReseek){
            if (mTimeline !=null){
                TimelineUtil2.updateVideoResolution(mTimeline);
                // Zeroing the hash makes the following connectTimelineWithLiveWindow bind again
                // and record the hash, after the direct binding with a null surface texture and
                // then lvWindow.
                curentTimelineHashcode=0;
                mStreamingContext.connectTimelineWithSurfaceTexture(mTimeline,null);
                mStreamingContext.connectTimelineWithLiveWindow(mTimeline,lvWindow);
                connectTimelineWithLiveWindow();
                // Re-seeks to the current position with mode 0, so the resized window shows the
                // current frame.
                seekTimeline(mStreamingContext.getTimelineCurrentPosition(mTimeline),0);
                videoShareViewModel.videoUiChange.setValue(3);
            }
        }
    }
}
