/*
 * Shows the editor preview. It sizes the player layout to the timeline's aspect ratio within the
 * screen height minus the title height, and connects the timeline to a LiveWindow. It also hooks
 * up the activity's text builder and photo-motion helper, a cover image, a crop overlay, a
 * press-and-hold comparison button and a volume toggle. initView finds the views and then wires
 * the text builder and photo-motion helper. initData computes playerViewHeight before the first
 * layout. View-model observers re-run the layout when the video size changes and re-bind the
 * timeline on timelineConect events.
 */
package com.calravel.recorder.ui.cut.fragment.play;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.fragment.base.BaseBuilt;
import com.calravel.recorder.ui.cut.fragment.base.BaseVideoFragment2;
import com.calravel.recorder.ui.cut.widget.MainPictureCutView;
import com.calravel.recorder.ui.cut.widget.PhotoMotionChangeView;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.LiveWindow;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.PhotoCutClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.ParameterSettingValues;
import com.nv.sdk.widget.DrawRect;

import java.util.List;

/**
 * [视频播放，统一]
 */
@BindLayout(R.layout.fragment_new_video_player)
public class VideoPlayerFragment extends BaseVideoFragment2 {


    private LiveWindow lvWindow;
    private RelativeLayout mPlayerLayout;
    private View tvVoice;
    /**
     * Filled from the "titleHeight" argument and subtracted from the screen height to give
     * playerViewHeight.
     */
    private int actionHeight;
    private PhotoMotionChangeView pmcv_change;
    private DrawRect mDrawRect;

    private int screenWidth=ResourceUtils.getScreenWidth();
    private int screenHeight=ResourceUtils.getScreenHeight();
    private MainPictureCutView mpcvView;
    private View flCover;
    private ImageView ivCover;
    private ImageView tvContrast;
    /**
     * Usable player height used by setPlayParms; for example, a 1920 screen with a 200 title gives
     * 1720.
     */
    private int playerViewHeight;//实际播放view高


    /**
     * 文字
     */
    private void iniBuiltTxt() {
        // Without a text builder nothing is wired, and text editing never gets the rect, window or
        // play callback.
        if (mActivity.getBuiltTxt() == null){
            return;
        }
        mActivity.getBuiltTxt().setDrawRect(mDrawRect);
        mActivity.getBuiltTxt().setLiveWindow(lvWindow);
        mActivity.getBuiltTxt().setPlayCallback(new BaseBuilt.PlayCallback() {
            @Override
            public void onPlayChanged(long seekTime, long endTime, boolean isPlayOre, int seekShowMode) {
                // The builder asks either for a still frame (isPlayOre true: seek with the given
                // show mode) or for playback from seekTime to endTime.
                if (isPlayOre){
                    seekTimeline( seekTime,  seekShowMode);
                }else {
                    startPlay(seekTime,endTime);
                }
            }
        });
    }


    /**
     * 图片动画
     */
    private void initPhotoMotionChange(){
        // Skipped when there is no photo-motion helper; otherwise the helper gets the motion view
        // to drive.
        if (getPhotoMotionChange() ==null ){
            return;
        }
        getPhotoMotionChange().setView(pmcv_change);
    }


    @Override
    protected void initClick() {
        setOnClickListener(tvVoice);
        setOnClickListener(lvWindow);

        // Only scale and pan are forwarded to the shared view model; single taps and scale end do
        // nothing here.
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
            }

            @Override
            public void onScaleEnd(float scale) {

            }

