/*
 * Horizontal scroll view over a row made of a start padding view, a thumbnail sequence view and an
 * end padding view, each given an explicit pixel width. Scroll position and time are tied by
 * pixelPerMicrosecond: seekTo turns a time into scrollX and getTimeAtScroll does the reverse,
 * clamped to the duration set by setThumbnailSequence. Each scroll change is reported to the
 * listener and counts as the user's from a touch until stopCheck finds the position settled after
 * release. stopCheck polls every 50 ms and then reports onScrollStopped.
 */
package com.calravel.recorder.ui.cut.widget.rec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.syrifen.liblibrary.utils.ResourceUtils;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.timeline.TimelineUtil2;

import java.util.ArrayList;

/**
 * Thumbnail strip of a timeline with blank padding before and after it. Scroll 0 puts time 0 at
 * the end of the start padding, so with half a view of padding the time at the centre is
 * scrollX / pixelPerMicrosecond. Every scroll reports that time.
 */
public class SqView extends HorizontalScrollView {

    /**
     * Strip scale: one thumbnail of 50dp per second.
     */
    public static double defaultPixelPerMicrosecond() {
        // Example: if 50dp is 150 px, the scale is 0.00015 px/µs, so a 10 s timeline is 1500 px
        // wide.
        return ResourceUtils.dp2px(50.0F) / 1000000.0;
    }

    /**
     * One descriptor per clip of the timeline's main video track, in timeline order.
     */
    public static ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> buildDescs(NvsTimeline timeline) {
        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> descs = new ArrayList<>();
        // A null timeline or a missing track gives an empty list.
        NvsVideoTrack videoTrack = timeline == null ? null : TimelineUtil2.getOverlayVideoTrack(timeline);
        if (videoTrack == null) {
            return descs;
        }
        for (int i = 0; i < videoTrack.getClipCount(); i++) {
            NvsClip clip = videoTrack.getClipByIndex(i);
            // Null clips are skipped, so list indices can differ from track indices.
            if (clip == null) {
                continue;
            }
            NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
            desc.mediaFilePath = clip.getFilePath();
            desc.trimIn = clip.getTrimIn();
            desc.trimOut = clip.getTrimOut();
            desc.inPoint = clip.getInPoint();
            desc.outPoint = clip.getOutPoint();
            desc.stillImageHint = false;
            descs.add(desc);
        }
        return descs;
    }

    private final View startPaddingView;
    private final View endPaddingView;
    private final NvsMultiThumbnailSequenceView thumbnailView;
    /**
     * Only this initializer assigns it.
     */
    private double pixelPerMicrosecond = defaultPixelPerMicrosecond();
    /**
     * Zero until setThumbnailSequence, so getTimeAtScroll returns 0 until then.
     */
    private long duration;
    private HorizontalScrollListener scrollListener;
    private boolean touching;
    private boolean flinging;
    /** Time asked for by seekTo, applied again after a layout until the user scrolls. */
    private long pendingSeek = -1;

    private final Runnable stopCheck = new Runnable() {
        // The MIN_VALUE sentinel makes the first run after a release always see a change, so a
        // stop is reported no sooner than the second run, about 100 ms after release.
        private int lastScrollX = Integer.MIN_VALUE;

        @Override
        public void run() {
            // Stops polling while a finger is down; the next release posts it again.
            if (touching) {
                return;
            }
            if (getScrollX() != lastScrollX) {
                lastScrollX = getScrollX();
                postDelayed(this, 50);
                return;
            }
            // Reset so the next release starts from the sentinel.
            lastScrollX = Integer.MIN_VALUE;
            flinging = false;
            if (scrollListener != null) {
                scrollListener.onScrollStopped();
            }
        }
    };

    public SqView(Context context) {
        this(context, null);
    }

    public SqView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        LinearLayout content = new LinearLayout(context);
        startPaddingView = new View(context);
        endPaddingView = new View(context);
        thumbnailView = new NvsMultiThumbnailSequenceView(context);
        // Display only: this view does the scrolling.
        thumbnailView.setScrollEnabled(false);
        thumbnailView.setEnabled(false);
        content.addView(startPaddingView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(thumbnailView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(endPaddingView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        // The content wraps its width, so the scroll range is the sum of the three widths set in
        // pixels.
        addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHorizontalScrollListener(HorizontalScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setThumbnailSequence(long duration, ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> descs) {
        this.duration = duration;
        thumbnailView.setThumbnailImageFillMode(1);
        thumbnailView.setThumbnailSequenceDescArray(descs);
        thumbnailView.setPixelPerMicrosecond(pixelPerMicrosecond);
        // Example at 0.00015 px/µs: a duration of 10,000,000 µs gives a strip of 1500 px.
        setWidth(thumbnailView, getSequenceWidth());
    }

    public int getSequenceWidth() {
        return (int) Math.round(duration * pixelPerMicrosecond);
    }

    public double getPixelPerMicrosecond() {
        return pixelPerMicrosecond;
    }

    public void setStartPadding(int padding) {
        setWidth(startPaddingView, padding);
    }

    public void setEndPadding(int padding) {
        setWidth(endPaddingView, padding);
    }

    public int getStartPadding() {
        // This reads the width that was set, not the measured one.
        return startPaddingView.getLayoutParams().width;
    }

    public int getEndPadding() {
        return endPaddingView.getLayoutParams().width;
    }

    private static void setWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The views were added with LinearLayout params in the constructor, so params is never
        // null here; setLayoutParams makes the new width take effect in the next layout.
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * Scrolls so that the time sits at the end of the start padding (the centre for half-view
     * padding).
     */
    public void seekTo(long timeUs) {
        // Kept because scrollTo clamps to the current content width, which may still be too small;
        // onLayout applies the seek again.
        pendingSeek = timeUs;
        scrollTo((int) Math.round(timeUs * pixelPerMicrosecond), 0);
    }

    /**
     * Time at the end of the start padding for the current scroll, within [0, duration].
     */
    public long getTimeAtScroll() {
        // Example at 0.00015 px/µs: scrollX 1500 gives 10,000,000 µs, then it is clamped to [0,
        // duration].
        long time = Math.round(getScrollX() / pixelPerMicrosecond);
        return Math.max(0, Math.min(time, duration));
    }

    public boolean isScrolling() {
        return touching || flinging;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Before the first layout the strip has no width and the scroll was clamped to 0.
        if (pendingSeek >= 0) {
            // Repeated after every layout until a touch clears pendingSeek.
            scrollTo((int) Math.round(pendingSeek * pixelPerMicrosecond), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // A touch drops the pending seek so the next layout doesn't pull the strip back.
                pendingSeek = -1;
                removeCallbacks(stopCheck);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // The fling after release still counts as the user's until stopCheck sees the
                // position settle.
                flinging = true;
                postDelayed(stopCheck, 50);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            boolean fromUser = isScrolling();
            if (fromUser) {
                scrollListener.onScrolling();
            }
            // Reported on every change, after onScrolling when the change comes from the user; a
            // seekTo while idle reports fromUser false.
            scrollListener.onScrolled(l, getTimeAtScroll(), fromUser);
        }
    }

    public interface HorizontalScrollListener {
        void onScrolled(int scrollX, long playPositionTimestampUs, boolean fromUser);

        void onScrolling();

        void onScrollStopped();
    }
}
