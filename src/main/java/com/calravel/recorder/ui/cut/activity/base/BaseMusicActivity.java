/*
 * A base for activities that play an NvsTimeline through the shared NvsStreamingContext. beforInit
 * registers for engine callbacks, builds a timeline and live window, gets or initialises the
 * context and connects them. Engine callbacks are turned into integer types and posted through
 * HanderUtils. Only type 1, a change of engine state, is acted on, calling the onPlayStart or
 * onPlayStop hooks for subclasses. A screen wake lock is held while the engine plays. onPause
 * stops playback, and onDestroy clears the timeline and unregisters.
 */
package com.calravel.recorder.ui.cut.activity.base;

import android.content.Context;
import android.os.PowerManager;

import com.calravel.recorder.helper.ActivityInitHelper;
import com.calravel.recorder.ui.cut.NvsStreamingContextCallbackHelper;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.LogUtils;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.LiveWindow;
import com.nv.sdk.NvSdk;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.timeline.music.TimelineMusicUtil;

/**
 * Description: 视频编辑界面基类
 */
@BindActivityInit(ActivityInitHelper.class)
public abstract class BaseMusicActivity extends BaseActivity implements NvsStreamingContextCallbackHelper.NvsStreamingContextCallback {
    /**
     * Marker value that playMusci and seekTimeline replace with the timeline's current position.
     */
    public static final long SEEK_CURRENT_POSITION = -10086;
    protected NvsStreamingContext mStreamingContext;
    protected NvsTimeline mTimeline;
    private PowerManager.WakeLock wakeLock;
    /**
     * Guards against acquiring a second wake lock while one is held.
     */
    private boolean isKeepScreen;
    /**
     * Set true at end of playback and cleared again by each position update.
     */
    private boolean isPlayOver;


    @Override
    protected void beforInit() {
        // Registered here and again in onResume; removed only in onDestroy.
        NvsStreamingContextCallbackHelper.getInstance().addCallback(this);
        LiveWindow mLiveWindow = new LiveWindow(this);
        mTimeline = TimelineMusicUtil.createTimeline();
        mStreamingContext = NvsStreamingContext.getInstance();
        // Falls back to initialising the SDK context when no shared instance exists yet.
        if (mStreamingContext == null) {
            mStreamingContext = NvSdk.initStreamingContext(this);
        }
        mStreamingContext.connectTimelineWithLiveWindow(mTimeline, mLiveWindow);
    }

    protected int getCurrentEngineState() {
        return mStreamingContext.getStreamingEngineState();
    }

    protected long getCurrentTime() {
        return mStreamingContext.getTimelineCurrentPosition(mTimeline);
    }

    public long getTimelineCurrentPosition() {
        return TimelineUtil2.getCurrentPosition(mTimeline);
    }

    public boolean isPlay() {
        // Null-checks the context first, unlike isStartToPlay, which calls it directly.
        return mStreamingContext != null && NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK == getCurrentEngineState();
    }

    protected boolean isStartToPlay() {
        return getCurrentEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK;
    }

    protected void keepScreenOn(final Context context, boolean enable) {
        try {
            if (enable) {
                // A repeated enable does nothing.
                if (isKeepScreen) return;
                isKeepScreen = true;
                PowerManager pm = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    // The bright-screen wake lock keeps the display on, and ON_AFTER_RELEASE keeps
                    // it lit briefly after release.
                    wakeLock = pm.newWakeLock(
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                    | PowerManager.ON_AFTER_RELEASE,
                            "KeepScreenOn");
                    wakeLock.acquire();
                }
            } else {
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
    protected void onDestroy() {
        super.onDestroy();
        TimelineUtil2.clearTimeline(mTimeline);
        NvsStreamingContextCallbackHelper.getInstance().removeCallback(this);
    }

    @Override
    public void onFirstVideoFramePresented(NvsTimeline nvsTimeline) {
        post(2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback never continues while the activity is paused.
        stopEngine();
    }

    @Override
    public void onPlaybackEOF(NvsTimeline nvsTimeline) {
        post(5);
        isPlayOver = true;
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
    public void onPlaybackTimelinePosition(NvsTimeline nvsTimeline, long l) {
        isPlayOver = false;
    }

    @Override
    protected void onResume() {
        NvsStreamingContextCallbackHelper.getInstance().addCallback(this);
        super.onResume();
    }

    @Override
    public void onStreamingEngineStateChanged(int i) {
        // Type 1 is the only posted type that playTypeChange acts on.
        post(1);
        if (i == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            // The screen is held on only while the engine is in playback state.
            keepScreenOn(BaseMusicActivity.this, true);
        } else {
            keepScreenOn(BaseMusicActivity.this, false);
        }
    }

    protected void playMusci(long startTime, long endTime) {
        LogUtils.debug("playVideo : startTime =>" + startTime + "   endTime =>" + endTime);
        if (mTimeline == null) return;
        if (startTime == SEEK_CURRENT_POSITION) {
            startTime = getCurrentTime();
        }

        // Restarts from getDefultStartTime() when less than 100000 units remain before the end
        // point. For example, end 5000000 and start 4950000 leave 50000, so start becomes 0 by
        // default.
        if (endTime > 0) {
            if (endTime - startTime < 100 * 1000) {
                startTime = getDefultStartTime();
            }
        } else {
            // With no positive end time, the remaining gap is measured against the full timeline
            // duration instead.
            if (mTimeline.getDuration() - startTime < 100 * 1000) {
                startTime = getDefultStartTime();
            }
        }
        if (endTime == 0) {
            // 0 is turned into -1, which the engine reads as playing to the end of the timeline.
            endTime = -1;
        }
        mStreamingContext.playbackTimeline(mTimeline, startTime, endTime, 1, true, 0);
    }

    protected void playTypeChange(int type) {
        if (type == 1) {
            if (isPlay()) {
                onPlayStart();
            } else {
                onPlayStop();
            }
        }
    }

    protected void post(final int type) {
        // Runs the hook later through HanderUtils rather than inside the engine callback.
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                playTypeChange(type);
            }
        });
    }

    public void seekTimeline(long p) {
        if (p == SEEK_CURRENT_POSITION) p = getCurrentTime();
        LogUtils.debug("seekTimeline=========>seekTimeline : " + p);
        mStreamingContext.seekTimeline(mTimeline, p, 1, 0);
    }

    protected void stopEngine() {
        LogUtils.debug("stopEngine=========>stopEngine");
        if (mStreamingContext == null) return;
        // Stops only while playing, so pausing an idle activity makes no stop call.
        if (getCurrentEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            if (mStreamingContext != null) {
                streamStop();
            }
        }
    }

    /**
     * Subclasses can override this to change how playback is stopped.
     */
    protected void streamStop() {
        mStreamingContext.stop();
    }

    @Override
    public void onCompileFailed(NvsTimeline p0) {

    }

    @Override
    public void onCompileFinished(NvsTimeline p0) {

    }

    @Override
    public void onCompileProgress(NvsTimeline p0, int p1) {

    }

    /**
     * Subclasses override this to choose where playMusci restarts when too little time is left.
     */
    protected long getDefultStartTime() {
        return 0;
    }

    /**
     * Hooks called by playTypeChange after each engine state change, depending on isPlay().
     */
    public void onPlayStart() {

    }

    public void onPlayStop() {

    }
}
