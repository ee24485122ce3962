/*
 * Base activity for video-editing screens that play, seek and export a timeline through the Meicam
 * streaming engine. beforInit registers for engine callbacks, takes the timeline from
 * MainVideoTimelineHelper and gets or creates the engine. Engine playback events pass through post
 * and post2, which update VideoShareViewModel and call the play hooks on the main thread; position
 * ticks go to the view model and to onTimeChange. Saving runs from showSaveRenameDialog to a
 * compile, and then either onCompileFinished moves the output to its final file or onCompileFailed
 * reports an error, while the loading dialog's cancel comes back through callback. A screen wake
 * lock is held during playback and saving and dropped on pause and in release, and subclasses
 * override the empty hooks and isSaveMusic.
 */
package com.calravel.recorder.ui.cut.activity.base;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.cut.MainVideoTimelineHelper;
import com.calravel.recorder.ui.cut.NvsStreamingContextCallbackHelper;
import com.calravel.recorder.ui.cut.PhotoMotionChange;
import com.calravel.recorder.ui.cut.VideoBothToActivityFragment;
import com.calravel.recorder.ui.cut.VideoTimeInfo;
import com.calravel.recorder.ui.cut.activity.VideoSaveShowActivirty;
import com.calravel.recorder.ui.cut.fragment.base.BaseVideoFragment2;
import com.calravel.recorder.ui.cut.fragment.txt.BuidNewTxtIml;
import com.calravel.recorder.ui.cut.mvvm.VideoShareViewModel;
import com.calravel.recorder.ui.dialog.EnsureDialog;
import com.calravel.recorder.ui.dialog.RenameDialog;
import com.calravel.recorder.utils.AlbumNotifyUtil;
import com.calravel.recorder.utils.FileNameUtils;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.ui.loading.DialogHelper;
import com.syrifen.liblibrary.ui.loading.LoadingDialogView;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.lib.pay.um.MobclickHelper;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.NvSdk;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.VideoCompileUtil;

import java.io.File;

/**
 * Receives engine callbacks, handles cancel from the loading dialog and serves as the activity
 * side of VideoBothToActivityFragment; many of the interface methods are empty defaults.
 */
public abstract class BaseVideoActivity extends BaseActivity implements NvsStreamingContextCallbackHelper.NvsStreamingContextCallback, LoadingDialogView.OnDialogCallback, VideoBothToActivityFragment {
    protected NvsStreamingContext mStreamingContext;
    protected VideoShareViewModel videoShareViewModel;
    /**
     * Taken once in beforInit; playback, seeking and duration queries use it, while the compile
     * callbacks use the timeline the engine passes in.
     */
    private NvsTimeline mTimeline;
    /**
     * Set when playback reaches end of stream (type 5), so the next startPlay with isLastLocation
     * restarts from 0; seekTimeline clears it.
     */
    protected boolean isPlayOver;
    /**
     * True once release has run; release then returns at once and onResume no longer takes the
     * wake lock.
     */
    protected boolean isRelease;
    private PowerManager.WakeLock wakeLock;
    private TextView tv_resolution;
    /**
     * Where the running compile writes; onCompileFinished moves this file to its final location.
     */
    private String videoSavePath;
    /**
     * Set by onCompileFailed so a later onCompileFinished skips moving and publishing the file;
     * each new save resets it.
     */
    private boolean isSaveErre;
    protected BuidNewTxtIml buidTxt;
    /**
     * Range of the last confirmed save, kept so callback can reopen the rename dialog for the same
     * range.
     */
    private long saveStartTime;
    private long saveEndTime;
    /**
     * Set on cancel from the loading dialog; it zeroes the shown progress and makes
     * onCompileFinished skip the output handling.
     */
    private boolean isCancle;
    /**
     * Records whether keepScreenOn already took the wake lock, so repeated calls with the same
     * value do nothing.
     */
    private boolean isKeepScreen;

    /**
     * 实时更新
     */
    private final VideoTimeInfo timeInfo = new VideoTimeInfo();

