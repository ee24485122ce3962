/*
 * Lets the user trim one media item and set its volume before saving it. initData reads the
 * "recognition" MediaData from the intent and builds a timeline with getTimeline. It adds the item
 * as the only clip and shares that timeline with the play fragment, the thumbnail strip and the
 * volume bar. startTime and endTime hold the trim range: a finished drag on the thumbnail strip
 * updates them, and videoTimeInfoChange pulls playback back to startTime whenever the position
 * leaves the range. rightClick saves the cut interval, and onSuccessPath either hands the saved
 * path back to the caller (type 1602) or opens MusicEditorOverActivity.
 */
package com.calravel.recorder.ui.cut.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper;
import com.calravel.recorder.helper.DialogSaveProcessHelper;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.cut.NvsStreamingContextCallbackHelper;
import com.calravel.recorder.ui.cut.VideoTimeInfo;
import com.calravel.recorder.ui.cut.activity.base.BaseVideoActivity2;
import com.calravel.recorder.ui.cut.dialog.NeadRewardDialog;
import com.calravel.recorder.ui.cut.fragment.play.VideoPlayFragment;
import com.calravel.recorder.ui.cut.widget.thum.BaseThumbView;
import com.calravel.recorder.ui.cut.widget.thum.VideoThumbnailView;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindLoading;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.fmt.FragmentIniCallback;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.media.MediaData;
import com.lib.pay.um.MobclickHelper;
import com.login.VipManager;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTrack;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVolume;
import com.nv.sdk.NvSdk;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@BindActivityInit(ActivityInitHelper.class)
@BindLayout(R.layout.activity_music_recognition)
@BindLoading(DialogSaveProcessHelper.class)
public class MusicRecognitionActivity extends BaseVideoActivity2 {


    /**
     * The thumbnail strip is given the duration divided by 1000, so its cut interval is multiplied
     * by 1000 to get timeline time; a cut point of 2500 becomes 2,500,000.
     */
    private VideoThumbnailView vtView;
    private VideoPlayFragment playFragment;
    //裁剪开始时间
    private long startTime;
    //裁剪结束时间
    private long endTime;
    private TextView batch_action_title;
    private SeekBar sb_ys_volem;
    private TextView tv_sp_ys;
    /**
     * Created once in initData and removed from the streaming context in release.
     */
    private NvsTimeline mTimeline;

    /**
     * 创建时间线
     */
    private NvsTimeline getTimeline() {
        // Falls back to NvSdk.initStreamingContext when no shared instance exists; if both fail,
        // null is returned and initData finishes the activity.
        NvsStreamingContext mStreamingContext = NvsStreamingContext.getInstance();
        if (mStreamingContext == null) {
            mStreamingContext = NvSdk.initStreamingContext(this);
        }
        if (mStreamingContext == null) {
            LogUtils.log("failed to get streamingContext");
            return null;
        }


        NvsVideoResolution videoEditResolution = TimelineData.instance().getVideoResolution();
        // A missing or zero-sized stored resolution is replaced by the preset from
        // Util.getVideoEditResolution(4) and stored back into TimelineData, so later timelines
        // reuse it.
        if (videoEditResolution == null || videoEditResolution.imageWidth == 0 || videoEditResolution.imageHeight == 0) {
            videoEditResolution = Util.getVideoEditResolution(4);
            TimelineData.instance().setVideoResolution(videoEditResolution);
        }
        // This second check covers a preset that itself has a zero size and falls back to
        // 1280x720.
        if (videoEditResolution.imageHeight == 0 || videoEditResolution.imageWidth == 0) {
            videoEditResolution.imageHeight = 720;
            videoEditResolution.imageWidth = 1280;
            TimelineData.instance().setVideoResolution(videoEditResolution);
        }

        // Rounds the width down to a multiple of 4 and the height to a multiple of 2, so 1282x721
        // becomes 1280x720.
        videoEditResolution.imageWidth -= videoEditResolution.imageWidth % 4;
        videoEditResolution.imageHeight -= videoEditResolution.imageHeight % 2;
        videoEditResolution.imagePAR = new NvsRational(1, 1);
        // Frame rate and audio format are fixed at 25 fps and 44.1 kHz stereo, whatever the source
        // clip uses.
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioEditResolution = new NvsAudioResolution();
        audioEditResolution.sampleRate = 44100;
        audioEditResolution.channelCount = 2;
        NvsTimeline cerateTimeline = mStreamingContext.createTimeline(videoEditResolution, videoFps, audioEditResolution);
        if (cerateTimeline == null) {
            return null;
        }
        return cerateTimeline;
    }


