/*
 * Fine-trim screen for a single clip. initData clones the selected clip from TimelineData,
 * rebuilds this fragment's timeline from the clone alone and selects the whole duration in
 * cut_fine. The user scrubs, plays, and sets the out and in points from the playhead, with at
 * least 40000 timeline units kept between them. Confirming maps the selection back to source trim
 * points through speed and the clone's original trimIn, then copies the clone into the stored
 * clip. Back writes nothing, so until confirm only the clone holds any edits.
 */
package com.calravel.recorder.ui.cut.fragment;

import android.os.Bundle;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.BindNewFragmentTag;
import com.calravel.recorder.ui.cut.VideoTimeInfo;
import com.calravel.recorder.ui.cut.fragment.base.BaseVideoFragment2;
import com.calravel.recorder.ui.cut.widget.CutFineView;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

@BindNewFragmentTag(2)
@BindLayout(R.layout.fragment_funs_cut)
public class VideoNewCutFragment extends BaseVideoFragment2 {
    private CutFineView cut_fine;
    /**
     * The clone's trimIn, clamped at 0; it is the offset added back when timeline positions are
     * turned into source trim points.
     */
    private long        leftInfo;
    private ClipInfo    cloneClip;
    private int selectPosition = 0;

    @Override
    protected void initView() {
        cut_fine = findViewById(R.id.cut_fine);


    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.ivFilterTableBack);
        setOnClickListener(R.id.ivFilterTableOk);
        setOnClickListener(R.id.tv_setright);
        setOnClickListener(R.id.tv_setleft);
        cut_fine.setOnScrollListener(new CutFineView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(long curPlay) {
                seekTimeline(curPlay, 0);
            }
        });
    }

    @Override
    protected void initData() {
        selectPosition = 0;
        if (getArguments() != null) {
            final Bundle arguments = getArguments();
            // selectPosition must index an existing clip, or the get call below fails.
            selectPosition = arguments.getInt("selectPosition", 0);
            // Clearing means a later initData with no new arguments falls back to position 0.
            arguments.clear();
        }
        cloneClip = TimelineData.instance().getClipInfoData().get(selectPosition).clone();
        //处理需要剪辑片段为 焦点
        leftInfo = cloneClip.getTrimIn();
        if (leftInfo < 0) {
            leftInfo = 0;
        }
        TimelineUtil2.rebuildTimeline(mTimeline, cloneClip);
        cut_fine.setTimeline(mTimeline);
        // Starts with the whole rebuilt timeline selected, which is the clip's current trimmed
        // range.
        cut_fine.setInOutPoint(0, mTimeline.getDuration(), true);
        seekTimeline(0, 0);
    }


    @Override
    public void videoTimeInfoChange(VideoTimeInfo videoTimeInfo) {
        // Keeps cut_fine's play marker in step with playback progress.
        cut_fine.setPlayPosition(videoTimeInfo.currentTime, mTimeline.getDuration());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFilterTableBack:
                canOnBackPressed();
                break;
            case R.id.ivFilterTableOk:
                final ClipInfo clipInfoData = TimelineData.instance().getClipInfoData().get(selectPosition);
                if (clipInfoData != null) {
                    float speed = cloneClip.getSpeed();
                    // A non-positive speed is treated as 1, so the positions are used unscaled.
                    if (speed <= 0) {
                        speed = 1;
                    }
                    final long[] inpointOutpoint = cut_fine.getInpointOutpoint();
                    final long leftSpeed = (long) (inpointOutpoint[0] * speed);
                    final long rightSpeed = (long) (inpointOutpoint[1] * speed);
                    // Example: trimIn 2,000,000, speed 2 and a selection of 1,000,000–3,000,000
                    // give trimIn 4,000,000 and trimOut 8,000,000.
                    cloneClip.changeTrimIn(leftSpeed + leftInfo);
                    cloneClip.changeTrimOut(rightSpeed + leftInfo);
                    clipInfoData.cloneFrom(cloneClip);
                }
                hidFunsFragment();
                break;
            case R.id.tv_setright:
                final long timelineCurrentPosition = getTimelineCurrentPosition();
                if (timelineCurrentPosition <= cut_fine.getInPoint()) {
                    ToastUtils.showShort("裁剪结束位置不能小于起始位置");
                    return;
                }
                stopEngine();
                // Example: in-point 0 and playhead 30,000 leave a gap of 30,000 ≤ 40000, so the
                // out-point becomes 40,000.
                if (timelineCurrentPosition - cut_fine.getInPoint() <= 40000L) {
                    cut_fine.setInOutPoint(cut_fine.getInPoint(), cut_fine.getInPoint() + 40000L, false);
                    return;
                }
                cut_fine.setInOutPoint(cut_fine.getInPoint(), timelineCurrentPosition, false);
                break;
            case R.id.tv_setleft:
                final long timelineCurrentPosition2 = getTimelineCurrentPosition();
                if (timelineCurrentPosition2 >= cut_fine.getOutPoint()) {
                    ToastUtils.showShort("裁剪起始位置不能大于结束位置");
                    return;
                }
                stopEngine();
                // Example: out-point 1,000,000 and playhead 980,000 give a gap of 20,000, so the
                // in-point becomes 960,000.
                if (cut_fine.getOutPoint() - timelineCurrentPosition2 <= 40000L) {
                    cut_fine.setInOutPoint(cut_fine.getOutPoint() - 40000L, cut_fine.getOutPoint(), false);
                    return;
                }
                cut_fine.setInOutPoint(timelineCurrentPosition2, cut_fine.getOutPoint(), false);
                break;
        }
    }

    @Override
    public boolean toPlay() {
        if (isPlay()) {
            stopEngine();
        } else {
            final long timelineCurrentPosition = getTimelineCurrentPosition();
            final long[] inpointOutpoint = cut_fine.getInpointOutpoint();
            //如果时间不对播放裁剪片段
            if ((timelineCurrentPosition + 100000L < inpointOutpoint[1])
                    && timelineCurrentPosition >= inpointOutpoint[0]) {
                startPlay(timelineCurrentPosition, inpointOutpoint[1]);
            } else {
                startPlay(inpointOutpoint[0], inpointOutpoint[1]);
            }
        }
        return true;
    }

    /**
     * cut_fine's seek mode is turned off when playback starts and back on in onPlayStop.
     */
    @Override
    public void onPlayStart() {
        cut_fine.setIsSeekTimeline(false);

    }

    @Override
    public void onPlayStop() {
        cut_fine.setIsSeekTimeline(true);
    }

}
