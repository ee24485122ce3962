/*
 * Builds a recording timeline strip. A thumbnail sequence view fills the width, and over it sits a
 * horizontally scrolled container that mirrors the sequence's scroll and holds a track area for a
 * selection block, plus a fixed white line at the center. loadTimeline must run first, since it
 * creates the container and track area that clearTrack, showSelection and updateSelection use.
 * showSelection then adds a zero-width BgView, which updateSelection sizes from start and end
 * times. Scroll positions reach the external listener only while touch is disabled and seeking has
 * been armed.
 */
package com.calravel.recorder.ui.cut.widget.rec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calravel.recorder.ui.cut.widget.main.MainThumWhiteView;
import com.syrifen.liblibrary.helper.ViewHelper;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.timeline.TimelineUtil2;

import java.util.ArrayList;

/**
 * 功能：录制专用 时间线
 */
public class RecordThumView extends RelativeLayout {
    //缩略图条高度
    private int thumbHeight = ResourceUtils.dp2px(50.0F);

    /**
     * Receives play positions from onScrolled, gated by touchEnabled and seekEnabled.
     */
    private HorizontalScrollListener scrollListener;
    //temlineview
    private SqView sequenceView;
    //控制层
    private LinearLayout scrollContainer;
    //用于发声片段的容器
    private RelativeLayout trackContainer;
    //控制触摸事件是否可触摸
    private boolean touchEnabled;

    /**
     * Set true by any touch-down on the sequence view or by setIsSeekTimeline; only
     * setIsSeekTimeline(false) sets it back to false.
     */
    private boolean seekEnabled = false;

    private BgView selectionView;

    /**
     * Needs loadTimeline to have run, since trackContainer is created there.
     */
    public void clearTrack() {
        trackContainer.removeAllViews();
    }

    public RecordThumView(Context context) {
        this(context, null);
    }

    public RecordThumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordThumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {

        sequenceView = new SqView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, thumbHeight);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(sequenceView, params);

        sequenceView.setHorizontalScrollListener(new SqView.HorizontalScrollListener() {
            @Override
            public void onScrolled(int scrollX, long playPositionTimestamp, boolean fromUser) {
                // Mirrors every scroll into the overlay so the selection block moves with the
                // thumbnails, even when the listener is not called.
                scrollContainer.scrollTo(scrollX, 0);
                if (touchEnabled) {
                    return;
                }

                if (!seekEnabled) {
                    return;
                }

                if (scrollListener != null) {
                    scrollListener.onScrolled(playPositionTimestamp);
                }
            }

            @Override
            public void onScrolling() {
            }

            @Override
            public void onScrollStopped() {
            }
        });

