/*
 * Hosts a thumbnail sequence view and keeps a list of time-span views placed inside that view's
 * first child, so they scroll with the thumbnails. setTimeline supplies the scale and duration
 * that spans read through package fields when they are laid out and dragged. It must therefore be
 * called before addTimeSpan; while duration is still 0, every add returns null. Selection is held
 * by the span views themselves.
 */
package com.nv.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.NvsMultiThumbnailSequenceView2;
import com.nv.sdk.timeline.TimelineUtil2;

import java.util.ArrayList;

/**
 * The timeline strip with its time spans: the main track's clips as a scrolling thumbnail
 * sequence, and the spans laid over it, scrolling with it.
 */
public class NvsTimelineEditor extends FrameLayout {

    private final NvsMultiThumbnailSequenceView2 sequenceView;
    private final ArrayList<NvsTimelineTimeSpan> spans = new ArrayList<>();
    /**
     * Package-visible scale and length, read directly by each span while it is dragged.
     */
    double pixelPerMicrosecond;
    long duration;
    private String timeSpanType;

    public NvsTimelineEditor(Context context) {
        this(context, null);
    }

    public NvsTimelineEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        sequenceView = new NvsMultiThumbnailSequenceView2(context);
        addView(sequenceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the main track of the timeline at pixelPerMicrosecond; the spans follow the scale. */
    public void setTimeline(NvsTimeline timeline, double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
        duration = timeline.getDuration();
        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> descs = new ArrayList<>();
        // One thumbnail description is built per clip of the track returned by
        // TimelineUtil2.getOverlayVideoTrack. A null track leaves the sequence empty.
        NvsVideoTrack track = TimelineUtil2.getOverlayVideoTrack(timeline);
        for (int i = 0; track != null && i < track.getClipCount(); i++) {
            NvsVideoClip clip = track.getClipByIndex(i);
            NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
            desc.mediaFilePath = clip.getFilePath();
            desc.trimIn = clip.getTrimIn();
            desc.trimOut = clip.getTrimOut();
            desc.inPoint = clip.getInPoint();
            desc.outPoint = clip.getOutPoint();
            descs.add(desc);
        }
        sequenceView.setThumbnailSequenceDescArray(descs);
        sequenceView.setPixelPerMicrosecond(pixelPerMicrosecond);
        // Existing spans are laid out again at the new scale so they stay aligned after a zoom.
        for (NvsTimelineTimeSpan span : spans) {
            span.layoutSpan(pixelPerMicrosecond);
        }
    }

    public NvsMultiThumbnailSequenceView2 getMultiThumbnailSequenceView() {
        return sequenceView;
    }

    /** Width in pixels of the whole sequence. */
    public int getSequenceWidth() {
        return sequenceView.getSequenceWidth();
    }

    public void setTimeSpanType(String timeSpanType) {
        this.timeSpanType = timeSpanType;
    }

    /** A span over [inPoint, outPoint); null if that is not a range of the timeline. */
    public NvsTimelineTimeSpan addTimeSpan(long inPoint, long outPoint) {
        // For example, with duration 10,000,000 the ranges (2,000,000, 2,000,000) and (9,000,000,
        // 11,000,000) are both refused.
        if (inPoint < 0 || outPoint <= inPoint || outPoint > duration) {
            return null;
        }
        NvsTimelineTimeSpan span = new NvsTimelineTimeSpan(getContext());
        span.editor = this;
        span.inPoint = inPoint;
        span.outPoint = outPoint;
        // The span gets its editor and points before layout, because layoutSpan and later drags
        // read them.
        span.layoutSpan(pixelPerMicrosecond);
        ((ViewGroup) sequenceView.getChildAt(0)).addView(span);
        spans.add(span);
        return span;
    }

    public void removeTimeSpan(NvsTimelineTimeSpan span) {
        // The view is removed only when the span was in this editor's list, so a span from
        // elsewhere is ignored.
        if (spans.remove(span)) {
            ((ViewGroup) sequenceView.getChildAt(0)).removeView(span);
        }
    }

    public void removeAllTimeSpans() {
        for (NvsTimelineTimeSpan span : spans) {
            ((ViewGroup) sequenceView.getChildAt(0)).removeView(span);
        }
        // Clearing after the loop avoids changing the list while it is being iterated.
        spans.clear();
    }

    public void selectTimeSpan(NvsTimelineTimeSpan span) {
        // Unselecting first keeps at most one span selected when selection goes through this
        // method.
        unselectAllTimeSpans();
        span.setSelected(true);
    }

    public void unselectAllTimeSpans() {
        for (NvsTimelineTimeSpan span : spans) {
            span.setSelected(false);
        }
    }

    public void clearSelection() {
        unselectAllTimeSpans();
    }

    /**
     * Package-visible so that a span's long press can report whether any span is selected.
     */
    boolean hasSelection() {
        for (NvsTimelineTimeSpan span : spans) {
            if (span.isSelected()) {
                return true;
            }
        }
        return false;
    }
}
