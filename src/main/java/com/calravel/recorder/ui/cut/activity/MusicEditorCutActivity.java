/*
 * Lets the user trim one audio clip, change its volume and speed, and save the chosen range as a
 * new file. The MusicInfo from the "data" extra is appended to the base class's mTimeline.
 * CutFineView keeps the in and out points, and its scroll seeks the timeline while playback
 * callbacks move its marker. Volume and speed edits are written into the MusicInfo and then pushed
 * to the timeline through TimelineMusicUtil. Saving runs from rightClick's gate to the rename
 * dialog and then compileVideo over the range. The compile callbacks read isCancle and isSaveErre
 * to decide whether the output is moved and MusicEditorOverActivity opened.
 */
package com.calravel.recorder.ui.cut.activity;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper;
import com.calravel.recorder.helper.DialogSaveProcessHelper;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.cut.activity.base.BaseMusicActivity;
import com.calravel.recorder.ui.cut.dialog.NeadRewardDialog;
import com.calravel.recorder.ui.cut.widget.CutFineView;
import com.calravel.recorder.ui.dialog.EnsureDialog;
import com.calravel.recorder.ui.dialog.RenameDialog;
import com.calravel.recorder.utils.FileNameUtils;
import com.calravel.recorder.utils.TimeUtils;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindLoading;
import com.syrifen.liblibrary.anotate.BindPermissionManifest;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.loading.DialogHelper;
import com.syrifen.liblibrary.ui.loading.LoadingDialogView;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.lib.pay.um.MobclickHelper;
import com.login.VipManager;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.timeline.music.TimelineMusicUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 音频截取
 */
@BindPermissionManifest({
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE})
@BindLayout(R.layout.activity_music_cut)
@BindLoading(DialogSaveProcessHelper.class)
@BindActivityInit(ActivityInitHelper.class)
public class MusicEditorCutActivity extends BaseMusicActivity {

    // Holds the cut range as in and out points in timeline time. The set-left and set-right
    // buttons, the speed rescale and the save step all read the range back from here.
    private CutFineView musicCutFine;
    private TextView tv_start, tv_music_name, tv_voice, tv_speed, tvTime;
    private SeekBar seek_voice, seek_speed;
    // Clip passed in as the "data" extra. Volume and speed edits are stored here before the
    // timeline is updated from it.
    private MusicInfo musicInfo;


    // Path the compile writes to. onCompileFinished strips its extension and moves the file to the
    // path built with the false flag.
    private String musciSavePath;


    // Set when the save is cancelled from the loading dialog and cleared at each new save attempt.
    // Together with isSaveErre it makes onCompileFinished return before moving the file or opening
    // the result screen.
    private boolean isCancle;
    // Set by onCompileFailed and cleared at each new save attempt.
    private boolean isSaveErre;
    // Speed when the speed bar was touched; the cut range is in timeline time at this speed.
    private double speedBeforeChange = 1;


    @Override
    protected void initView() {
        musicCutFine = findViewById(R.id.musicCutFine);
        tv_start = findViewById(R.id.tv_start);
        tv_music_name = findViewById(R.id.tv_music_name);
        seek_voice = findViewById(R.id.seek_voice);
        tv_voice = findViewById(R.id.tv_voice);
        seek_speed = findViewById(R.id.seek_speed);
        tv_speed = findViewById(R.id.tv_speed);
        tvTime = findViewById(R.id.tvTime);
    }

    @Override
    protected void initClick() {
        setOnClickListener(tv_start);
        setOnClickListener(R.id.batch_action_back);
        setOnClickListener(R.id.batch_action_right);
        setOnClickListener(R.id.tv_setleft);
        setOnClickListener(R.id.tv_setright);

        musicCutFine.setOnScrollListener(new CutFineView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(long scrollPos) {
                seekTimeline(scrollPos);
            }
        });

