package com.calravel.recorder.ui.widget.player.p;

/**
 * What a control bar asks of its player. Times are in milliseconds.
 */
public interface PlayOptionListener {
    void onPlayStateChanged(boolean play);

    void onSeekTo(long ms);

    void onSeekStart();

    void onSeekEnd();

    void onProgressUpdate(long current, long duration, int percent);
}
