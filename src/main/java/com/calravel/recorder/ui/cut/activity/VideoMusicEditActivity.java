/*
 * Lets the user edit one piece of music already placed on the project: its trim range, its volume
 * and its fade-in and fade-out lengths. initData picks the entry by the intent's "position" and
 * "type" (1 for recorded audio, 2 for app music), works on a clone of it, and loads that clone
 * untrimmed onto mTimeline so the whole file can be previewed while CutFineView marks the chosen
 * range. The seek bars and the set-left and set-right buttons change only the clone and the cut
 * view. Nothing reaches the source entry until the confirm button, which writes the result back
 * and finishes with a result. Both initClick and initData use the views that initView looks up.
 */
package com.calravel.recorder.ui.cut.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.activity.base.BaseMusicActivity;
import com.calravel.recorder.ui.cut.widget.CutFineView;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.timeline.music.TimelineMusicUtil;

import java.util.ArrayList;

/**
 * Description： 编辑音乐
 */
@BindLayout(R.layout.activity_music_video_edit)
public class VideoMusicEditActivity extends BaseMusicActivity {

    /**
     * The project entry being edited; for type 1 it is a new MusicInfo filled from the recording,
     * so changes made to it alone do not reach the recording.
     */
    private MusicInfo mMusicInfo;
    /**
     * 副本，用于编辑操作
     * 保存时 将信息 复制到 编辑器结构
     */
    private MusicInfo cloneMusicInfo;
    private CutFineView musicCutFine;

    private View flMusicPlay;
    private SeekBar sb_music_volem;
    private TextView tvQd;
    private SeekBar seekDin;
    private SeekBar seekDout;

    private TextView tvInTime;
    private TextView tvOutTime;
    private View llIn;
    private View llOut;

    /**
     * 1 录制的音乐/ 2 应用内的音乐
     */
    private int type; //编辑音乐类型
    /**
     * Set only for type 1; the confirm handler writes trim and volume back into it.
     */
    private RecordAudioInfo mRecordAudioInfo; // 录制的音乐

    @Override
    protected void initClick() {
        setOnClickListener(R.id.batch_action_right);
        setOnClickListener(R.id.batch_action_back);
        setOnClickListener(R.id.tv_setleft);
        setOnClickListener(R.id.tv_setright);
        setOnClickListener(flMusicPlay);

        musicCutFine.setOnScrollListener(new CutFineView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(long scrollX) {
                // The scroll position goes straight to seekTimeline, so dragging the cut view
                // scrubs the preview.
                seekTimeline(scrollX);
            }
        });

