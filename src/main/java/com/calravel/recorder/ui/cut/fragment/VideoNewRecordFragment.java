/*
 * Records a voice-over onto the timeline while the video plays from the playhead. A tap on
 * rlRecord runs startDub, which checks the remaining time and the required permissions and then
 * asks the shared RecordManager to start. RecordManager answers through onRecordStart: the music
 * stream is muted, a RecordAudioInfo take is opened at the playhead, and playback runs to the end.
 * When recording ends, onRecordEnd restores the volume, closes the take and adds it to the
 * timeline. OK then saves the take into TimelineData, and recall removes it again. Across all
 * these methods, the selected state of rlRecord is the "recording in progress" flag.
 */
package com.calravel.recorder.ui.cut.fragment;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.BindNewFragmentTag;
import com.calravel.recorder.ui.cut.VideoTimeInfo;
import com.calravel.recorder.ui.cut.fragment.base.BaseVideoFragment2;
import com.calravel.recorder.ui.cut.rec.RecordManager;
import com.calravel.recorder.ui.cut.widget.rec.RecordThumView;
import com.calravel.recorder.ui.dialog.EnsureDialog;
import com.calravel.recorder.utils.TimeUtils;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.PathUtils;

@BindNewFragmentTag(8)
@BindLayout(R.layout.fragment_funs_record)
public class VideoNewRecordFragment extends BaseVideoFragment2 implements RecordManager.OnRecordStartListener {

    /**
     * The take being recorded or waiting for OK or recall, or null when there is none.
     */
    private RecordAudioInfo recordAudioInfo;
    private RecordManager mRecordManager;
    private RecordThumView rtvRecord;

    private RelativeLayout rlRecord;
    private TextView mIvDubStart; // 开始录音icon
    private View ivFilterTableOk, ivRecall;
    /**
     * Music-stream volume saved in onRecordStart and restored in onRecordEnd.
     */
    private int sysVolume;
    /**
     * Timeline position where the current take began. The take's in-point, the elapsed-time label,
     * the selection and the recall rewind all use it.
     */
    private long startRecordTime;
    /**
     * Set when record is tapped during playback. onPlayStop then restarts startDub instead of
     * disabling recording.
     */
    private boolean isStartToStop;
    private EnsureDialog ensureDialog;

    /**
     * With true, shows OK and recall and hides the record button, once a take is finished. With
     * false, it does the reverse.
     */
    private void recodeOverUiChange(boolean overAudio) {
        ivFilterTableOk.setVisibility(overAudio ? View.VISIBLE : View.GONE);
        ivRecall.setVisibility(overAudio ? View.VISIBLE : View.GONE);
        rlRecord.setVisibility(overAudio ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean canOnBackPressed() {
        // Back is refused while a recording is running.
        if (rlRecord.isSelected()) {
            ToastUtils.showShort(R.string.recording_hint);
            return false;
        }
        return super.canOnBackPressed();
    }

    private void startDub() {
        // Taps are ignored while the thumbnail strip scrolls, because scrolling seeks the
        // timeline.
        if (rtvRecord.isScrolling()) {
            return;
        }
        // If the video is playing, it is stopped first. onPlayStop sees isStartToStop and calls
        // startDub again once playback has stopped.
        if (isPlay()) {
            isStartToStop = true;
            stopEngine();
        } else {
            // 时间长度是否足够
            long remainTime = getDuration() - getTimelineCurrentPosition();
            // Positions are in microseconds, since TimeUtils.formatMicros formats them. At least
            // one second must remain: duration 10,000,000 at position 9,500,000 leaves 500,000, so
            // a toast is shown and nothing is recorded.
            if (remainTime < 1000_000) {
                ToastUtils.showShort(R.string.record_min_time);
                return;
            }
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android N, notification policy access is required. The dialog is built once and
            // reused. The method returns without recording, so the user must tap again after
            // granting access.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (null != notificationManager && !notificationManager.isNotificationPolicyAccessGranted()) {
                    if (null == ensureDialog) {
                        ensureDialog = new EnsureDialog(mContext)
                                .setContent(ResourceUtils.getString2(R.string.open_disturb_permission))
                                .setSelectedListener(new EnsureDialog.OnEnsureListener() {
                                    @Override
                                    public void onResult(boolean ensure) {
                                        if (ensure) {
                                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                            startActivity(intent);
                                        }
                                    }
                                });
                    }
                    ensureDialog.show();
                    return;
                }
            }
            // Recording is enabled in RecordManager before the permission checks. A denied
            // permission returns here with it still enabled.
            mRecordManager.setRecordEnabled(true);

            boolean startRecord = true;
            // From Android M, the runtime permission is checked. If a rationale should be shown,
            // the permission is requested with code 100; otherwise the app's settings page is
            // opened. In both cases nothing starts now.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    startRecord = false;

                    if (mContext.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        mContext.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
                    } else {
                        ToastUtils.showLong(R.string.record_permission_hint);
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                        startActivity(intent);
                    }
                }
            } else {
                // Below Android M, RecordManager checks the permission itself.
                if (!RecordManager.hasRecordPermission()) {
                    ToastUtils.showShort(R.string.clip_record_no_permission);
                    startRecord = false;
                }
            }

