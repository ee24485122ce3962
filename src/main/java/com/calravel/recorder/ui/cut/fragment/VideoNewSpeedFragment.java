/*
 * Edits the playback speed of one clip, chosen by the "selectPosition" argument (default 0).
 * initData remembers the clip's original speed and its start and end on the timeline. Each
 * seek-bar change applies the speed at once and refreshes that range. toPlay and
 * videoTimeInfoChange keep playback looping inside the clip. Back restores the original speed; OK
 * keeps the new one and, if tv_speed_all is selected, copies it to every other clip.
 */
package com.calravel.recorder.ui.cut.fragment;

import android.view.View;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.BindNewFragmentTag;
import com.calravel.recorder.ui.cut.VideoTimeInfo;
import com.calravel.recorder.ui.cut.fragment.base.BaseVideoFragment2;
import com.calravel.recorder.ui.cut.widget.VideoSpeedSeekView;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

@BindNewFragmentTag(3)
@BindLayout(R.layout.fragment_funs_speed)
public class VideoNewSpeedFragment extends BaseVideoFragment2 {

    private VideoSpeedSeekView vssv_speed_seek;
    private TextView tv_speed_all;
    private ClipInfo clipInfo;
    private int selectPosition = 0;    // 记录当前选择的视频
    /**
     * The speed restored when the user backs out.
     */
    private float oldSpeed;
    /**
     * The clip's [start, end] on the timeline, in microseconds. It is refreshed after each speed
     * change, because speed changes the clip's length.
     */
    private long[] startEndTime;

    @Override
    public boolean canOnBackPressed() {
        try {
            // The clip is looked up again if it is not loaded yet, so that the original speed can
            // be restored.
            if (clipInfo == null) {
                clipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
            }
            if (clipInfo != null) {
                clipInfo.setSpeed(oldSpeed);
            }
        } catch (Exception e) {

        }
        return super.canOnBackPressed();
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.ivFilterTableBack);
        setOnClickListener(R.id.ivFilterTableOk);
        setOnClickListener(tv_speed_all);

        vssv_speed_seek.setOnSpeedSeekChangeListener(new VideoSpeedSeekView.OnSpeedSeekChangeListener() {
            @Override
            public void onSpeedChanged(float value) {
                clipInfo.setSpeed(value);
                // Speed changes the clip's span, so the range is recomputed. The timeline is then
                // re-seeked at the same position so the change shows there.
                startEndTime = TimelineUtil2.refreshClipIndices(mTimeline, clipInfo);
                seekTimeline(getTimelineCurrentPosition(), 0);
            }
        });
    }

    @Override
    protected void initData() {
        selectPosition = 0;
        if (null != getArguments()) {
            selectPosition = getArguments().getInt("selectPosition", 0);
        }
        tv_speed_all.setSelected(false);
        clipInfo = TimelineData.instance().getClipInfoData().get(selectPosition);
        startEndTime = TimelineUtil2.getClipIndices(mTimeline, clipInfo);
        oldSpeed = clipInfo.getSpeed();
        // A negative stored speed is treated as normal speed 1 and written back to the clip.
        if (oldSpeed < 0) oldSpeed = 1f;
        clipInfo.setSpeed(oldSpeed);
        vssv_speed_seek.setSpeed(clipInfo.getSpeed());
    }

    @Override
    protected void initView() {
        vssv_speed_seek = (VideoSpeedSeekView) findViewById(R.id.vssv_speed_seek);
        tv_speed_all = (TextView) findViewById(R.id.tv_speed_all);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFilterTableBack:
                canOnBackPressed();
                break;
            case R.id.ivFilterTableOk:
                stopEngine();
                // With "apply to all" selected, every other clip in TimelineData gets this clip's
                // speed.
                if (tv_speed_all.isSelected()) {
                    for (ClipInfo clip : TimelineData.instance().getClipInfoData()) {
                        if (clip != clipInfo) {
                            clip.setSpeed(clipInfo.getSpeed());
                        }
                    }
                }
                hidFunsFragment();
                break;
            case R.id.tv_speed_all:
                // Toggles "apply to all". The selection is only read when OK is pressed.
                v.setSelected(!v.isSelected());
                break;
            default:

        }
    }

    @Override
    public boolean toPlay() {
        if (isPlay()) {
            stopEngine();
        } else {
            long currentTime = TimelineUtil2.getCurrentPosition(mTimeline);
            // Play resumes from the playhead only if it lies in [start, end − 40,000); otherwise
            // it starts from the clip's start. Example: start 0, end 3,000,000, playhead 2,980,000
            // is not below 2,960,000, so play starts at 0.
            if (currentTime < (startEndTime[1] - 40000) && currentTime >= startEndTime[0]) {
                startPlay(currentTime, startEndTime[1]);
            } else {
                startPlay(startEndTime[0], startEndTime[1]);
            }
        }
        return true;
    }

    @Override
    public void videoTimeInfoChange(VideoTimeInfo timeInfo) {
        // The same 40,000 µs margin loops playback. Near the clip's end, or before its start, play
        // restarts from the clip's start to its end.
        if (timeInfo.currentTime >= (startEndTime[1] - 40000) || timeInfo.currentTime < startEndTime[0]) {
            startPlay(startEndTime[0], startEndTime[1]);
        }
    }
}