    /**
     * Records the event type in the view model at once, then runs the hook on the main thread,
     * directly if already there or through HanderUtils.post otherwise.
     */
    private void post(final int type) {
        videoShareViewModel.playTypeChange(type);
        if (HanderUtils.isMainThread()) {
            post2(type);
        } else {
            HanderUtils.post(new Runnable() {
                @Override
                public void run() {
                    post2(type);
                }

            });
        }
    }

    private void post2(int type) {
        // Types 1 and 2 choose start or stop from the engine's current state, and 2 comes from the
        // first presented frame. Type 3, preloading done, does nothing. Type 4, stopped, always
        // calls onPlayStop, and type 5, end of stream, sets isPlayOver before onPlayEnd.
        switch (type) {
            case 1:
                if (isPlay()) {
                    onPlayStart();
                } else {
                    onPlayStop();
                }
                break;
            case 2:
                if (isPlay()) {
                    onPlayStart();
                } else {
                    onPlayStop();
                }
                break;
            case 3:

                break;
            case 4:
                onPlayStop();
                break;
            case 5:
                isPlayOver = true;
                onPlayEnd();
                break;
        }
    }

    @Override
    protected void beforInit() {
        // Registering first lets engine events reach this activity; onDestroy and release remove
        // the registration.
        NvsStreamingContextCallbackHelper.getInstance().addCallback(this);
        // 使屏幕不锁屏
        keepScreenOn(true);
        mTimeline = MainVideoTimelineHelper.getTimeline();
        // Reuses the engine singleton and initialises the SDK only when getInstance returns null.
        mStreamingContext = NvsStreamingContext.getInstance();
        if (mStreamingContext == null) {
            mStreamingContext = NvSdk.initStreamingContext(this);
        }
        videoShareViewModel = ViewModelProviders.of(this).get(VideoShareViewModel.class);
    }

    @Override
    public void callback(int type, Object obj) {
        // The flag is set before stopping so the stopped compile's progress and finish callbacks
        // are ignored. A positive answer to the dialog reopens the rename dialog with
        // saveStartTime and saveEndTime; a negative one returns, leaving isCancle set.
        isCancle = true;
        mStreamingContext.stop();
        new EnsureDialog(this).setContent(ResourceUtils.getString2(R.string.on_video_cancle)).setSelectedListener(new EnsureDialog.OnEnsureListener() {
            @Override
            public void onResult(boolean confirm) {
                if (!confirm) {
                    return;
                }
                NvsTimeline t = MainVideoTimelineHelper.getTimeline();
                if (t == null) {
                    return;
                }
                showSaveRenameDialog(t, saveStartTime, saveEndTime);
            }

        }).show();
    }

    public BuidNewTxtIml getBuiltTxt() {
        return buidTxt;
    }

    @Override
    public int getCurrentEngineState() {
        return mStreamingContext.getStreamingEngineState();
    }

    @Override
    public long getDuration() {
        return mTimeline.getDuration();
    }

    @Override
    public long getTimelineCurrentPosition() {
        return TimelineUtil2.getCurrentPosition(mTimeline);
    }

    @Override
    public boolean isPlay() {
        // 3: 引擎处于播放状态
        if (mStreamingContext != null && 3 == getCurrentEngineState()) {
            return true;
        }
        return false;
    }

