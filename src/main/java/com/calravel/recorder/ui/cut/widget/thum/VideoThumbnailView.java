/*
 * Shows video frame thumbnails from an NvsTimeline as the strip behind the base thumb view's
 * trimming handles. getBackView creates the non-scrolling thumbnail view. The setTimeline methods
 * then build one sequence description per clip of the overlay video track, spread the whole
 * sequence over one screen width, and store the timeline and range. When the selected interval
 * changes, onIntervalChanged rebuilds from the stored timeline through the speed-aware path.
 */
package com.calravel.recorder.ui.cut.widget.thum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.syrifen.liblibrary.utils.ResourceUtils;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.timeline.TimelineUtil2;

import java.util.ArrayList;

public class VideoThumbnailView extends BaseThumbView {

    private NvsMultiThumbnailSequenceView thumbnailView;
    /**
     * Kept so onIntervalChanged can rebuild the strip; it is assigned only after the early returns
     * in the setTimeline methods pass.
     */
    private NvsTimeline timeline;

    public VideoThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getTimeTxtSize() {
        return 10;
    }

    @Override
    protected void onIntervalChanged(long leftTime, long rightTime) {
        setTimeline(timeline, leftTime, rightTime);
    }


    @Override
    public void generateCoverViews() {
        super.generateCoverViews();
    }

    @Override
    protected View getBackView() {
        // Creates a new view on every call, and the setTimeline methods write into the last one
        // created, so this must run before them.
        thumbnailView = new NvsMultiThumbnailSequenceView(getContext());
        thumbnailView.setScrollEnabled(false);
        thumbnailView.setEnabled(false);
        return thumbnailView;
    }

    public void setTimeline(NvsTimeline timeline, long startTimes, long endTimes) {
        // -1 leaves maxDurationScale unchanged.
        setTimelineWithSpeed(timeline, startTimes, endTimes, -1);
    }

    public void setTimelineWithTrim(NvsTimeline timeline,
                                    long startTimes, long endTimes,
                                    long trimInTimes, long trimOutTimes,
                                    long maxDuration) {

        NvsVideoTrack videoTrack = TimelineUtil2.getOverlayVideoTrack(timeline);
        // With no overlay track nothing changes, including the stored timeline and range.
        if (videoTrack == null) {
            return;
        }

        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> descArray = new ArrayList<>();
        int clipCount = videoTrack.getClipCount();
        NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();

        long totalDuration = 0;
        // A single clip shows the caller's trim window. Its in and out points are multiplied by
        // the clip speed, while totalDuration gets its own trim length, not divided by speed.
        if (clipCount == 1) {
            NvsClip nvsVideoClip = videoTrack.getClipByIndex(0);
            if (nvsVideoClip == null) {
                return;
            }
            desc.mediaFilePath = nvsVideoClip.getFilePath();
            desc.trimIn = trimInTimes;
            desc.trimOut = trimOutTimes;
            desc.inPoint = (long) (nvsVideoClip.getInPoint() * nvsVideoClip.getSpeed());
            desc.outPoint = (long) (nvsVideoClip.getOutPoint() * nvsVideoClip.getSpeed());
            desc.stillImageHint = false;

            descArray.add(desc);

            totalDuration += nvsVideoClip.getTrimOut() - nvsVideoClip.getTrimIn();
        } else {
            // Several clips are laid end to end from 0, each spanning its own trim length. The
            // caller's trimInTimes and trimOutTimes are not used here, and null clips are skipped
            // without leaving a gap.
            for (int i = 0; i < clipCount; i++) {
                NvsClip videoClip = videoTrack.getClipByIndex(i);
                if (videoClip != null) {
                    // A fresh description on each pass, because the list keeps references and
                    // reusing one object would make every entry the same.
                    desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
                    desc.mediaFilePath = videoClip.getFilePath();
                    desc.trimIn = videoClip.getTrimIn();
                    desc.trimOut = videoClip.getTrimOut();
                    desc.inPoint = totalDuration;
                    desc.outPoint = totalDuration + videoClip.getTrimOut() - videoClip.getTrimIn();
                    desc.stillImageHint = false;

                    descArray.add(desc);

                    totalDuration += videoClip.getTrimOut() - videoClip.getTrimIn();
                }
            }
        }

        thumbnailView.setThumbnailImageFillMode(1);
        thumbnailView.setThumbnailSequenceDescArray(descArray);
        // Spreads the whole sequence over one screen width. For example, 1080 px over 10,000,000
        // gives 0.000108. A totalDuration of 0 makes this ratio infinite.
        double pixelPerMicrosecond = (double) ResourceUtils.getScreenWidth() / totalDuration;
        thumbnailView.setPixelPerMicrosecond(pixelPerMicrosecond);
        thumbnailView.setScrollEnabled(false);

        this.timeline = timeline;
        this.setVideoInfo(startTimes, endTimes);
        // A negative maxDuration keeps the current maxDurationScale.
        if (maxDuration >= 0) {
            this.maxDurationScale = maxDuration;
        }
        updateMinDistance();
    }

