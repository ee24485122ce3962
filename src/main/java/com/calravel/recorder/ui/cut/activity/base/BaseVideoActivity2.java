/*
 * Base activity that connects the streaming engine's callbacks to a shared VideoShareViewModel,
 * keeps the screen awake while the editor is in use, and runs the save flow. Playback events
 * become small integer codes that post() delivers on the UI thread to the view model and to
 * playTypeChange. Saving works in a fixed order. showSaveRenameDialog records the range and resets
 * the isSaveErre and isCancle flags, then compiles to a temporary path in videoSavePath.
 * onCompileFinished then moves that file to its final path and calls the subclass hooks. A cancel
 * through callback() stops the engine and offers to reopen the dialog with the same range.
 */
package com.calravel.recorder.ui.cut.activity.base;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.MainVideoTimelineHelper;
import com.calravel.recorder.ui.cut.NvsStreamingContextCallbackHelper;
import com.calravel.recorder.ui.cut.VideoReSetTimeInfo;
import com.calravel.recorder.ui.cut.VideoTimeInfo;
import com.calravel.recorder.ui.cut.mvvm.VideoShareViewModel;
import com.calravel.recorder.ui.dialog.EnsureDialog;
import com.calravel.recorder.ui.dialog.RenameDialog;
import com.calravel.recorder.utils.FileNameUtils;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.ui.loading.DialogHelper;
import com.syrifen.liblibrary.ui.loading.LoadingDialogView;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.NvSdk;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.VideoCompileUtil;

import java.io.File;

/**
 * The flags and the save range are shared between the dialog listeners and the compile callbacks.
 * Each new save resets them.
 */
public abstract class BaseVideoActivity2 extends BaseActivity implements NvsStreamingContextCallbackHelper.NvsStreamingContextCallback, LoadingDialogView.OnDialogCallback {
    /**
     * Tracks whether this activity believes it holds the wake lock, so repeated keepScreenOn(true)
     * calls do not create a second lock.
     */
    private boolean isKeepScreen;
    private PowerManager.WakeLock wakeLock;
    protected NvsStreamingContext mStreamingContext;
    protected VideoShareViewModel videoShareViewModel;
    private final VideoTimeInfo timeInfo = new VideoTimeInfo();

    /**
     * Remembered so a cancelled save can be offered again over the same time range.
     */
    private long saveStartTime;
    private long saveEndTime;
    private boolean isSaveErre;
    private boolean isCancle;
    /**
     * Temporary output path of the current compile. It is used in onCompileFinished to derive the
     * final file name.
     */
    private String videoSavePath;

    @Override
    protected void beforInit() {

        // The screen is kept on and the callback is registered before the engine is touched, so
        // engine events reach this activity from the start.
        keepScreenOn(true);
        // 添加回调对象
        NvsStreamingContextCallbackHelper.getInstance().addCallback(this);

        // Reuses an existing engine instance and only initialises the SDK when none exists yet.
        mStreamingContext = NvsStreamingContext.getInstance();
        if (mStreamingContext == null) {
            mStreamingContext = NvSdk.initStreamingContext(this);
        }

        videoShareViewModel = ViewModelProviders.of(this).get(VideoShareViewModel.class);
    }

    @Override
    public void callback(int status, Object data) {
        isCancle = true;
        mStreamingContext.stop();
        new EnsureDialog(this)
                .setContent(ResourceUtils.getString(R.string.on_video_cancle))
                .setSelectedListener(new EnsureDialog.OnEnsureListener() {
                    @Override
                    public void onResult(boolean confirm) {
                        if (confirm) {
                            NvsTimeline timeline = MainVideoTimelineHelper.getTimeline();
                            if (timeline == null) {
                                return;
                            }
                            // Reopens the save dialog with the range of the cancelled save rather
                            // than the whole timeline.
                            showSaveRenameDialog(timeline, saveStartTime, saveEndTime);
                        }
                    }
                })
                .show();
    }

