package com.calravel.recorder.ui.cut.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.calravel.recorder.ui.cut.widget.rec.SqView;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.meicam.sdk.NvsTimeline;

/**
 * Fine-trim strip for a timeline: its thumbnails scroll under a fixed centre line, the selected
 * [in, out] range is framed and the rest dimmed. Dragging the strip reports the time under the
 * centre line while seeking is on; the range is set by the host.
 */
public class CutFineView extends SqView {

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Paint linePaint = new Paint();
    private final int frameWidth = ResourceUtils.dp2px(2.0F);
    private OnScrollChangeListener scrollChangeListener;
    private boolean seekTimeline = true;
    private long inPoint;
    private long outPoint;

    public CutFineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        dimPaint.setColor(Color.argb(160, 0, 0, 0));
        framePaint.setColor(Color.YELLOW);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(frameWidth);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(frameWidth);
        setHorizontalScrollListener(new HorizontalScrollListener() {
            @Override
            public void onScrolled(int scrollX, long playPositionTimestampUs, boolean fromUser) {
                if (fromUser && seekTimeline && scrollChangeListener != null) {
                    scrollChangeListener.onScrollChange(playPositionTimestampUs);
                }
            }

            @Override
            public void onScrolling() {
            }

            @Override
            public void onScrollStopped() {
            }
        });
    }

    @Override
    protected void onSizeChanged(final int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half a view of blank space on each side lets both ends reach the centre line. Set after
        // this layout pass: a size change asked for during layout is not laid out.
        post(new Runnable() {
            @Override
            public void run() {
                setStartPadding(w / 2);
                setEndPadding(w / 2);
            }
        });
    }

    public void setOnScrollListener(OnScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    public void setTimeline(NvsTimeline timeline) {
        setThumbnailSequence(timeline.getDuration(), buildDescs(timeline));
        invalidate();
    }

    /**
     * init is true on a first setup or after the timeline changed: the strip then moves to the in
     * point. With false only the range changes.
     */
    public void setInOutPoint(long inPoint, long outPoint, boolean init) {
        this.inPoint = inPoint;
        this.outPoint = outPoint;
        if (init) {
            seekTo(inPoint);
        }
        invalidate();
    }

    public long[] getInpointOutpoint() {
        return new long[]{inPoint, outPoint};
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    /**
     * Follows playback; the strip moves without reporting a scroll.
     */
    public void setPlayPosition(long position, long duration) {
        if (!isScrolling()) {
            seekTo(Math.min(position, duration));
        }
    }

    /**
     * False while playing: scrolls are then not reported.
     */
    public void setIsSeekTimeline(boolean seekTimeline) {
        this.seekTimeline = seekTimeline;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Content coordinates: time t is at startPadding + t * pixelPerMicrosecond.
        int start = getStartPadding();
        float left = (float) (start + inPoint * getPixelPerMicrosecond());
        float right = (float) (start + outPoint * getPixelPerMicrosecond());
        float end = start + getSequenceWidth();
        int height = getHeight();
        if (left > start) {
            canvas.drawRect(start, 0, left, height, dimPaint);
        }
        if (right < end) {
            canvas.drawRect(right, 0, end, height, dimPaint);
        }
        float half = frameWidth / 2f;
        canvas.drawRect(left + half, half, right - half, height - half, framePaint);
        float centre = getScrollX() + getWidth() / 2f;
        canvas.drawLine(centre, 0, centre, height, linePaint);
    }

    public interface OnScrollChangeListener {
        void onScrollChange(long timeUs);
    }
}