    @Override
    protected void initClick() {
        // Both buttons are dispatched through onClick.
        setOnClickListener(R.id.batch_action_back);
        setOnClickListener(R.id.batch_action_right);
        // 控制进度条拖动去播放视频
        vtView.setOnVideoSeekListener(new BaseThumbView.OnVideoSeekListener() {
            @Override
            public void onSeekStart() {
                videoShareViewModel.playTypeMutable.setValue(6);
            }

            @Override
            public void onSeekProgress(int progress, int total) {

            }

            @Override
            public void onSeekFinished() {
                // After a drag ends, the new interval becomes the trim range and playback restarts
                // at its start.
                long[] cutInterval = vtView.getCutInterval();
                startTime = cutInterval[0] * 1000;
                endTime = cutInterval[1] * 1000;
                startPlay(mTimeline, startTime, endTime, false, 0);
            }
        });

        sb_ys_volem.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the track gain, so a progress value set from code only
                // refreshes the label.
                if (fromUser) {
                    NvsTrack track = TimelineUtil2.getMainTrack(mTimeline);
                    if (track != null) {
                        // Progress is divided by 100 and applied to both channels, so progress 50
                        // gives a gain of 0.5.
                        float pro = progress * 1.0f / 100;
                        track.setVolumeGain(pro, pro);
                    }
                }
                tv_sp_ys.setText(String.format("%d%%", progress));
            }
        });
    }

    @Override
    protected void initData() {
        // Defaults to -1 when absent; later code only checks for 1602.
        type = getIntent().getIntExtra("type", -1);
        MediaData recognition = (MediaData) getIntent().getSerializableExtra("recognition");
        batch_action_title.setText(recognition.getDisplayName());

        // On failure the activity finishes before the fragment or the views touch the timeline.
        mTimeline = getTimeline();
        if (mTimeline == null) {
            finish();
            return;
        }
        List<MediaData> datas = new ArrayList<>();
        datas.add(recognition);
        // With a single clip, the timeline duration read next becomes endTime, so the initial trim
        // range covers the whole clip.
        TimelineUtil2.addClips(mTimeline, NvSdk.toClipInfoList(datas));
        startTime = 0;
        endTime = mTimeline.getDuration();
        playFragment = new VideoPlayFragment();
        playFragment.setFragmentIniCallback(new FragmentIniCallback() {
            @Override
            public void onInitialized() {
                // Seeks to the start once the fragment is ready, so a first frame is shown before
                // playback.
                playFragment.seekTimeline(0, 0);
            }
        });
        playFragment.setVideoPlayCallback(new VideoPlayFragment.VideoPlayCallback() {
            @Override
            public boolean toPlay() {
                // Acts as a play/pause toggle. When resuming, a position at or before startTime,
                // or within 80000 of endTime, restarts from startTime. For example, with a range
                // of 0 to 10,000,000 and a position of 9,950,000, play starts again at 0.
                // Otherwise playback continues from the current position.
                if (getCurrentEngineState() == NvsStreamingContext.STREAMING_CONTEXT_STATE_PLAYBACK) {
                    stopEngine();
                } else {
                    long curT = TimelineUtil2.getCurrentPosition(mTimeline);
                    long start;
                    if (curT >= endTime - 80000 || curT <= startTime) {
                        start = startTime;
                    } else {
                        start = curT;
                    }
                    startPlay(mTimeline, start, endTime, false, 0);
                }
                return true;
            }
        });
        Bundle bundle = new Bundle();
        // The fragment gets no top inset and a 160dp bottom inset, which leaves room for the
        // controls under the player.
        int titleHeight = 0;
        bundle.putInt("titleHeight", titleHeight);
        bundle.putInt("bottomHeight", ResourceUtils.dp2px(160));
        playFragment.setArguments(bundle);
        playFragment.setTimeline(mTimeline);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_play, playFragment, String.valueOf(playFragment.hashCode())).commit();
        // The thumbnail strip gets the same timeline in units 1000 times coarser, which is why its
        // interval is scaled back by 1000 elsewhere.
        vtView.setTimeline(mTimeline, 0, mTimeline.getDuration() / 1000);

        NvsTrack track = TimelineUtil2.getMainTrack(mTimeline);
        if (track != null) {
            NvsVolume volumeGain = track.getVolumeGain();
            if (volumeGain != null) {
                // The bar shows the left-channel gain times 100, so a gain of 1.0 shows as 100.
                int value = (int) (volumeGain.leftVolume * 100);
                sb_ys_volem.setProgress(value);
                tv_sp_ys.setText(String.format("%d%%", value));
            }
        }

    }

    @Override
    protected void initView() {
        View batch_rl_action = findViewById(R.id.batch_rl_action);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) batch_rl_action.getLayoutParams();
        // Pushes the action bar below the status bar; the cast requires the bar's parent to be a
        // LinearLayout.
        layoutParams.topMargin = ResourceUtils.getStatusBarHeight();
        batch_rl_action.setLayoutParams(layoutParams);

        vtView = findViewById(R.id.video_thumb);
        batch_action_title = findViewById(R.id.batch_action_title);
        sb_ys_volem = findViewById(R.id.sb_ys_volem);
        tv_sp_ys = findViewById(R.id.tv_sp_ys);
    }


    /**
     * Set from the "type" extra; 1602 means the caller wants the saved path back as a result
     * instead of opening the editor.
     */
    private int type;

    @Override
    protected void leftClick() {
        // Any exception from release is swallowed, and finish still runs in the finally block.
        try {
            release();
        } catch (Exception e) {

        } finally {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // System back behaves the same as the toolbar back button.
        leftClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.batch_action_back:
                leftClick();
                break;
            case R.id.batch_action_right:
                rightClick();
                break;
        }
    }


    @Override
    protected void onSuccessPath(File file) {
        // For type 1602 the path goes back to the starting activity, which relays it to its own
        // caller.
        if (type == 1602) {
            MobclickHelper.onEvent(this, UmHelper.E);
            UiHelper.with(this)
                    .putExtra("path", file.getAbsolutePath())
                    .setResult()
                    .finish();
        } else {
            MobclickHelper.onEvent(this, UmHelper.F);
            UiHelper.with(this)
                    .putExtra("path", file.getAbsolutePath())
                    .start(MusicEditorOverActivity.class);
        }
    }

    @Override
    protected boolean isSaveMusic() {
        return true;
    }

    @Override
    protected void release() {
        // The isRelease flag makes repeated calls no-ops, so the timeline and callback are removed
        // only once.
        if (isRelease) return;
        isRelease = true;
        keepScreenOn(false);
        TimelineUtil2.removeTimeline(mTimeline);
        NvsStreamingContextCallbackHelper.getInstance().removeCallback(this);
    }

    @Override
    protected void rightClick() {
        // Playback stops before either the reward dialog or the save dialog appears.
        mStreamingContext.stop();
        // Type 1602 always skips this check. For other types, a non-VIP user without message type
        // 100 or the ad-save flag gets the reward dialog and nothing is saved.
        if (type != 1602 && !VipManager.getInstance().isVip() && !VipManager.getInstance().hasMessageType100() && !SpHelper.isAdSaveP()) {
            new NeadRewardDialog(this, NeadRewardDialog.TO_VIDEO_EDIT).show();
            return;
        }
        MobclickHelper.onEvent(this, UmHelper.D);
        // Saves the current strip interval converted to timeline time, not the startTime and
        // endTime fields.
        long[] cutInterval = vtView.getCutInterval();
        showSaveRenameDialog(mTimeline,
                cutInterval[0] * 1000,
                cutInterval[1] * 1000
        );
    }

    @Override
    protected void videoTimeInfoChange(VideoTimeInfo videoTimeInfo) {
        // Keeps playback inside the trim range: a position after endTime or before startTime
        // restarts play at startTime.
        if (videoTimeInfo.currentTime > endTime) {
            startPlay(mTimeline, startTime, endTime, false, 0);
        } else if (videoTimeInfo.currentTime < startTime) {
            startPlay(mTimeline, startTime, endTime, false, 0);
        }
    }
}