    public void setTimelineWithSpeed(NvsTimeline timeline, long startTimes, long endTimes, long maxDuration) {
        NvsVideoTrack videoTrack = TimelineUtil2.getOverlayVideoTrack(timeline);
        if (videoTrack == null) {
            return;
        }

        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> descArray = new ArrayList<>();
        int clipCount = videoTrack.getClipCount();
        NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();

        long totalDuration = 0;
        if (clipCount == 1) {
            NvsClip nvsVideoClip = videoTrack.getClipByIndex(0);
            if (nvsVideoClip == null) {
                return;
            }
            desc.mediaFilePath = nvsVideoClip.getFilePath();
            desc.trimIn = nvsVideoClip.getTrimIn();
            desc.trimOut = nvsVideoClip.getTrimOut();
            desc.inPoint = nvsVideoClip.getInPoint();
            desc.outPoint = nvsVideoClip.getOutPoint();
            desc.stillImageHint = false;

            descArray.add(desc);

            // Divides by speed to get the played length, so a 4,000,000 trim at speed 2 adds
            // 2,000,000. The compound assignment truncates the double back to long.
            totalDuration += (nvsVideoClip.getTrimOut() - nvsVideoClip.getTrimIn()) / nvsVideoClip.getSpeed();
        } else {
            for (int i = 0; i < clipCount; i++) {
                NvsClip videoClip = videoTrack.getClipByIndex(i);
                if (videoClip != null) {
                    desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
                    desc.mediaFilePath = videoClip.getFilePath();
                    desc.trimIn = videoClip.getTrimIn();
                    desc.trimOut = videoClip.getTrimOut();
                    desc.inPoint = totalDuration;
                    // Each clip starts where the previous clip's sped-up length ended. With clips
                    // of 4,000,000 at speed 2 and 3,000,000 at speed 1, the second spans 2,000,000
                    // to 5,000,000.
                    desc.outPoint = totalDuration + (long) ((videoClip.getTrimOut() - videoClip.getTrimIn()) / videoClip.getSpeed());
                    desc.stillImageHint = false;

                    descArray.add(desc);

                    totalDuration += (videoClip.getTrimOut() - videoClip.getTrimIn()) / videoClip.getSpeed();
                }
            }
        }

        thumbnailView.setThumbnailImageFillMode(1);
        thumbnailView.setThumbnailSequenceDescArray(descArray);
        double pixelPerMicrosecond = (double) ResourceUtils.getScreenWidth() / totalDuration;
        thumbnailView.setPixelPerMicrosecond(pixelPerMicrosecond);
        thumbnailView.setScrollEnabled(false);

        this.timeline = timeline;
        this.setVideoInfo(startTimes, endTimes);

        if (maxDuration >= 0) {
            this.maxDurationScale = maxDuration;
        }
        updateMinDistance();
    }

}
