package com.calravel.recorder.ui.widget.player.p;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Plays a local video with android.media.MediaPlayer (through VideoView) and keeps its control
 * bar, the IMediaOptionIml, informed.
 */
public class IjkVideoView extends VideoView implements PlayOptionListener {

    private IMediaOptionIml option;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * The last known duration, still answered after release.
     */
    private int duration;
    private boolean playBeforeSeek;

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                duration = mp.getDuration();
                if (option != null) {
                    option.showTime(0, duration);
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (option != null) {
                    option.onVideoComplete();
                }
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
    }

    public void setIMediaOptionIml(IMediaOptionIml option) {
        this.option = option;
        option.setMediaPlayerCallback(this);
        option.setPlayOptionListener(this);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    @Override
    public void start() {
        super.start();
        if (option != null) {
            option.startPlayback();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (option != null) {
            option.pausePlayback();
        }
    }

    @Override
    public int getDuration() {
        int d = super.getDuration();
        if (d > 0) {
            duration = d;
        }
        return duration;
    }

    /**
     * Stops playback and frees the MediaPlayer; the view can be given a new path afterwards.
     *
     * @param clearTargetState also forget a pending start, as stopPlayback always does
     */
    public void release(boolean clearTargetState) {
        getDuration();
        stopPlayback();
    }

    @Override
    public void onPlayStateChanged(boolean play) {
        if (play) {
            start();
        } else {
            pause();
        }
    }

    @Override
    public void onSeekTo(long ms) {
        seekTo((int) ms);
    }

    @Override
    public void onSeekStart() {
        // Playback holds still while the user drags, and goes on afterwards if it was running.
        playBeforeSeek = isPlaying();
        if (playBeforeSeek) {
            pause();
        }
    }

    @Override
    public void onSeekEnd() {
        if (playBeforeSeek) {
            start();
        }
    }

    @Override
    public void onProgressUpdate(long current, long duration, int percent) {
    }
}
