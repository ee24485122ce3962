/*
 * Plays one audio track from a local path or a URL, with a play/stop button, a time label and a
 * seek bar. An AudioPlayer does the playback and reports play, stop and position through
 * OnPlayCallback, and errors through OnErrorCallback. Play and stop callbacks set the button's
 * selected state, which onClick reads to choose stop or start. Network checks run before playback
 * when setNeadNetWork has turned them on, and after any player error.
 */
package com.calravel.recorder.ui.cut.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.utils.TimeUtils;
import com.syrifen.liblibrary.click.LibDoubleClickListener;
import com.syrifen.liblibrary.internet.NetWorkUtils;
import com.syrifen.liblibrary.utils.media.AudioPlayer;
import com.syrifen.liblibrary.utils.media.MusicInfo;

public class MusicVideoPlayView extends LinearLayout implements View.OnClickListener, AudioPlayer.OnPlayCallback, AudioPlayer.OnErrorCallback {

    private ImageView playButton;
    private SeekBar volumeSeekBar;
    private TextView playTimeText;

    private AudioPlayer audioPlayer;

    private boolean needNetWork;

    public MusicVideoPlayView(Context context) {
        this(context, null);
    }

    public MusicVideoPlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicVideoPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_music_video_play, this, true);
        playButton = findViewById(R.id.iv_play);
        volumeSeekBar = findViewById(R.id.sb_volume_musci);
        playTimeText = findViewById(R.id.tv_play_time);

        playButton.setOnClickListener(new LibDoubleClickListener(this));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if(fromUser) {
                    long duration = audioPlayer.getDuration();
                    // The bar's 0 to 1000 range is mapped onto the duration, e.g. progress 500 of
                    // a 90000 duration gives 45000.
                    long curTime = (long) (progress * 1.0f / 1000 * duration);
                    audioPlayer.seekTo(curTime);
                    playTimeText.setText(TimeUtils.formatMicrosAuto(curTime * 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        volumeSeekBar.setMax(1000);

        audioPlayer = new AudioPlayer(context);
        audioPlayer.setOnPlayCallback(this);
        audioPlayer.setOnErrorCallback(this);
        audioPlayer.setLooping(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_play:

                if (v.isSelected()) {
                    audioPlayer.stop();
                } else {

                    // needNetWork comes from setNeadNetWork; when it is set, a network check runs
                    // before every start.
                    if (needNetWork) {
                        NetWorkUtils.checkNetwork();
                    }
                    audioPlayer.start();

                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onError2() {
        // Every player error leads to a network check, whatever needNetWork holds.
        NetWorkUtils.checkNetwork();
    }

    @Override
    public void onMusicPlay() {
        playButton.setSelected(true);
    }

    @Override
    public void onMusicStop() {
        playButton.setSelected(false);
    }

    @Override
    public void positionCallback(int curPosition, int duration) {
        playTimeText.setText(TimeUtils.formatMicrosAuto(curPosition * 1000L));
        // Progress is the position as a share of the duration scaled to 1000, e.g. 15000 of 60000
        // gives 250.
        volumeSeekBar.setProgress((int) ((curPosition * 1.0f / duration) * 1000));
    }

    public void setMusicInfo(MusicInfo musicInfo) {

        // A null leaves the player's current source and the time label unchanged.
        if (musicInfo == null) {
            return;
        }

        audioPlayer.setStartPosition(0);
        audioPlayer.setEndPosition(0);
        audioPlayer.seekTo(0L);
        // The label is reset to zero here because no position callback has arrived yet for the new
        // source.
        playTimeText.setText(TimeUtils.formatMicrosAuto(0L));

        // A local file path is preferred; the URL is used only when the path is null or empty.
        if (TextUtils.isEmpty(musicInfo.getFilePath())) {
            audioPlayer.setDataSource(musicInfo.getFileUrl());
        } else {
            audioPlayer.setDataSource(musicInfo.getFilePath());
        }
    }

    public void setNeadNetWork(boolean freeMusic) {
        this.needNetWork = freeMusic;
    }

    public void stopPlayback() {
        audioPlayer.stop();
    }
}
