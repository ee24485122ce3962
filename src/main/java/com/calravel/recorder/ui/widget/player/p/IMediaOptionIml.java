package com.calravel.recorder.ui.widget.player.p;

import android.widget.MediaController;

/**
 * The control bar of a player: it reads the player through the MediaPlayerControl, asks it to act
 * through the PlayOptionListener and is told when playback starts, pauses or completes.
 */
public interface IMediaOptionIml {
    void setDirectionSelected(boolean selected);

    void setMediaPlayerCallback(MediaController.MediaPlayerControl mediaPlayer);

    void setPlayOptionListener(PlayOptionListener optionListener);

    void showTime(long currentTime, long durationTime);

    void setShowPlayOption(boolean show);

    void startPlayback();

    void pausePlayback();

    void onVideoComplete();
}