    /**
     * 获得当前流媒体引擎的状态
     *
     * @return 引擎的状态int值
     */
    protected int getCurrentEngineState() {
        return mStreamingContext.getStreamingEngineState();
    }

    /**
     * 设置屏幕是否常亮
     *
     * @param on: true为保持屏幕长亮， false 为取消常亮
     */
    @SuppressLint("WakelockTimeout")
    protected void keepScreenOn(boolean on) {
        try {
            if (on) {
                if (isKeepScreen)
                    return;
                isKeepScreen = true;
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    // ON_AFTER_RELEASE keeps the screen lit a little longer after release, so
                    // turning the lock off does not blank the screen at once.
                    wakeLock = pm.newWakeLock(
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                                    PowerManager.ON_AFTER_RELEASE,
                            "KeepScreenOn");
                    wakeLock.acquire();
                }
            } else {
                // Releasing only when isKeepScreen is set makes repeated calls with false
                // harmless.
                if (isKeepScreen) {
                    isKeepScreen = false;
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCompileFailed(NvsTimeline timeline) {
        // Marks the save as failed so that a later onCompileFinished skips moving the output file.
        isSaveErre = true;
        LogUtils.debug("BaseVideoActivity2 ==> onCompileFailed ");


        // The toast text depends on whether a music or a video save was running.
        if (isSaveMusic()){
            ToastUtils.showShort("音频识别失败");
        }else {
            ToastUtils.showShort("视频保存失败");
        }
        getLoading().hideLoading(null);
    }

    @Override
    public void onCompileFinished(NvsTimeline timeline) {
        LogUtils.debug("BaseVideoActivity2 ==> onCompileFinished ");
        // Clears the compile settings passed for this export, then removes the clips added for it
        // from the timeline.
        mStreamingContext.setCompileConfigurations(null);

        TimelineUtil2.clearTimelineClips(timeline);

        getLoading().hideLoading(null);
        keepScreenOn(false);
        // The loading dialog and wake lock are released first, so they are cleaned up even for a
        // failed or cancelled save.
        if (isSaveErre) return;
        if (isCancle) {
            return;
        }
        isSaveErre = false;

        // The compiled file is renamed from its temporary path to the final one. Example: a
        // temporary ".../abc.mp4" gives the name "abc.mp4" and the stem "abc", which is passed to
        // FileNameUtils with false. The file name must contain a dot, or substring throws.
        if (isSaveMusic()){
            File file = new File(videoSavePath);
            String name = file.getName();
            String nameTemp = name.substring(0, name.lastIndexOf("."));
            String musicFilePath = FileNameUtils.getMusicFilePath(nameTemp, false);
            File finalFile = new File(musicFilePath);
            if (!finalFile.getParentFile().exists()){
                finalFile.getParentFile().mkdirs();
            }

            file.renameTo(finalFile);
            // Only the music branch registers the file through FileUtils.insertFile. Only the
            // video branch calls saveVideoSuccess. Both call onSuccessPath and then onSaveFinish.
            FileUtils.insertFile(BaseVideoActivity2.this, finalFile.getAbsolutePath());
            onSuccessPath(finalFile);
        }else {

            File file = new File(videoSavePath);
            String name = file.getName();
            String nameTemp = name.substring(0, name.lastIndexOf("."));
            String videoFilePath = FileNameUtils.getVideoEditFilePath(nameTemp, false);
            File finalFile = new File(videoFilePath);
            if (!finalFile.getParentFile().exists()){
                finalFile.getParentFile().mkdirs();
            }
            file.renameTo(finalFile);

            onSuccessPath(finalFile);

            saveVideoSuccess(finalFile);
        }

        onSaveFinish();
    }

    /**
     * Hook for subclasses, called with the final file after a successful save.
     */
    protected void  onSuccessPath(File filePath) {

    }

    @Override
    public void onCompileProgress(NvsTimeline timeline, int progress) {
        // After a cancel, progress is pinned at 0 while the engine winds down.
        int pro = isCancle ? 0 : progress;
        getLoading().updateProgress(null, pro);
    }

    @Override
    protected void onDestroy() {
        // The dialog callback is detached before release, so the loading dialog cannot call back
        // into a destroyed activity. Errors from release are ignored so super.onDestroy always
        // runs.
        getLoading().setOnDialogCallback(null);
        try {
            release();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onFirstVideoFramePresented(NvsTimeline timeline) {

        // Engine events map to post codes: 1 is a state change, 2 the first frame, 3 preload
        // complete, 4 stopped, 5 end of stream.
        post(2);
    }

    @Override
    protected void onPause() {
        keepScreenOn(false);
        super.onPause();
    }


    /**
     * 视频播放结束
     */
    @Override
    public void onPlaybackEOF(NvsTimeline timeline) {
        post(5);
    }

    /**
     * 当前的视频预加载完成
     */
    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {
        post(3);
    }

    /**
     * 视频停止
     *
     * @param timeline 时间线
     */
    @Override
    public void onPlaybackStopped(NvsTimeline timeline) {
        post(4);
    }


    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long time) {
        // A single VideoTimeInfo instance is reused and overwritten on every position update, so
        // observers must not keep the object expecting it to stay unchanged.
        timeInfo.duration = timeline.getDuration();
        timeInfo.currentTime = time;
        timeInfo.timeline = timeline;
        videoShareViewModel.playPositionMutable.setValue(timeInfo);

        videoTimeInfoChange(timeInfo);
    }

    /**
     * 视频时间改变
     *
     * @param timeInfo 视频时间戳
     */
    protected void videoTimeInfoChange(VideoTimeInfo timeInfo) {
    }

    @Override
    protected void onResume() {
        // The callback is registered again on each resume. The screen stays awake only if release
        // has not run yet.
        NvsStreamingContextCallbackHelper.getInstance().addCallback(this);
        if (!isRelease) {
            keepScreenOn(true);
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("LOG_TAG", "onSaveInstanceState1 ==> " + this.getClass().getName());
    }

    @Override
    public void onStreamingEngineStateChanged(int newState) {
        post(1);
        // 3: 播放状态
        if (newState == 3) {
            keepScreenOn(true);
        }
    }

    /**
     * 发送切换操作到ui线程
     */
    protected void post(final int state) {
        // Engine callbacks can arrive off the UI thread, and the view model's update and the
        // subclass hook must run on it.
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                videoShareViewModel.playTypeChange(state);
                playTypeChange(state);
            }
        });

    }

    /**
     * @see {@link #onStreamingEngineStateChanged(int)}
     */
    protected void playTypeChange(int curPlayType) {
    }

    protected void release() {
        // isRelease makes release run once. The wake lock, shared timeline helper and callback
        // registration are each released a single time.
        if (isRelease) return;
        isRelease = true;

        keepScreenOn(false);
        MainVideoTimelineHelper.release();
        NvsStreamingContextCallbackHelper.getInstance().removeCallback(this);
    }

    /**
     * This overload passes null arguments. The base implementation of the full overload does
     * nothing, so subclasses must override it.
     */
    public void showFragment(Class<? extends Fragment> clss, int resId) {
        showFragment(clss, null, resId);
    }

    public void showFragment(Class<? extends Fragment> clss, Bundle args, int resId) {

    }

    public void tabCallback(int index) {
    }

    public void onPlayContrastTouch(boolean isContrast) {
    }

    public void showSizeChange(boolean show) {

    }

    public void showPlayControlUi(boolean showToolBar) {
    }

    protected boolean isRelease;

    /**
     * Subclasses return true to switch the save flow to music output: a different directory,
     * extension, compile call and final path.
     */
    protected boolean isSaveMusic(){
        return false;
    }

    protected void showSaveRenameDialog(final NvsTimeline timeline) {
        if (timeline == null) {
            return;
        }
        // Saves the whole timeline, from 0 to its duration.
        showSaveRenameDialog(timeline, 0, timeline.getDuration());
    }

    protected void onSaveFinish() {


    }

    protected void saveVideoSuccess(File mFinalFile) {


    }

    protected void showSaveRenameDialog(final NvsTimeline timeline, final long startTimeUs, final long endTimeUs) {
        if (timeline == null) {
            return;
        }
        // Makes the loading dialog route its callback to callback(), which handles cancelling the
        // compile.
        getLoading().setOnDialogCallback(this);
        final RenameDialog renameDialog = new RenameDialog(this);
        renameDialog.setTitle(ResourceUtils.getString2(R.string.save));

        if (isSaveMusic()){
            renameDialog.setPathDir(FileNameUtils.musicDir, RenameDialog.EXT_MUSIC);
        }else {
            renameDialog.setPathDir(FileNameUtils.videoEditDir, RenameDialog.EXT_VIDEO);
        }

        renameDialog
                .mLeftBtnOnclickListener(ResourceUtils.getString(R.string.cancel),
                        new RenameDialog.mLeftBtnOnclickListener() {
                            @Override
                            public void onCancel(RenameDialog dialog) {
                                renameDialog.dismiss();
                            }
                        });
        renameDialog
                .mRightBtnOnclickListener(ResourceUtils.getString(R.string.save),
                        new RenameDialog.mRightBtnOnclickListener() {
                            @Override
                            public void onConfirm(String reNamePath, RenameDialog dialog) {
                                renameDialog.dismiss();

                                // The range is stored before compiling so that callback() can
                                // reopen the dialog with the same bounds after a cancel.
                                saveStartTime = startTimeUs;
                                saveEndTime = endTimeUs;
                                // 合成视频
                                getLoading().showLoading(DialogHelper.defaultLoading());
                                // Both flags are cleared for the new attempt. Otherwise a previous
                                // failure or cancel would make onCompileFinished skip this save.
                                isSaveErre = false;
                                isCancle = false;
                                keepScreenOn(true);

                                if (isSaveMusic()){
                                    // The reNamePath is passed with true for a temporary location.
                                    // onCompileFinished later moves the file to the location given
                                    // by false.
                                    videoSavePath = FileNameUtils.getMusicFilePath(reNamePath, true);
                                    VideoCompileUtil.compileVideoWithFlags(mStreamingContext, timeline, videoSavePath, startTimeUs, endTimeUs, 8);
                                }else {

                                    // A cover is added to the timeline only for video output, and
                                    // onCompileFinished clears the timeline clips afterwards.
                                    TimelineUtil2.addCoverToTimeline(timeline);
                                    videoSavePath = FileNameUtils.getVideoEditFilePath(reNamePath, true);
                                    VideoCompileUtil.compileVideo(mStreamingContext, timeline, videoSavePath, startTimeUs, endTimeUs);
                                }
                            }
                        });
        renameDialog.show();
    }

    /**
     * Playback is not started here: the request goes through videoReSetTime to whoever observes
     * it. endTime is stored in the duration field and isLoop in isStop, as given.
     */
    protected void startPlay(final NvsTimeline timeline, long startTime, long endTime, boolean isLoop, int playMode) {
        VideoReSetTimeInfo info = new VideoReSetTimeInfo();
        info.timeline = timeline;
        info.duration = endTime;
        info.startTime = startTime;
        info.isStop = isLoop;
        info.seekShowMode = playMode;
        videoShareViewModel.videoReSetTime.send(info);
    }


    /**
     * 停止引擎
     */
    protected void stopEngine() {
        LogUtils.debug("stopEngine=========>stopEngine");
        if (mStreamingContext == null) return;
        // 3: 播放状态
        if (getCurrentEngineState() == 3) {
            if (mStreamingContext != null) {
                mStreamingContext.stop();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Only logs. The state is saved entirely by the super call.
        Log.e("LOG_TAG", "onSaveInstanceState2 ==> " + this.getClass().getName());
    }
}