    @SuppressLint("WakelockTimeout")
    protected void keepScreenOn(boolean on) {
        try {
            if (on) {
                if (isKeepScreen) {
                    return;
                }
                isKeepScreen = true;
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

                if (powerManager != null) {
                    wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                            "KeepScreenOn");
                    wakeLock.acquire();
                }

            } else {
                if (!isKeepScreen) {
                    return;
                }
                isKeepScreen = false;
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLock = null;
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onCompileFailed(NvsTimeline nvsTimeline) {
        // Setting the flag first makes a following onCompileFinished take its early return; music
        // saves show the recognition-failure text, other saves the save-failure text.
        isSaveErre = true;
        LogUtils.debug("BaseVideoActivity2 ==> onCompileFailed ");
        if (isSaveMusic()) {
            ToastUtils.showShort(R.string.recognition_fail);
        } else {
            ToastUtils.showShort(R.string.save_fail);
        }
        getLoading().dismiss(null);
    }

    @Override
    public void onCompileFinished(NvsTimeline nvsTimeline) {
        LogUtils.debug("BaseVideoActivity2 ==> onCompileFinished ");
        // Configurations and clips are cleared and the loading dialog closed before the early
        // returns, so this cleanup also runs for failed and cancelled saves.
        mStreamingContext.setCompileConfigurations(null);
        TimelineUtil2.clearTimelineClips(nvsTimeline);
        getLoading().dismiss(null);
        if (isSaveErre) {
            return;
        }
        if (isCancle) {
            return;
        }
        isSaveErre = false;
        if (isSaveMusic()) {
            // Moves the output to a path built from its base name: for "clip.mp4", "clip" goes to
            // getMusicFilePath with false, the parent directory is created if missing, the file is
            // renamed there and then inserted through FileUtils.
            File videoFile = new File(videoSavePath);
            String newName = videoFile.getName();
            newName = newName.substring(0, newName.lastIndexOf("."));
            newName = FileNameUtils.getMusicFilePath(newName, false);
            File dst = new File(newName);
            if (!dst.getParentFile().exists()) {
                dst.getParentFile().mkdirs();
            }
            videoFile.renameTo(dst);
            FileUtils.insertFile(this, dst.getAbsolutePath());
        } else {
            // Same move for video using getVideoEditFilePath; then the file is exported to the
            // album, saveVideoSuccess and an analytics event fire, and VideoSaveShowActivirty
            // opens with the final path as its "path" extra.
            File videoFile = new File(videoSavePath);
            String newName = videoFile.getName();
            newName = newName.substring(0, newName.lastIndexOf("."));
            newName = FileNameUtils.getVideoEditFilePath(newName, false);
            File dst = new File(newName);
            if (!dst.getParentFile().exists()) {
                dst.getParentFile().mkdirs();
            }
            videoFile.renameTo(dst);

            AlbumNotifyUtil.exportToAlbum(this, dst.getAbsolutePath(), null);
            saveVideoSuccess(dst);
            MobclickHelper.onEvent(this, UmHelper.saveVideoEditSuccess);

            UiHelper.with(this)
                    .putExtra("path", dst.getAbsolutePath())
                    .start(VideoSaveShowActivirty.class);
        }
        // Reached only by saves that neither failed nor were cancelled, after either branch.
        onSaveFinish();
    }

    @Override
    public void onCompileProgress(NvsTimeline nvsTimeline, int i) {
        // After a cancel, progress from the stopping compile is shown as 0.
        if (isCancle) {
            i = 0;
        }
        getLoading().setProgress(null, i);
    }

    @Override
    protected void onDestroy() {
        // Clears the loading dialog's callback first so the dialog no longer refers to this
        // activity during teardown.
        getLoading().setOnDialogCallback((LoadingDialogView.OnDialogCallback) null);
        NvsStreamingContextCallbackHelper.getInstance().removeCallback(this);
        release();
        super.onDestroy();
    }

    @Override
    public void onFirstVideoFramePresented(NvsTimeline nvsTimeline) {
        post(2);
    }

    @Override
    public void onPlaybackEOF(NvsTimeline nvsTimeline) {
        post(5);
    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {
        post(3);
    }

    @Override
    public void onPlaybackStopped(NvsTimeline nvsTimeline) {
        post(4);
    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline nvsTimeline, long timestamp) {
        // Duration and time come from the timeline the engine passes in; after the view model is
        // updated, videoTimeInfoChange forwards the time to onTimeChange.
        LogUtils.debug("onPlaybackTimelinePosition ==> " + timestamp + "      " + mTimeline.getDuration());
        timeInfo.duration = nvsTimeline.getDuration();
        timeInfo.currentTime = timestamp;
        timeInfo.timeline = nvsTimeline;
        videoShareViewModel.playPositionMutable.setValue(timeInfo);
        videoTimeInfoChange(timeInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is repeated on every resume; the wake lock is taken again only while not
        // released.
        NvsStreamingContextCallbackHelper.getInstance().addCallback(this);
        if (!isRelease) {
            keepScreenOn(true);
        }
    }

    @Override
    protected void onPause() {
        // Each pause drops the wake lock; onResume or the engine entering state 3 takes it again.
        keepScreenOn(false);
        super.onPause();
    }

    @Override
    public void onStreamingEngineStateChanged(int i) {
        // Only the play state takes the wake lock; other states leave it alone, so it stays held
        // until pause or release.
        if (i == 3) {
            // 播放状态时保持屏幕常亮
            keepScreenOn(true);
        }
    }

    protected void release() {
        // Guards against a second run, since both onDestroy and subclasses can call this.
        if (isRelease) {
            return;
        }
        isRelease = true;
        keepScreenOn(false);
        MainVideoTimelineHelper.release();
        NvsStreamingContextCallbackHelper.getInstance().removeCallback(this);
    }

    public void removeNvCallback() {
        NvsStreamingContextCallbackHelper.getInstance().removeCallback(this);
    }

    /**
     * 定位
     */
    @Override
    public final void seekTimeline(long timestamp, int mode) {
        // Clearing isPlayOver makes a later startPlay with isLastLocation keep its start. Negative
        // values clamp to 0 and values past the end to duration minus 1: with duration 3,000,000 a
        // request of 3,200,000 seeks to 2,999,999, while a value equal to the duration passes
        // unchanged. onTimeChange gets the clamped value whether or not the seek succeeded.
        isPlayOver = false;
        long duration = getDuration();
        if (timestamp < 0) {
            timestamp = 0;
        }

        if (timestamp > duration) {
            timestamp = duration - 1;
        }
        boolean b = mStreamingContext.seekTimeline(mTimeline, timestamp, 1, mode);
        LogUtils.debug("seekTimeline=========>seekTimeline : " + timestamp + "      isSuccess => " + b + "    duration : " + duration);
        onTimeChange(timestamp);
    }

    protected void showSaveRenameDialog(final NvsTimeline timeline) {
        if (timeline == null) {
            return;
        }
        // Saves the whole timeline, from 0 to its duration.
        showSaveRenameDialog(timeline, 0, timeline.getDuration());
    }

    @Override
    public final void startPlay(long start, long end) {
        startPlay(start, end, true);
    }

    /**
     * 播放中则停止播放引擎
     */
    @Override
    public void stopEngine() {
        LogUtils.debug("stopEngine=========>stopEngine");
        // Stops only when the engine reports state 3; in other states the call does nothing.
        if (mStreamingContext == null) {
            return;
        }
        if (getCurrentEngineState() == 3) {
            mStreamingContext.stop();
        }
    }

    @Override
    public void videoTimeInfoChange(VideoTimeInfo timeInfo) {
        onTimeChange(timeInfo.currentTime);
    }

    /**
     * Hook called with the final file after a video save; music saves do not call it.
     */
    protected void saveVideoSuccess(File videoFile) {

    }

    protected void showSaveRenameDialog(final NvsTimeline timeline, final long startTime, final long endTime) {
        if (timeline == null) {
            return;
        }
        // Lets a cancel on the progress dialog reach callback.
        getLoading().setOnDialogCallback(this);
        final RenameDialog renameDialog = new RenameDialog(this);
        renameDialog.setTitle("保存");
        // isSaveMusic picks the music directory and extension, otherwise the video-edit ones.
        if (isSaveMusic()) {
            renameDialog.setPathDir(FileNameUtils.musicDir, RenameDialog.EXT_MUSIC);
        } else {
            renameDialog.setPathDir(FileNameUtils.videoEditDir, RenameDialog.EXT_VIDEO);
        }
        renameDialog.mLeftBtnOnclickListener(ResourceUtils.getString2(R.string.cancel), new RenameDialog.mLeftBtnOnclickListener() {
            @Override
            public void onCancel(RenameDialog dialog) {
                dialog.dismiss();
            }
        });
        renameDialog.mRightBtnOnclickListener(ResourceUtils.getString2(R.string.save), new RenameDialog.mRightBtnOnclickListener() {
            @Override
            public void onConfirm(String input, RenameDialog dialog) {
                // Records the range, resets both flags so an earlier failure or cancel does not
                // block this save, and keeps the screen on while compiling. The compile writes to
                // the path built with true; onCompileFinished later moves it to the path built
                // with false.
                renameDialog.dismiss();
                saveStartTime = startTime;
                saveEndTime = endTime;
                getLoading().show(DialogHelper.progressStyle());
                isSaveErre = false;
                isCancle = false;

                keepScreenOn(true);
                if (isSaveMusic()) {
                    videoSavePath = FileNameUtils.getMusicFilePath(input, true);
                    VideoCompileUtil.compileAudio(mStreamingContext, timeline, videoSavePath, startTime, endTime, 8);
                } else {
                    // Video saves add the cover to the timeline before compiling.
                    TimelineUtil2.addCoverToTimeline(timeline);
                    videoSavePath = FileNameUtils.getVideoEditFilePath(input, true);
                    VideoCompileUtil.compileVideo(mStreamingContext, timeline, videoSavePath, startTime, endTime);
                }
            }
        });

        renameDialog.show();
    }

    /**
     * 开始播放
     *
     * @param start 播放起始时间
     * @param end   结束时
     */
    @Override
    public void startPlay(long start, long end, boolean isLastLocation) {
        // With isLastLocation and isPlayOver set, playback restarts at 0 and the flag clears.
        // Otherwise a start within 100000 of the duration resets to 0: duration 5,000,000 and
        // start 4,950,000 differ by 50,000, so play starts at 0. An end of 0 is passed to the
        // engine as -1.
        long e = end;
        if (isLastLocation) {
            if (isPlayOver) {
                isPlayOver = false;
                start = 0;
            } else {
                if ((mTimeline.getDuration() - start) < 100000) {
                    start = 0;
                }
            }
        } else {
            // 如果要播放的位置在视频末尾前0.1S，则从头开始播放
            if ((mTimeline.getDuration() - start) < 100000) {
                start = 0;
            }
        }
        if (end == 0) {
            e = -1;
        }
        // The view model gets type 7 before playback is requested.
        videoShareViewModel.playTypeChange(7);
        mStreamingContext.playbackTimeline(mTimeline, start, e, 1, true, 0);
    }

    /**
     * Hook fed by every position tick and every clamped seek position.
     */
    protected void onTimeChange(long time) {

    }

    /**
     * false selects the video path; a subclass returning true switches the dialog, compile,
     * messages and file handling to audio.
     */
    protected boolean isSaveMusic() {
        return false;
    }

    /**
     * Hook called at the end of a successful, uncancelled save.
     */
    protected void onSaveFinish() {

    }

    /**
     * Default implementations of VideoBothToActivityFragment start here; this one returns null.
     */
    @Override
    public PhotoMotionChange getPhotoMotionChange() {
        return null;
    }

    @Override
    public void refreshToMainFragment(int position) {

    }

    /**
     * Called on the main thread from post2 when the engine is playing for types 1 and 2.
     */
    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayStop() {

    }

    /**
     * Called after isPlayOver is set, on end of stream.
     */
    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onPlayContrastTouch(boolean click) {

    }

    @Override
    public void showPlayCOntroll(boolean bl) {

    }

    @Override
    public void showPlayContrastView(boolean bl) {

    }

    @Override
    public void showPhotoCutView(boolean bl) {

    }

    @Override
    public void showSizeChangeView(boolean bl) {

    }

    /**
     * Default reports false; subclasses that handle the request override it.
     */
    @Override
    public boolean toPlay() {
        return false;
    }

    @Override
    public void showVoiceChangeView(boolean bl) {

    }

    @Override
    public void setSelectAudioInfo(BaseInfo musicInfo) {

    }

    @Override
    public void setCoverPath(String coverPath) {

    }

    @Override
    public void setBarAnim(boolean bl) {

    }

    @Override
    public void setBarAnim2(boolean bl) {

    }

    @Override
    public void showFunsFragment(Class<? extends BaseVideoFragment2> z, Bundle bundle) {

    }

    @Override
    public void hidFunsFragment() {

    }

    @Override
    public void saveDraft() {

    }

}