            @Override
            public void onPan(float xShift, float yShift) {
                videoShareViewModel.showPanChange.sendEvent(new Float[]{ Float.valueOf(xShift),Float.valueOf(yShift)});
            }
        });
        //与原视频对比
        tvContrast.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press and hold: DOWN starts the comparison, and UP or CANCEL ends it, so an
                // interrupted gesture also restores the edited view. Returning true keeps the UP
                // event coming to this listener.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mActivity.onPlayContrastTouch(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mActivity.onPlayContrastTouch(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void initData() {

        if (getArguments() !=null){
            actionHeight=getArguments().getInt("titleHeight",0);
        }
        // Must be computed before setPlayParms, which reads it as the available height.
        playerViewHeight=screenHeight-actionHeight;
        // Lays out with isReseek true, so if a timeline is already set, the first load also resets
        // clips and re-binds.
        setPlayParms(true);
        if (getPhotoMotionChange()!=null){
            // The helper receives the full player height as its bottom height.
            getPhotoMotionChange().setBottomHeight(playerViewHeight);
        }
    }

    @Override
    protected void initMvvpViewModel() {
        super.initMvvpViewModel();
        videoShareViewModel.showScaleModel.observeEvent(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                lvWindow.setCanScale(aBoolean);
            }
        });

        //监听到视频大小配置改变需要参数需要重新设置

        videoShareViewModel.videoSizeChange.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                // Any video size change re-runs the full layout, including the clip reset and
                // re-bind.
                setPlayParms(true);
            }
        });

        videoShareViewModel.timelineConect.observeEvent(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Binds with a null surface texture first, then to lvWindow, as setPlayParms does.
                mStreamingContext.connectTimelineWithSurfaceTexture(mTimeline,null);
                mStreamingContext.connectTimelineWithLiveWindow(mTimeline, lvWindow);
            }
        });


    }



    @Override
    protected void initView() {
        tvVoice=findViewById(R.id.tvVoice);
        lvWindow=findViewById(R.id.lvWindow);
        mPlayerLayout =  findViewById(R.id.player_layout);
        pmcv_change = (PhotoMotionChangeView) findViewById(R.id.pmcv_change);
        mDrawRect = (DrawRect) findViewById(R.id.draw_rect);
        mpcvView = (MainPictureCutView) findViewById(R.id.mpcvView);
        flCover=findViewById(R.id.flCover);
        ivCover=findViewById(R.id.ivCover);
        tvContrast= (ImageView) findViewById(R.id.tvContrast);
        // These hooks run after all findViewById calls because they hand pmcv_change, mDrawRect
        // and lvWindow to other objects.
        initPhotoMotionChange();
        iniBuiltTxt();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.tvSize:
                break;
            case R.id.tvVoice:
                // The selected state means muted: a tap while selected restores volume 1 and
                // unselects, and otherwise sets volume 0 and selects.
                if (tvVoice.isSelected()){
                    TimelineUtil2.setVideoVolume(mTimeline,1);
                }else {
                    TimelineUtil2.setVideoVolume(mTimeline,0);
                }
                tvVoice.setSelected(!tvVoice.isSelected());
                break;
        }
    }


    /**
     * Fits mPlayerLayout to the timeline ratio within playerViewHeight. Example: with a width of
     * 1080 and a height of 1720, 9:16 gives 967x1720, 3:4 gives 1290x1720, 2:3 gives 1146x1720 and
     * 1:1 gives 1080x1080. With isReseek true and a timeline set, it also resets clips and
     * re-binds the timeline.
     */
    private void setPlayParms(boolean isReseek) {

        //视频录制窗口
        RelativeLayout.LayoutParams cameraParams = (RelativeLayout.LayoutParams)mPlayerLayout.getLayoutParams();
        int screenAllHeight=playerViewHeight;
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

                // Zero settings fall back to 1280x720; wide sizes fill the screen width
                // (1080*720/1280 = 607 high) and tall sizes fill playerViewHeight.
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
                // Unlisted ratio values are sized as 16:9.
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

                List<ClipInfo> clipInfos = TimelineData.instance().getClipInfoData();
                // Every clip in TimelineData gets a fresh PhotoCutClipInfo before the timeline
                // clips are reset through TimelineUtil2.
                for (ClipInfo clipInfo : clipInfos) {
                    clipInfo.setPhotoCutClipInfo(new PhotoCutClipInfo());
                }
                TimelineUtil2.resetVideoClips(mTimeline);

                mStreamingContext.connectTimelineWithSurfaceTexture(mTimeline,null);
                mStreamingContext.connectTimelineWithLiveWindow(mTimeline,lvWindow);
                videoShareViewModel.videoUiChange.setValue(3);
                // After re-binding and posting the UI change, it re-seeks to the current position
                // with show mode 2 so the resized window shows a frame.
                seekTimeline(getTimelineCurrentPosition(),2);
            }
        }
    }


    @Override
    public void showVoiceChangeView(boolean isShow) {
        tvVoice.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    @Override
    public void setCoverPath(String imagePath) {
        // A null or empty path hides the cover; otherwise the cover is shown and the image loaded
        // into ivCover.
        if (TextUtils.isEmpty(imagePath)){
            flCover.setVisibility(View.GONE);
        }else {
            flCover.setVisibility(View.VISIBLE);
            ImageLoader.with(ivCover).load(imagePath);
        }
    }

    @Override
    public void showSizeChangeView(boolean isShow) {

    }

    @Override
    public void showPhotoCutView(boolean isShow) {
        mpcvView.setVisibility(isShow?View.VISIBLE:View.GONE);
        // The crop overlay copies the player layout size at the moment it is shown; a later resize
        // by setPlayParms does not reach it until it is shown again.
        if (isShow ){
            RelativeLayout.LayoutParams cameraParams = (RelativeLayout.LayoutParams)mPlayerLayout.getLayoutParams();
            RelativeLayout.LayoutParams mpcvViewLayoutParams = (RelativeLayout.LayoutParams)mpcvView.getLayoutParams();
            mpcvViewLayoutParams.width = cameraParams.width;
            mpcvViewLayoutParams.height = cameraParams.height;
            mpcvView.setLayoutParams(mpcvViewLayoutParams);
        }
    }

    @Override
    public void showPlayContrastView(boolean isShow) {
        tvContrast .setVisibility(isShow?View.VISIBLE:View.GONE);

    }
}
