/*
 * Lets the user play one local audio file and act on it: play or stop, scrub the position, rename,
 * set it as a ringtone, open the cut screen, or share it. An AudioPlayer does the playback and
 * reports back through OnPlayCallback, and its play and stop callbacks set the play button's
 * selected state, which onClick reads to decide whether to stop or start. Position callbacks drive
 * the time text and seek bar, while user drags on the bar seek the player. setMusicInfo supplies
 * the file, and every file action returns early while it is null. A successful rename updates the
 * held MusicInfo in place and then notifies the registered callback.
 */
package com.calravel.recorder.ui.cut.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.MusicRingtoneHelper;
import com.calravel.recorder.ui.cut.activity.MusicEditorCutActivity;
import com.calravel.recorder.ui.dialog.EnsureDialog;
import com.calravel.recorder.ui.dialog.RenameDialog;
import com.calravel.recorder.utils.TimeUtils;
import com.syrifen.liblibrary.click.LibDoubleClickListener;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.AudioPlayer;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.lib.pay.ShareUtils;

import java.io.File;

public class MusicEditSelectSeekView extends LinearLayout implements View.OnClickListener, AudioPlayer.OnPlayCallback {

    private ImageView playButton;
    private SeekBar volumeSeekBar;
    private TextView playTimeText;

    private AudioPlayer audioPlayer;
    private MusicInfo musicInfo;

    public MusicEditSelectSeekView(Context context) {
        this(context, null);
    }

    public MusicEditSelectSeekView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicEditSelectSeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.view_music_edit_select, this, true);
        playButton = findViewById(R.id.iv_play);
        volumeSeekBar = findViewById(R.id.sb_volume_musci);
        playTimeText = findViewById(R.id.tv_play_time);

        // One wrapping listener is shared by the play button and the four action buttons, so all
        // five clicks reach onClick below.
        LibDoubleClickListener listener = new LibDoubleClickListener(this);
        playButton.setOnClickListener(listener);
        findViewById(R.id.tv_ls).setOnClickListener(listener);
        findViewById(R.id.tv_cut).setOnClickListener(listener);
        findViewById(R.id.tv_rename).setOnClickListener(listener);
        findViewById(R.id.tv_share).setOnClickListener(listener);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; progress set from positionCallback arrives with fromUser
                // false, so it does not feed back into the player.
                if(fromUser) {
                    long duration = audioPlayer.getDuration();
                    // Maps the 0 to 1000 bar range onto the duration, e.g. progress 250 of a
                    // 200000 duration gives 50000; the value is multiplied by 1000 before it goes
                    // to the formatter.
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
        // Gives the bar 1000 steps, which the conversions in onProgressChanged and
        // positionCallback both rely on.
        volumeSeekBar.setMax(1000);

        audioPlayer = new AudioPlayer(context);
        audioPlayer.setOnPlayCallback(this);
        audioPlayer.setLooping(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_play:

                // The selected state is set only by onMusicPlay and onMusicStop, so it follows the
                // player's reported state, not the clicks.
                if (v.isSelected()) {
                    audioPlayer.stop();
                } else {
                    audioPlayer.start();
                }
                break;
            case R.id.tv_rename:

                if (musicInfo == null) {
                    return;
                }
                // Playback is stopped before the dialog opens, so the file is not being played
                // while it is renamed.
                audioPlayer.stop();
                RenameDialog renameDialog = new RenameDialog(getContext());
                // The dialog gets the file's folder and its extension with a leading dot, so it
                // can work with names in the same folder and type.
                renameDialog.setPathDir(new File(musicInfo.getFilePath()).getParent(), "." + FileUtils.getExtension(musicInfo.getFilePath()));
                renameDialog.setTitle(ResourceUtils.getString2(R.string.save));
                renameDialog.setName(musicInfo.getTitle());
                renameDialog.mLeftBtnOnclickListener(ResourceUtils.getString(R.string.cancel), new RenameDialog.mLeftBtnOnclickListener() {
                    @Override
                    public void onCancel(RenameDialog dialog) {
                        dialog.dismiss();
                    }
                });
                renameDialog.mRightBtnOnclickListener(ResourceUtils.getString(R.string.save), new RenameDialog.mRightBtnOnclickListener() {
                    @Override
                    public void onConfirm(String name, RenameDialog dialog) {
                        dialog.dismiss();
                        File src = new File(musicInfo.getFilePath());
                        String oldExe = FileUtils.getExtension(src.getName());
                        // The new name keeps the old extension and stays in the same folder; only
                        // the base name changes.
                        File dist = new File(new File(musicInfo.getFilePath()).getParent(), name + "." + oldExe);
                        if (!src.renameTo(dist)) {
                            // On failure a short toast is shown and musicInfo keeps its old path
                            // and title.
                            ToastUtils.showShort("重命名失败");
                            return;
                        }
                        musicInfo.setFilePath(dist.getAbsolutePath());
                        musicInfo.setTitle(name);

                        // The new path goes to the media scanner so media listings can pick up the
                        // renamed file.
                        FileUtils.scanFile(getContext(), dist.getAbsolutePath());

                        ToastUtils.showShort("重命名成功");

                        if (selectViewCallback != null) {
                            selectViewCallback.onRenamed();
                        }
                    }
                });
                renameDialog.show();
                break;
            case R.id.tv_ls:
                if (musicInfo == null) {
                    return;
                }
                new EnsureDialog(getContext()).setContent(ResourceUtils.getString(R.string.music_set_ls))
                        .setSelectedListener(new EnsureDialog.OnEnsureListener() {
                            @Override
                            public void onResult(boolean sure) {
                                if (sure) {
                                    // Runs only after the user confirms in the EnsureDialog;
                                    // cancelling does nothing.
                                    MusicRingtoneHelper.setSystemRingtone(getContext(), musicInfo.getFilePath(), 0);
                                }
                            }
                        }).show();
                break;
            case R.id.tv_cut:

                if (musicInfo == null) {
                    return;
                }
                // The cast requires the view's context to be an Activity; the result of the cut
                // screen returns to that Activity under request code 100.
                UiHelper.with((Activity) getContext())
                        .putExtra("data", musicInfo)
                        .setRequestCode(100)
                        .start(MusicEditorCutActivity.class);
                break;
            case R.id.tv_share:
                if (musicInfo == null) {
                    return;
                }
                ShareUtils.shareFile(getContext(), new File(musicInfo.getFilePath()));
                break;
            default:

                break;
        }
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
        // Converts the position to the 0 to 1000 bar range, e.g. 30000 of a 120000 duration gives
        // progress 250.
        volumeSeekBar.setProgress((int) ((curPosition * 1.0f / duration) * 1000));
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        // A null is stored too, which turns the rename, ringtone, cut and share actions into
        // no-ops until a file is set again.
        this.musicInfo = musicInfo;

        if (musicInfo == null) {
            return;
        }

        // Start and end positions and the seek point are all reset to 0 before the new data source
        // is given to the player.
        audioPlayer.setStartPosition(0);
        audioPlayer.setEndPosition(0);
        audioPlayer.seekTo(0L);
        audioPlayer.setDataSource(musicInfo.getFilePath());
    }

    public void stopPlayback() {
        audioPlayer.stop();
    }


    private MusicEditSelectViewCallback selectViewCallback;

    public void setSelectViewCallback(MusicEditSelectViewCallback selectViewCallback) {
        this.selectViewCallback = selectViewCallback;
    }

    public interface MusicEditSelectViewCallback {
        void onRenamed();
    }

}