        seek_voice.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Volume is progress × 2 / 100, so the initial 50 gives 1.0 and the label
                    // shows 100%.
                    musicInfo.setVolume(progress * 2.0f / 100.0f);
                    TimelineMusicUtil.updateMusicVolume(mTimeline);
                }
                tv_voice.setText((progress * 2) + "%");
            }
        });

        seek_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float speed = getSpeed(progress);
                // getSpeed yields 0 for progress 0 to 2 (2 × 0.02 × 10 = 0.4 rounds to 0). Those
                // values are raised to 0.1 so the clip never gets a zero speed.
                if (speed == 0) speed = 0.1f;
                if (fromUser) {
                    musicInfo.setSpeed(speed);
                    TimelineMusicUtil.applyMusicSpeed(mTimeline);
                }
                tv_speed.setText("X" + speed);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Captured before the change so onStopTrackingTouch can rescale the cut range from
                // the old speed.
                speedBeforeChange = musicInfo.getSpeed();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The in and out points are read before setTimeline is called again. They are then
                // scaled by old speed / new speed. From 1.0 to 2.0, an in point of 10,000,000 µs
                // becomes 5,000,000.
                double currentSpeed = musicInfo.getSpeed();
                long[] inpointOutpoint = musicCutFine.getInpointOutpoint();
                if (currentSpeed < 0) currentSpeed = 1;
                // Rebinds the view to the timeline after the speed was applied, before the scaled
                // points are set.
                musicCutFine.setTimeline(mTimeline);
                musicCutFine.setInOutPoint((long) (inpointOutpoint[0] * speedBeforeChange / currentSpeed), (long) (inpointOutpoint[1] * speedBeforeChange / currentSpeed), true);
                playMusci(getTimelineCurrentPosition(), mTimeline.getDuration());
            }
        });

        // Any event from the loading dialog is handled as a cancel. The flag is set and the engine
        // stopped, and confirming the prompt reopens the save dialog for a new attempt.
        getLoading().setOnDialogCallback(new LoadingDialogView.OnDialogCallback() {
            @Override
            public void callback(int event, Object data) {
                isCancle = true;
                streamStop();
                new EnsureDialog(MusicEditorCutActivity.this)
                        .setContent(ResourceUtils.getString(R.string.on_video_cancle))
                        .setSelectedListener(new EnsureDialog.OnEnsureListener() {
                            @Override
                            public void onResult(boolean ok) {
                                if (ok) {
                                    showSaveRenameDialog();
                                }
                            }
                        }).show();
            }
        });

    }

    // Rounds progress × 0.02 to one decimal: 50 gives 1.0, and 37 gives 0.74, which becomes 0.7.
    private float getSpeed(int progress) {
        return Math.round(progress * 0.02f * 10.0f) / 10.0f;
    }

    @Override
    protected void initData() {
        // Without a MusicInfo the screen closes before the timeline is touched.
        musicInfo = (MusicInfo) getIntent().getSerializableExtra("data");
        if (musicInfo == null) {
            finish();
            return;
        }


        tv_music_name.setSelected(true);
        ArrayList<MusicInfo> musicInfos = new ArrayList<>();
        musicInfos.add(musicInfo);
        // The clip is added before the cut view is bound, so the initial range of 0 to duration
        // covers the whole clip.
        TimelineMusicUtil.appendMusicClips(mTimeline, musicInfos);
        tv_music_name.setSelected(true);
        tv_music_name.setFocusable(true);
        tv_music_name.setText(musicInfo.getTitle());
        musicCutFine.setTimeline(mTimeline);
        musicCutFine.setInOutPoint(0, mTimeline.getDuration(), true);
        // Progress 50 is neutral on both bars (volume 1.0, speed 1.0). These calls are not from
        // the user, so only the labels change and the clip is left as it is.
        seek_voice.setProgress(50);
        seek_speed.setProgress(50);
        tv_voice.setText("100%");
        playMusci(0, mTimeline.getDuration());
    }

    @Override
    protected void keepScreenOn(Context context, boolean on) {
        super.keepScreenOn(context, on);
        // tv_start's selected state follows keep-screen-on, and onClick reads it to choose between
        // stopping and playing.
        tv_start.setSelected(on);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.batch_action_back:
                leftClick();
                break;
            case R.id.batch_action_right://保存
                rightClick();
                break;
            case R.id.tv_start://暂停开始
                if (tv_start.isSelected()) {
                    stopEngine();
                } else {
                    playMusci(-10086, mTimeline.getDuration());
                }
                break;
            case R.id.tv_setleft://设置左侧
                long leftTime = getTimelineCurrentPosition();
                // The new in point must lie strictly before the current out point. Otherwise a
                // toast is shown and the range is kept.
                if (leftTime >= musicCutFine.getOutPoint()) {
                    ToastUtils.show("裁剪起始位置不能大于结束位置");
                    return;
                }

                stopEngine();

                // A gap of 40,000 µs or less is widened by moving the in point back. For example,
                // out 1,000,000 and position 980,000 give in 960,000.
                if ((musicCutFine.getOutPoint() - leftTime) <= 40000L) {
                    musicCutFine.setInOutPoint(musicCutFine.getOutPoint() - 40000L, musicCutFine.getOutPoint(), false);
                } else {
                    musicCutFine.setInOutPoint(leftTime, musicCutFine.getOutPoint(), false);
                }
                break;
            case R.id.tv_setright://设置右侧
                long rightTime = getTimelineCurrentPosition();
                if (rightTime <= musicCutFine.getInPoint()) {
                    ToastUtils.show("裁剪结束位置不能小于起始位置");
                    return;
                }
                stopEngine();
                // The same 40,000 µs minimum is kept by moving the out point forward. For example,
                // in 500,000 and position 520,000 give out 540,000.
                if ((rightTime - musicCutFine.getInPoint()) <= 40000L) {
                    musicCutFine.setInOutPoint(musicCutFine.getInPoint(), musicCutFine.getInPoint() + 40000L, false);
                } else {
                    musicCutFine.setInOutPoint(musicCutFine.getInPoint(), rightTime, false);
                }
                break;
        }
    }

    @Override
    protected void leftClick() {
        backDialog();
    }

    private void backDialog() {
        stopEngine();
        new EnsureDialog(this)
                .setContent("当前正在使用音频裁剪功能，是否退出？")
                .setSelectedListener(new EnsureDialog.OnEnsureListener() {
                    @Override
                    public void onResult(boolean ok) {
                        if (ok) {
                            MusicEditorCutActivity.this.finish();
                        }
                    }
                }).show();
    }

    @Override
    protected void rightClick() {
        stopEngine();
        // Saving goes on only if at least one of the three checks passes. Otherwise the reward
        // dialog is shown and nothing is compiled.
        if (!VipManager.getInstance().isVip() && !VipManager.getInstance().hasMessageType100() && !SpHelper.isAdSaveP()) {
            new NeadRewardDialog(this, NeadRewardDialog.TO_VIDEO_EDIT).show();
            return;
        }


        MobclickHelper.onEvent(this, UmHelper.MUSIC_CUT_SAVE);
        showSaveRenameDialog();
    }

    @Override
    public void onBackPressed() {
        backDialog();
    }

    private void showSaveRenameDialog() {
        RenameDialog renameDialog = new RenameDialog(this);
        renameDialog.setPathDir(FileNameUtils.musicDir, RenameDialog.EXT_MUSIC);
        renameDialog.setTitle(ResourceUtils.getString2(R.string.save)); //设置 标题
        renameDialog.mLeftBtnOnclickListener(ResourceUtils.getString(R.string.cancel), new RenameDialog.mLeftBtnOnclickListener() {
            @Override
            public void onCancel(RenameDialog renameDialog) {
                renameDialog.dismiss();
            }
        });
        renameDialog.mRightBtnOnclickListener(ResourceUtils.getString(R.string.save), new RenameDialog.mRightBtnOnclickListener() {
            @Override
            public void onConfirm(String reNameString, RenameDialog renameDialog) {
                renameDialog.dismiss();
                // Flags are cleared for each attempt so an earlier cancel or failure does not
                // block this save's finish callback.
                isCancle = false;
                isSaveErre = false;
                getLoading().show(DialogHelper.defaultOption());
                musciSavePath = FileNameUtils.getMusicFilePath(reNameString, true);

                long[] inpointOutpoint = musicCutFine.getInpointOutpoint();
                long inPoint = inpointOutpoint[0];
                long outPoint = inpointOutpoint[1];
                // An empty or reversed range becomes the one second before the out point, then is
                // clamped at 0. For example, in 3,000,000 and out 2,000,000 become 1,000,000 to
                // 2,000,000.
                if (inPoint >= outPoint) {
                    inPoint = outPoint - 1000000L;
                }
                if (inPoint < 0) inPoint = 0;
                TimelineMusicUtil.compileVideo(mStreamingContext, mTimeline, musciSavePath, inPoint, outPoint);
            }
        });
        renameDialog.show();
    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long currentPos) {
        // While playing, moves the cut view's play marker and updates the current/total label.
        // seekTimeline keeps the same label in step when seeking.
        musicCutFine.setPlayPosition(currentPos, mTimeline.getDuration());
        tvTime.setText(TextUtils.concat(TimeUtils.formatMicros(currentPos),"/",TimeUtils.formatMicros(mTimeline.getDuration())));
    }


    @Override
    public void seekTimeline(long currentPos) {
        super.seekTimeline(currentPos);
        tvTime.setText(TextUtils.concat(TimeUtils.formatMicros(currentPos),"/",TimeUtils.formatMicros(mTimeline.getDuration())));
    }

    @Override
    public void onPlayStart() {
        // The cut view's seek flag is off while playing and is turned back on when playback stops.
        musicCutFine.setIsSeekTimeline(false);
    }

    @Override
    public void onPlayStop() {
        musicCutFine.setIsSeekTimeline(true);
    }

    @Override
    public void onCompileProgress(NvsTimeline timeline, int progress) {
        LogUtils.log("MusicEditorCutActivity ==> onCompileProgress =>" + progress);
        getLoading().setProgress(null, progress);
    }

    @Override
    public void onCompileFinished(NvsTimeline timeline) {
        getLoading().dismiss(null);
        //重置渲染配置
        mStreamingContext.setCompileConfigurations(null);
        // After dismissing the loading dialog and resetting the compile configuration, this stops
        // after a cancel or failure without moving any output.
        if (isSaveErre || isCancle) return;
        isSaveErre = false;
        File file = new File(musciSavePath);
        String oldName = file.getName();
        // The base name without its extension goes to getMusicFilePath with the false flag to
        // build the final path.
        oldName = oldName.substring(0, oldName.lastIndexOf("."));

        String newName = FileNameUtils.getMusicFilePath(oldName, false);
        File newFile = new File(newName);
        // The target directory is created if it is missing so renameTo has a place to move the
        // file.
        if (!newFile.getParentFile().exists()) {
            newFile.getParentFile().mkdirs();
        }
        file.renameTo(newFile);
        //通知媒体库扫描文件
        FileUtils.scanFile(this, newFile.getAbsolutePath());

        MobclickHelper.onEvent(this, UmHelper.MUSIC_CUT_SAVE_SUCCESS);
        // The result screen gets the final path as "path". No "neadHome" extra is passed, so that
        // screen shows its home button.
        UiHelper.with(this).putExtra("path", newFile.getAbsolutePath()).start(MusicEditorOverActivity.class);
    }

    @Override
    public void onCompileFailed(NvsTimeline timeline) {
        // Set before the dialog closes so a later finish callback for this compile does not move
        // the file or open the result screen.
        isSaveErre = true;
        ToastUtils.showShort(R.string.save_fail);
        getLoading().dismiss(null);
    }
}
