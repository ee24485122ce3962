/*
 * A playback control overlay that shows elapsed and total time, a progress bar, a stop/play toggle
 * and a direction button, and drives an external MediaPlayerControl through a PlayOptionListener.
 * startPlayback starts a Timer that samples the player about every 300 ms and posts the position,
 * buffer level and time text to the UI thread. pausePlayback, stopPlayback and onVideoComplete
 * cancel that timer. Seek-bar drags are forwarded as seek requests only while the seeking flag is
 * set. The selected state of stopView serves as the shared record of whether the controls count as
 * playing.
 */
package com.calravel.recorder.ui.widget.player;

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

import java.util.Timer;
import java.util.TimerTask;

public class PlayControllView extends FrameLayout implements IMediaOptionIml, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Receives toggles from the direction button, and is asked whether resuming is allowed when
     * the view is tapped while paused.
     */
    public interface FullScreenCallback {
        void onFullScreenChanged(boolean isFull);

        boolean canEnterFullScreen();
    }

    /**
     * Must be set before stopPlayback or onVideoComplete is called, since both read its duration
     * without a null check.
     */
    private MediaController.MediaPlayerControl mediaPlayer;
    private View directionView;
    private View stopView;
    private SeekBar progressBar;
    private TextView timeText;
    /**
     * When true, onVideoComplete keeps the playing state instead of switching the controls to
     * stopped.
     */
    private boolean canRepeat;
    private PlayOptionListener optionListener;
    private Timer timer;
    private ProgressTimerTask progressTask;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; gates seek forwarding in
     * onProgressChanged and the state change in pausePlayback.
     */
    private boolean seeking = false;
    private FullScreenCallback fullScreenCallback;

    public PlayControllView(@NonNull Context context) {
        this(context, null);
    }

    public PlayControllView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayControllView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.play_view_controll, this, true);
        progressBar = findViewById(R.id.bottom_progress);
        timeText = findViewById(R.id.ijk_controls_size);
        stopView = findViewById(R.id.sv_iv_stop);
        progressBar.setOnSeekBarChangeListener(this);
        directionView = findViewById(R.id.iv_direction);
        directionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener attached, the direction button keeps its state and nothing is
                // reported.
                if (optionListener == null) {
                    return;
                }
                // The new state is the inverse of the current one, so each tap alternates the
                // value reported to the callback.
                final boolean selected = !v.isSelected();
                if (fullScreenCallback != null) {
                    fullScreenCallback.onFullScreenChanged(selected);
                }
                v.setSelected(selected);
            }
        });
        setOnClickListener(this);
        // Marking stopView selected first makes the following setControlsVisible(true) return
        // early, so stopView keeps the visibility set by the layout.
        stopView.setSelected(true);
        setControlsVisible(true);
    }

    public void setCanRepeate(boolean canRepeate) {
        canRepeat = canRepeate;
    }

    @Override
    public void setDirectionSelected(boolean selected) {
        directionView.setSelected(selected);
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
        // Restarts the progress timer; startTimer cancels any earlier one, so only one sampler
        // runs at a time.
        startTimer();
        resetPlayback();
        setControlsVisible(true);
    }

    public void updateTime(long currentTime, long durationTime) {
        // Positions are in milliseconds and are cut to whole seconds, e.g. (65400, 180000) formats
        // 65 and 180 and joins them with "/".
        timeText.setText(TimeUtils.formatDuration(currentTime / 1000) + "/" + TimeUtils.formatDuration(durationTime / 1000));
    }

    public void stopPlayback() {
        cancelTimer();
        resetState();
        // Resets the time text to zero against the full duration.
        updateTime(0, mediaPlayer.getDuration());
        setControlsVisible(false);
        progressBar.setProgress(0);
    }

    public void setFullScreenCallback(FullScreenCallback callback) {
        fullScreenCallback = callback;
    }

    /**
     * 设置控制器的显示了隐藏
     */
    public void setControlsVisible(boolean visible) {
        // stopView's selected flag records the current state, so asking for the same state twice
        // does nothing.
        if (stopView.isSelected() == visible) {
            return;
        }
        // Visible controls mean stopView is hidden; the stopped state shows it.
        if (visible) {
            stopView.setVisibility(GONE);
        } else {
            stopView.setVisibility(VISIBLE);
        }
        stopView.setSelected(visible);
    }

    @Override
    public void pausePlayback() {
        cancelTimer();
        resetState();
        // A pause raised during a seek drag leaves stopView untouched, so the drag does not switch
        // the controls to stopped.
        if (!seeking) {
            setControlsVisible(false);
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
        // The first run is immediate and repeats every 300 ms on the Timer's own background
        // thread.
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
            // While paused (stopView not selected), a tap is ignored if the callback refuses to
            // enter full screen.
            if (fullScreenCallback != null && !stopSelect && !fullScreenCallback.canEnterFullScreen()) {
                return;
            }
            // Reports the flipped play state and then mirrors it on stopView.
            optionListener.onPlayStateChanged(!stopSelect);
            setControlsVisible(!stopSelect);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Timer-driven setProgress calls arrive while seeking is false, so only user drags turn
        // into seek requests.
        if (seeking && optionListener != null) {
            long duration = mediaPlayer != null ? mediaPlayer.getDuration() : 0;
            // Progress runs from 0 to 100. For example, 50 on a 90000 ms track gives 50 * 90000 /
            // 100 = 45000 ms. A missing player gives a duration of 0, so the seek goes to 0.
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
        // With repeat on, the controls stay in the playing state at the end of the track.
        if(!canRepeat) {
            setControlsVisible(false);
        }
        progressBar.setProgress(0);
    }

    private class ProgressTimerTask extends TimerTask {

        @Override
        public void run() {
            // Any exception from the player ends this tick quietly; the timer keeps running.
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

            // The posted block runs on the UI thread, where view changes are allowed, and reads
            // the player again at that moment.
            post(new Runnable() {
                @Override
                public void run() {
                    final long current = mediaPlayer.getCurrentPosition();
                    final long duration = mediaPlayer.getDuration();
                    // A zero duration is replaced by 1 to avoid dividing by zero; 45000 ms of
                    // 90000 gives 45.
                    final int progress = (int) (current * 100 / (duration == 0 ? 1 : duration));
                    final int bufferPercentage = mediaPlayer.getBufferPercentage();
                    progressBar.setProgress(progress);
                    progressBar.setSecondaryProgress(bufferPercentage);
                    updateTime(current, duration);
                    if (optionListener != null) {
                        optionListener.onProgressUpdate(current, duration, progress);
                    }
                }
            });
        }
    }
}