            if (startRecord) {
                // Success is reported back through onRecordStart.
                mRecordManager.startRecord(PathUtils.getRecordPath());
            }
        }
    }

    private void stopDub() {
        mRecordManager.setRecordEnabled(false);
    }

    @Override
    protected void initClick() {
        setOnClickListener(rlRecord);
        setOnClickListener(ivRecall);
        setOnClickListener(ivFilterTableOk);
        setOnClickListener(R.id.ivFilterTableBack);
        // Dragging the thumbnail strip seeks the timeline to the time under the strip, with flag
        // 0.
        rtvRecord.setHorizontalScrollListener(new RecordThumView.HorizontalScrollListener() {
            @Override
            public void onScrolled(long time) {
                seekTimeline(time, 0);
            }
        });
    }

    @Override
    protected void initData() {
        rtvRecord.loadTimeline(mTimeline);
        // When isToCreateView is false, the strip's seek is deferred by 500 ms; otherwise it
        // happens at once.
        if (!isToCreateView) {
            rtvRecord.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rtvRecord.seekTo(getTimelineCurrentPosition());
                }
            }, 500L);
        } else rtvRecord.seekTo(getTimelineCurrentPosition());
        // Each time data is loaded, the state is reset to "not recording, no pending take, record
        // button visible".
        rlRecord.setSelected(false);
        ivFilterTableOk.setVisibility(View.GONE);
        recordAudioInfo = null;
        recodeOverUiChange(false);
    }

    @Override
    protected void initView() {
        rtvRecord = (RecordThumView) findViewById(R.id.rtvRecord);
        rlRecord = (RelativeLayout) findViewById(R.id.rlRecord);
        mIvDubStart = (TextView) findViewById(R.id.tv_dub);
        ivFilterTableOk = findViewById(R.id.ivFilterTableOk);
        ivRecall = findViewById(R.id.ivRecall);

        // RecordManager is a shared instance, and this fragment registers as its start listener.
        mRecordManager = RecordManager.getInstance();
        mRecordManager.setRecordStartListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFilterTableBack:
                canOnBackPressed();
                break;
            case R.id.ivFilterTableOk:
                // A take can't be confirmed while recording is still running.
                if (rlRecord.isSelected()) {
                    ToastUtils.showShort(R.string.recording_hint);
                    return;
                }

                if (null != recordAudioInfo) {
                    // The take is stamped with wall-clock time and appended to TimelineData's
                    // record-audio list. It is then passed to setSelectAudioInfo before the panel
                    // closes. Without a take, the panel simply closes.
                    recordAudioInfo.setBaseTime(System.currentTimeMillis());
                    TimelineData.instance().getRecordAudioData().add(recordAudioInfo);

                    Bundle bundle = new Bundle();
                    bundle.putInt("selectPosition", TimelineData.instance().getRecordAudioData().indexOf(recordAudioInfo));
                    setSelectAudioInfo(recordAudioInfo);
                }
                hidFunsFragment();
                break;
            case R.id.ivRecall:
                // Recall takes the pending take off the timeline and rewinds both the strip and
                // the timeline to where it began. The UI returns to record mode even when there
                // was no take.
                if (recordAudioInfo != null) {
                    TimelineUtil2.removeRecordAudio(mTimeline, recordAudioInfo);
                    recordAudioInfo = null;
                    rtvRecord.seekTo(startRecordTime);
                    seekTimeline(startRecordTime, 0);
                    rtvRecord.clearTrack();
                }
                recodeOverUiChange(false);
                break;
            case R.id.rlRecord:
                // While recording, stopEngine ends playback. onPlayStop then disables recording,
                // because isStartToStop is false.
                if (rlRecord.isSelected()) {
                    stopEngine();
                } else {
                    startDub();
                }
                break;
        }
    }

    @Override
    public void onPlayStart() {
        // The strip must not seek the timeline while playback drives it. onPlayStop turns seeking
        // back on.
        rtvRecord.setIsSeekTimeline(false);
    }

    @Override
    public void onPlayStop() {
        if (isStartToStop) {
            isStartToStop = false;
            // The 200 ms delay lets the stop settle before startDub runs again. startDub now sees
            // playback stopped and takes the recording path.
            HanderUtils.postDelayed(new Runnable(){
                @Override
                public void run() {
                    startDub();
                }
            }, 200L);

        } else {
            stopDub();
        }
        rtvRecord.setIsSeekTimeline(true);
    }

    @Override
    public void onRecordEnd() {
        // The strip stays locked until onRecordStart enables it again.
        rtvRecord.setTouchEnabled(false);
        // The take is only finished if a recording was actually running.
        if (rlRecord.isSelected()) {
            AudioManager amanager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (null != amanager) {
                amanager.setStreamVolume(AudioManager.STREAM_MUSIC, sysVolume, 0);
            }

            recodeOverUiChange(true);
            if (null != recordAudioInfo) {
                // The playhead where recording stopped closes the take. Example: in-point
                // 2,000,000 and playhead 5,000,000 give out-point 5,000,000, trim-out 3,000,000
                // and duration 3,000,000.
                long currentTimeline = getTimelineCurrentPosition();
                recordAudioInfo.setOutPoint(currentTimeline);
                recordAudioInfo.setTrimOut(currentTimeline - recordAudioInfo.getInPoint());
                recordAudioInfo.setDuration(currentTimeline - recordAudioInfo.getInPoint());
                TimelineUtil2.addRecordAudio(mTimeline, recordAudioInfo);
            }
        }
        // The state goes back to idle whether or not a take was finished.
        rlRecord.setSelected(false);
        mIvDubStart.setText(R.string.clip_recorder);
    }

    @Override
    public void onRecordStart(Long id, String path) {
        // The playhead at the moment recording starts becomes the take's in-point.
        startRecordTime = getTimelineCurrentPosition();

        AudioManager amanager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (null != amanager) {
            sysVolume = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The music stream is muted for the whole recording, without showing any volume UI
            // (flag 0). The earlier volume is kept in sysVolume.
            amanager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
        // A take that was never confirmed or recalled is replaced by the new one, so it is removed
        // from the timeline first.
        if (recordAudioInfo != null) {
            TimelineUtil2.removeRecordAudio(mTimeline, recordAudioInfo);
        }
        recordAudioInfo = new RecordAudioInfo();
        recordAudioInfo.clear();
        recordAudioInfo.setId(id);
        recordAudioInfo.setPath(path);
        recordAudioInfo.setInPoint(startRecordTime);

        rlRecord.setSelected(true);
        mIvDubStart.setText("00:00:00");
        rtvRecord.showSelection(startRecordTime);
        rtvRecord.setTouchEnabled(true);
        isStartToStop = false;

        // Playback runs from the in-point to the end of the timeline while the audio is recorded.
        startPlay(startRecordTime, getDuration());
    }

    @Override
    public void videoTimeInfoChange(VideoTimeInfo timeInfo) {
        // While recording, the label shows the elapsed time. Example: playhead 7,500,000 with
        // start 5,000,000 formats 2,500,000 µs, and the selection grows to the playhead.
        if (rlRecord.isSelected()) {
            mIvDubStart.setText(TimeUtils.formatMicros(timeInfo.currentTime - startRecordTime));
            rtvRecord.updateSelection(startRecordTime, timeInfo.currentTime);
        }
        rtvRecord.seekTo(timeInfo.currentTime);
    }
}