        sb_music_volem.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if (fromUser) {  //音量点击音量点击
                    // Progress is read as a percentage: 75 shows "75%" and sets volume 0.75. The
                    // clip is refreshed so the change is heard at once.
                    tvQd.setText(String.format("%d%%", progress));
                    cloneMusicInfo.setVolume(progress * 1.0f / 100);
                    TimelineUtil2.refreshMusicClip(mTimeline, cloneMusicInfo);
                }
            }
        });

        seekDin.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if (fromUser) {
                    cloneMusicInfo.setHasFadeIn(true);
                    // Integer division by 10 happens before the conversion to microseconds, so
                    // fades move in whole seconds: progress 37 gives 3 s, stored as 3,000,000. Any
                    // user move, even down to 0, switches the fade on.
                    cloneMusicInfo.setFadeInDuration((progress / 10) * 1000000L);
                    tvInTime.setText(TextUtils.concat(String.valueOf(progress / 10), "s"));
                    TimelineUtil2.refreshMusicClip(mTimeline, cloneMusicInfo);
                }
            }
        });

        seekDout.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if (fromUser) {
                    cloneMusicInfo.setHasFadeOut(true);
                    // Same whole-second mapping as fade-in: progress 19 gives 1 s, stored as
                    // 1,000,000.
                    cloneMusicInfo.setFadeOutDuration((progress / 10) * 1000000L);
                    tvOutTime.setText(TextUtils.concat(String.valueOf(progress / 10), "s"));
                    TimelineUtil2.refreshMusicClip(mTimeline, cloneMusicInfo);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // A missing position or type ends the activity before any state is built.
        int position = getIntent().getIntExtra("position", -1);
        if (position < 0) {
            finish();
            return;
        }
        type = getIntent().getIntExtra("type", -1);
        if (type < 0) {
            finish();
            return;
        }
        if (type == 1) {
            // Recorded audio has no fade controls; only its path, trim and volume are copied, and
            // only trim and volume are written back.
            llIn.setVisibility(View.GONE);
            llOut.setVisibility(View.GONE);
            mRecordAudioInfo = (RecordAudioInfo) TimelineData.instance().getRecordAudioData().get(position);
            mMusicInfo = new MusicInfo();
            mMusicInfo.setFilePath(mRecordAudioInfo.getPath());
            mMusicInfo.setTrimIn(mRecordAudioInfo.getTrimIn());
            mMusicInfo.setTrimOut(mRecordAudioInfo.getTrimOut());
            mMusicInfo.setVolume(mRecordAudioInfo.getVolume());
        } else if (type == 2) {
            mMusicInfo = (MusicInfo) TimelineData.instance().getMusicData().get(position);
        }
        cloneMusicInfo = mMusicInfo.clone();

        ArrayList<MusicInfo> infos = new ArrayList<>();
        infos.add(cloneMusicInfo);

        //获取编辑区间
        long IN = cloneMusicInfo.getTrimIn();
        // The stored trim range is kept here because the clone is widened to the whole file just
        // below.
        long OUt = cloneMusicInfo.getTrimOut();

        //要在播放器中 播放全部  要去的原有长度
        NvsAVFileInfo info = mStreamingContext.getAVFileInfo(cloneMusicInfo.getFilePath());
        // The timeline holds the full track, while the stored range is shown only through
        // musicCutFine.setInOutPoint.
        cloneMusicInfo.setTrimIn(0);
        cloneMusicInfo.setTrimOut(info.getDuration());

        // The list holds only the clone, so the timeline gets this single clip.
        TimelineMusicUtil.appendMusicClips(mTimeline, infos);

        musicCutFine.setTimeline(mTimeline);
        musicCutFine.setInOutPoint(IN, OUt, true);
        // The preview starts at the stored trim-in point.
        seekTimeline(IN);

        // Values are set after layout through post. The listeners ignore these changes because
        // fromUser is false. For example, volume 0.5 gives progress 50.
        sb_music_volem.post(new Runnable() {
            @Override
            public void run() {
                sb_music_volem.setProgress((int) (cloneMusicInfo.getVolume() * 100));
                tvQd.setText(String.format("%d%%", sb_music_volem.getProgress()));
            }
        });

        seekDin.post(new Runnable() {
            @Override
            public void run() {
                // Microseconds become whole seconds, then progress is seconds × 10: 2,500,000
                // shows "2s" and progress 20, and the half second is dropped.
                int time = (int) (cloneMusicInfo.getFadeInDuration() / 1000000L);
                tvInTime.setText(TextUtils.concat(String.valueOf(time), "s"));
                seekDin.setProgress(time * 10);
            }
        });

        seekDout.post(new Runnable() {
            @Override
            public void run() {
                int time = (int) (cloneMusicInfo.getFadeOutDuration() / 1000000L);
                tvOutTime.setText(TextUtils.concat(String.valueOf(time), "s"));
                seekDout.setProgress(time * 10);
            }
        });
    }

    @Override
    protected void initView() {
        View rlTopBar = findViewById(R.id.batch_rl_action);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) rlTopBar.getLayoutParams();
        // Pushes the top bar below the status bar.
        params1.topMargin = ResourceUtils.getStatusBarHeight();
        rlTopBar.setLayoutParams(params1);

        flMusicPlay = findViewById(R.id.flMusicPlay);
        musicCutFine = (CutFineView) findViewById(R.id.musicCutFine);

        sb_music_volem = (SeekBar) findViewById(R.id.sb_music_volem);
        tvQd = (TextView) findViewById(R.id.tvQd);
        seekDin = (SeekBar) findViewById(R.id.seekDin);
        seekDout = (SeekBar) findViewById(R.id.seekDout);
        tvInTime = (TextView) findViewById(R.id.tvInTime);
        tvOutTime = (TextView) findViewById(R.id.tvOutTime);
        llIn = findViewById(R.id.llIn);
        llOut = findViewById(R.id.llOut);
    }

    /**
     * 方法描述：是否需要保持屏幕
     *
     * @param b 参数
     */
    @Override
    protected void keepScreenOn(Context context, boolean b) {
        super.keepScreenOn(context, b);
        // The play button's selected state mirrors keep-screen-on, and onClick reads it to choose
        // between stop and play.
        flMusicPlay.setSelected(b);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.batch_action_back) {
            finish();

        } else if (i == R.id.batch_action_right) { //操作某一段
            double speed = cloneMusicInfo.getSpeed();
            // A speed of zero or less is treated as 1.
            speed = speed <= 0.0 ? 1 : speed;
            // The cut view reports its range in timeline time; multiplying by speed turns it into
            // file time. At speed 1.5, an in-point of 2,000,000 becomes trim-in 3,000,000.
            long[] inpointOutpoint = musicCutFine.getInpointOutpoint();
            long inpoint = inpointOutpoint[0];
            long outpoint = inpointOutpoint[1];

            //原时长
            inpoint = (long) (inpoint * speed);
            outpoint = (long) (outpoint * speed);

            cloneMusicInfo.setTrimIn(inpoint);
            cloneMusicInfo.setTrimOut(outpoint);

            // For recorded audio, the edited trim and volume are copied into the recording entry.
            if (type == 1) {
                if (mRecordAudioInfo != null) {
                    mRecordAudioInfo.setTrimIn(cloneMusicInfo.getTrimIn());
                    mRecordAudioInfo.setTrimOut(cloneMusicInfo.getTrimOut());
                    mRecordAudioInfo.setVolume(cloneMusicInfo.getVolume());
                }
            } else {
                mMusicInfo.cloneTo(cloneMusicInfo);
            }

            // Finishes with a result so the caller can react to the edit.
            UiHelper.with(this).result().finish();

        } else if (i == R.id.tv_setleft) {
            long currentPerSecond = getTimelineCurrentPosition();
            // Setting the start at or past the current end is refused with a toast.
            if (currentPerSecond >= musicCutFine.getOutPoint()) {
                ToastUtils.showShort("裁剪起始位置不能大于结束位置");
                return;
            }

            // Playback is stopped before the range is moved.
            stopEngine();

            // The range is kept to at least 40,000 µs. With the end at 1,000,000 and the playhead
            // at 980,000, the start becomes 960,000.
            if (musicCutFine.getOutPoint() - currentPerSecond <= 40000L) {
                //区间不能太短
                musicCutFine.setInOutPoint(musicCutFine.getOutPoint() - 40000L, musicCutFine.getOutPoint(), false);
            } else {
                musicCutFine.setInOutPoint(currentPerSecond, musicCutFine.getOutPoint(), false);
            }

        } else if (i == R.id.tv_setright) {
            long currentPerSecond = getTimelineCurrentPosition();
            // Setting the end at or before the current start is refused with a toast.
            if (currentPerSecond <= musicCutFine.getInPoint()) {
                ToastUtils.showShort("裁剪结束位置不能小于起始位置");
                return;
            }

            stopEngine();
            // Same 40,000 µs minimum: with the start at 500,000 and the playhead at 520,000, the
            // end becomes 540,000.
            if (currentPerSecond - musicCutFine.getInPoint() <= 40000L) {
                //区间不能太短
                musicCutFine.setInOutPoint(musicCutFine.getInPoint(), musicCutFine.getInPoint() + 40000L, false);
            } else {
                musicCutFine.setInOutPoint(musicCutFine.getInPoint(), currentPerSecond, false);
            }

        } else if (i == R.id.flMusicPlay) {
            if (flMusicPlay.isSelected()) {
                stopEngine();
            } else {
                // Playback runs up to the full timeline duration.
                playMusci(-10086, mTimeline.getDuration());
            }
        }
    }

    @Override
    public void onPlayStart() {
        // While playing, the cut view stops seeking the timeline; onPlayStop turns seeking back
        // on.
        musicCutFine.setIsSeekTimeline(false);
    }

    @Override
    public void onPlayStop() {
        musicCutFine.setIsSeekTimeline(true);
    }

    @Override
    public void onPlaybackTimelinePosition(final NvsTimeline timeline, final long stamp) {
        super.onPlaybackTimelinePosition(timeline, stamp);
        // The playhead and the total duration are passed on so the cut view can place its play
        // marker.
        musicCutFine.setPlayPosition(stamp, mTimeline.getDuration());
    }

}