        //禁止拖动整体时间线
        sequenceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    seekEnabled = true;
                }
                // Returning true consumes the event so the sequence view does not scroll under the
                // finger; the touch-down above still arms seeking.
                return touchEnabled;
            }
        });

    }

    public void setHorizontalScrollListener(HorizontalScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void seekTo(long positionTimestamp) {
        sequenceView.seekTo(positionTimestamp);
    }

    public void loadTimeline(NvsTimeline timeline) {

        // A null timeline or a missing track returns early and leaves any earlier views in place.
        if (timeline == null) return;

        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> descs
                = new ArrayList<>();


        NvsVideoTrack videoTrack = TimelineUtil2.getOverlayVideoTrack(timeline);

        if (videoTrack == null) return;

        // One descriptor per non-null clip, copying its file, trim range and timeline in and out
        // points.
        for (int i = 0; i < videoTrack.getClipCount(); i++) {

            NvsClip clip = videoTrack.getClipByIndex(i);

            if (clip == null) continue;

            NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc = new
                    NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();

            desc.mediaFilePath = clip.getFilePath();
            desc.trimIn = clip.getTrimIn();
            desc.trimOut = clip.getTrimOut();
            desc.inPoint = clip.getInPoint();
            desc.outPoint = clip.getOutPoint();
            desc.stillImageHint = false;

            descs.add(desc);
        }


        long duration = timeline.getDuration();
        // Half-screen padding on each end lets the very start and end of the timeline scroll under
        // the centered white line.
        sequenceView.setStartPadding(ResourceUtils.getScreenWidth() / 2);
        sequenceView.setEndPadding(ResourceUtils.getScreenWidth() / 2);
        sequenceView.setThumbnailSequence(duration, descs);

        // Reloading reuses the container: its children are removed and it is detached, then
        // re-added below so only one copy is attached.
        if (scrollContainer != null) {
            scrollContainer.removeAllViews();
            ViewHelper.removeFromParent(scrollContainer);
        } else {
            scrollContainer = new LinearLayout(getContext());
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, thumbHeight);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(scrollContainer, params);
        // Aligns the new overlay with the sequence's current scroll before any onScrolled arrives.
        scrollContainer.scrollTo(sequenceView.getScrollX(), sequenceView.getScrollY());

        trackContainer = new RelativeLayout(getContext());

        // Start padding, track area and end padding take the sequence view's own widths, so a
        // point in the track sits at the same scroll offset as the matching thumbnail.
        LinearLayout.LayoutParams trackParams = new LinearLayout.LayoutParams(sequenceView.getSequenceWidth(), ViewGroup.LayoutParams.MATCH_PARENT);

        View startPadding = new View(getContext());

        LinearLayout.LayoutParams startPaddingParams = new LinearLayout.LayoutParams(sequenceView.getStartPadding(), ViewGroup.LayoutParams.MATCH_PARENT);

        View endPadding = new View(getContext());

        LinearLayout.LayoutParams endPaddingParams = new LinearLayout.LayoutParams(sequenceView.getEndPadding(), ViewGroup.LayoutParams.MATCH_PARENT);

        scrollContainer.addView(startPadding,startPaddingParams);
        scrollContainer.addView(trackContainer,trackParams);
        scrollContainer.addView(endPadding, endPaddingParams);

        // Added last, so it draws above both the thumbnails and the overlay.
        MainThumWhiteView whiteView = new MainThumWhiteView(getContext());
        LayoutParams wParam = new LayoutParams(ResourceUtils.dp2px(2.0F),
                thumbHeight + ResourceUtils.dp2px(10.0F));
        wParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(whiteView, wParam);

    }

    public boolean isScrolling() {
        return sequenceView.isScrolling();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void showSelection(long startPointMs) {

        // startPointMs is multiplied by the sequence's pixels-per-microsecond scale to get the
        // offset inside the track area.
        int left = (int) (startPointMs * sequenceView.getPixelPerMicrosecond());

        LayoutParams params = new LayoutParams(0, thumbHeight);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(left, 0, 0, 0);

        // A new block replaces any previous one; it starts with zero width, so it is invisible
        // until updateSelection runs.
        selectionView = new BgView(getContext());

        trackContainer.removeAllViews();
        trackContainer.addView(selectionView, params);

    }

    /**
     * Does nothing before showSelection. Example: at 0.0001 px per unit, start 2,000,000 and end
     * 5,000,000 give a left margin of 200 and a width of 300.
     */
    public void updateSelection(long startPointMs, long endPointMs) {
        if (selectionView == null) return;

        LayoutParams params = (LayoutParams)
                selectionView.getLayoutParams();
        if (params != null) {

            int left = (int) (startPointMs * sequenceView.getPixelPerMicrosecond());

            int width = (int) ((endPointMs - startPointMs) * sequenceView.getPixelPerMicrosecond());

            params.setMargins(left, 0, 0, 0);
            params.width = width;

            // The track area's layout pass applies the new margin and width.
            trackContainer.requestLayout();

        }

    }

    public interface HorizontalScrollListener {

        void onScrolled(long playPositionTimestamp);

    }

    /**
     * Lets callers arm or disarm the forwarding of scroll positions without a touch.
     */
    public void setIsSeekTimeline(boolean b) {
        seekEnabled = b;
    }
}
