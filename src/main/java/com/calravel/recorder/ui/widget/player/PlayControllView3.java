/*
 * A full-screen variant of the playback controls with a header bar, a back button and a control
 * bar that a tap on the view shows or hides together. Like the other control view, it samples a
 * MediaPlayerControl every 300 ms on a Timer and posts updates to the UI thread. It forwards
 * play/pause taps and seek-bar drags to a PlayOptionListener, and uses stopView's selected flag as
 * the play state. It differs in that the time text shows remaining rather than elapsed time, and
 * only stopView, not the whole view, toggles playback.
 */
package com.calravel.recorder.ui.widget.player;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.widget.player.p.IMediaOptionIml;
import com.calravel.recorder.ui.widget.player.p.PlayOptionListener;
import com.calravel.recorder.utils.TimeUtils;
import com.syrifen.liblibrary.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * app 播放器 控制区域
 */
public class PlayControllView3 extends FrameLayout implements IMediaOptionIml, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Must be set before stopPlayback or onVideoComplete, which call getDuration on it directly.
     */
    private MediaController.MediaPlayerControl mediaPlayer;
    private View stopView;
    private SeekBar seekBar;
    private TextView timeText;
    /**
     * When true, the end of a track leaves the stop button in its playing state.
     */
    private boolean canRepeat;
    private PlayOptionListener optionListener;
    private Timer timer;
    private ProgressTimerTask progressTask;
    /**
     * Set only while the user drags the seek bar; gates seek forwarding and keeps a pause during a
     * drag from changing the button.
     */
    private boolean seeking = false;
    private FullScreenCallback fullScreenCallback;

    /**
     * headView and controlLayout are always shown or hidden as a pair by the tap handler.
     */
    private View headView;
    private View controlLayout;

    public PlayControllView3(@NonNull Context context) {
        this(context, null);
    }

    public PlayControllView3(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayControllView3(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.play_view_controll3, this, true);


        seekBar = findViewById(R.id.bottom_progress);
        timeText = findViewById(R.id.ijk_controls_size);
        stopView = findViewById(R.id.sv_iv_stop);
        headView = findViewById(R.id.rlHead);
        controlLayout = findViewById(R.id.ll_control);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the hosting screen only when the view's context is an Activity; otherwise
                // the tap does nothing.
                if (v.getContext() instanceof Activity) {
                    ((Activity) v.getContext()).finish();
                }
            }
        });
        stopView.setOnClickListener(this);
        // Selecting stopView first makes the following setStopVisible(true) return early, so it
        // starts in the playing state.
        stopView.setSelected(true);
        setStopVisible(true);

        // tapping the view toggles the header and the control bar
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's visibility decides the new state for both views, so they stay in
                // step even if controlLayout is changed elsewhere.
                if (headView.getVisibility() == View.VISIBLE) {
                    headView.setVisibility(GONE);
                    controlLayout.setVisibility(GONE);
                } else {
                    headView.setVisibility(VISIBLE);
                    controlLayout.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void setCanRepeate(boolean canRepeate) {
        canRepeat = canRepeate;
    }

    @Override
    public void setDirectionSelected(boolean selected) {
    }

    @Override
    public void setMediaPlayerCallback(MediaController.MediaPlayerControl mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void setPlayOptionListener(PlayOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    @Override
    public void showTime(long currentTime, long durationTime) {
        updateTime(currentTime, durationTime);
    }

    @Override
    public void setShowPlayOption(boolean show) {

    }

    @Override
    public void startPlayback() {
        // Restarts sampling; startTimer cancels any previous timer first.
        startTimer();
        resetPlayback();
        setStopVisible(true);
    }

    public void updateTime(long currentTime, long durationTime) {
        // Shows remaining time: the cast applies to the difference before dividing, e.g. (30000,
        // 90000) gives 60000 / 1000 = 60 seconds.
        int time = (int) (durationTime - currentTime) / 1000;
        timeText.setText(TimeUtils.formatDuration(time));
    }

    public void stopPlayback() {
        cancelTimer();
        resetState();
        // With a current time of 0, the remaining time shown is the whole duration.
        updateTime(0, mediaPlayer.getDuration());
        setStopVisible(false);
        seekBar.setProgress(0);
    }

    public void setFullScreenCallback(FullScreenCallback callback) {
        fullScreenCallback = callback;
    }

    public void setStopVisible(boolean visible) {
        // Unlike the other control view, this only flips the selected state; stopView's visibility
        // is not changed here.
        if (stopView.isSelected() == visible) {
            return;
        }
        stopView.setSelected(visible);
    }

    @Override
    public void pausePlayback() {
        cancelTimer();
        resetState();
        // A pause triggered while dragging keeps the button in its playing state.
        if (!seeking) {
            setStopVisible(false);
        }
    }

    private void resetPlayback() {
        resetState();
    }

    private void resetState() {

    }

    private void startTimer() {
        cancelTimer();
        timer = new Timer();
        progressTask = new ProgressTimerTask();
        // Immediate first run, then every 300 ms on the Timer thread.
        timer.schedule(progressTask, 0, 300);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
    }


    @Override
    public void onClick(View v) {
        if (optionListener != null) {
            boolean stopSelect = stopView.isSelected();
            // When paused, a tap to resume is dropped if the callback refuses full screen.
            if (fullScreenCallback != null && !stopSelect && !fullScreenCallback.canEnterFullScreen()) {
                return;
            }
            // Reports the inverse of the current state and then applies it to stopView.
            optionListener.onPlayStateChanged(!stopSelect);
            setStopVisible(!stopSelect);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags, marked by seeking, produce seek requests; progress set by the timer is
        // ignored.
        if (seeking && optionListener != null) {
            long duration = mediaPlayer != null ? mediaPlayer.getDuration() : 0;
            // For example, progress 25 on a 120000 ms track gives 25 * 120000 / 100 = 30000 ms.
            long progressMs = Math.round(progress * duration / 100.0f);
            updateTime(progressMs, duration);
            optionListener.onSeekTo(progressMs);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
        if (optionListener != null) {
            optionListener.onSeekStart();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        if (optionListener != null) {
            optionListener.onSeekEnd();
        }
    }

    @Override
    public void onVideoComplete() {
        cancelTimer();
        resetState();
        updateTime(0, mediaPlayer.getDuration());
        if (!canRepeat) {
            setStopVisible(false);
        }
        seekBar.setProgress(0);
    }

    private class ProgressTimerTask extends TimerTask {

        @Override
        public void run() {
            // A failing isPlaying call skips this tick instead of stopping the timer.
            try {
                if (mediaPlayer == null) {
                    return;
                }
                if (!mediaPlayer.isPlaying()) {
                    return;
                }
            } catch (Exception ex) {
                return;
            }

            // View updates run on the UI thread through post.
            post(new Runnable() {
                @Override
                public void run() {
                    final long current = mediaPlayer.getCurrentPosition();
                    final long duration = mediaPlayer.getDuration();
                    // The division is done in long arithmetic before widening to float, so val is
                    // always a whole number, e.g. 45000 * 100 / 90000 = 50; a zero duration is
                    // treated as 1.
                    final float val = current * 100 / (duration == 0 ? 1 : duration);
                    final int progress = (int) val;
                    LogUtils.debug("ProgressTimerTask ==> " + val);
                    mediaPlayer.getBufferPercentage();
                    // The seek bar is updated without a secondary (buffer) progress.
                    seekBar.setProgress(progress);
                    updateTime(current, duration);
                    if (optionListener != null) {
                        optionListener.onProgressUpdate(current, duration, progress);
                    }
                }
            });
        }
    }

    public interface FullScreenCallback {
        void onFullScreenChanged(boolean isFull);

        boolean canEnterFullScreen();
    }
}
