/*
 * Shows a saved audio file given as the "path" extra, as MusicEditorCutActivity passes after a
 * save, and lets the user play, share, set it as ringtone or go home. The AudioPlayer loaded in
 * initData reports back through the OnPlayCallback methods. Those callbacks drive the play
 * button's selected state, the time labels and the seek bar. The seek bar works on a 0 to 1000
 * scale that is mapped to and from the player's duration.
 */
package com.calravel.recorder.ui.cut.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper;
import com.calravel.recorder.helper.MusicRingtoneHelper;
import com.calravel.recorder.ui.activity.MainActivity;
import com.calravel.recorder.ui.dialog.EnsureDialog;
import com.calravel.recorder.utils.TimeUtils;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.media.AudioPlayer;
import com.lib.pay.ShareUtils;

import java.io.File;

@BindLayout(R.layout.activity_music_edit_over)
@BindActivityInit(ActivityInitHelper.class)
public class MusicEditorOverActivity extends BaseActivity implements AudioPlayer.OnPlayCallback {
    /**
     * File to play, share and set as ringtone. The screen closes when the extra is missing or
     * empty.
     */
    private String path;
    private SeekBar sb_music_time;
    private TextView tv_end_time, tv_cur_time;
    private View iv_play, batch_action_right;

    private AudioPlayer audioPlayer;

    @Override
    protected void initView() {
        path = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }

        View ll_top = findViewById(R.id.batch_rl_action);
        // Pushes the top bar below the status bar by setting its top margin to the status bar
        // height.
        LinearLayout.LayoutParams top_params = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
        top_params.topMargin = ResourceUtils.getStatusBarHeight();
        ll_top.setLayoutParams(top_params);

        // Home button visibility comes from "neadHome", which defaults to true when the extra is
        // absent.
        boolean neadHome = getIntent().getBooleanExtra("neadHome", true);

        iv_play = findViewById(R.id.iv_play);
        sb_music_time = findViewById(R.id.sb_music_time);
        tv_cur_time = findViewById(R.id.tv_cur_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        batch_action_right = findViewById(R.id.batch_action_right);
        batch_action_right.setVisibility(neadHome ? View.VISIBLE : View.GONE);
        // The bar works in thousandths of the duration (0 to 1000), not in time units.
        sb_music_time.setMax(1000);

    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.tv_set_ls);
        setOnClickListener(R.id.tbv_share);
        setOnClickListener(R.id.batch_action_back);
        setOnClickListener(batch_action_right);
        setOnClickListener(iv_play);
        sb_music_time.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is scaled to the player's duration, which positionCallback formats
                    // as milliseconds. For example, 250 of 1000 on a 200,000 ms file seeks to
                    // 50,000 ms, and the label is given 50,000,000 µs.
                    long position = (long) (progress * 1.0f / 1000 * audioPlayer.getDuration());
                    audioPlayer.seekTo(position);
                    tv_cur_time.setText(TimeUtils.formatMicrosAuto(position * 1000));
                }
            }
        });
    }

    @Override
    protected void initData() {
        audioPlayer = new AudioPlayer(this);
        audioPlayer.setOnPlayCallback(this);
        audioPlayer.setPlayOnResume(false);
        audioPlayer.load(path);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.batch_action_back:
                leftClick();
                break;
            case R.id.batch_action_right:
                rightClick();
                break;
            case R.id.iv_play://播放音频
                // iv_play's selected state is set only by onMusicPlay and onMusicStop, so this
                // toggle follows the player's reported state.
                if (iv_play.isSelected()) {
                    audioPlayer.pause();
                } else {
                    audioPlayer.play();
                }
                break;
            case R.id.tbv_share://分享
                if (TextUtils.isEmpty(path)) return;
                ShareUtils.shareFile(this, new File(path));
                break;
            case R.id.tv_set_ls://设置铃声
                // Asks for confirmation first, and only a positive answer sets the file as
                // ringtone.
                new EnsureDialog(this)
                        .setContent(ResourceUtils.getString(R.string.music_set_ls))
                        .setSelectedListener(new EnsureDialog.OnEnsureListener() {
                            @Override
                            public void onResult(boolean ok) {
                                if (ok) {
                                    MusicRingtoneHelper.setSystemRingtone(MusicEditorOverActivity.this, path, 0);
                                }
                            }
                        }).show();
                break;
        }
    }

    @Override
    public void onMusicPlay() {
        iv_play.setSelected(true);
    }

    @Override
    public void onMusicStop() {
        iv_play.setSelected(false);
    }

    @Override
    public void positionCallback(int position, int duration) {
        // Both labels are formatted as milliseconds on every callback, so the end time shows the
        // duration reported with each update.
        tv_end_time.setText(TimeUtils.formatMillis(duration));
        tv_cur_time.setText(TimeUtils.formatMillis(position));
        // Maps the position back to 0 to 1000, the inverse of the seek listener. For example,
        // 50,000 of 200,000 ms gives 250.
        sb_music_time.setProgress((int) (position * 1.0f / duration * 1000));
    }

    /**
     * Opens MainActivity with "from" set to "editSave" and the clearTop option.
     */
    @Override
    protected void rightClick() {
        //返回主页
        UiHelper.with(this).putExtra("from", "editSave").clearTop().start(MainActivity.class);
    }
}
