/*
 * A view whose width and left margin represent an [inPoint, outPoint) range at the owning editor's
 * scale. Every touch first goes to a gesture detector for tap and long-press reports. Dragging
 * works only while the span is selected and attached to an editor. A press picks the left handle,
 * the right handle or the body. Each move recomputes the points from the distance since the press,
 * and the release does the same with the commit flag set.
 */
package com.nv.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One time span on the timeline editor's strip (e.g. a caption's [in, out)). A tap reports a
 * selection change, a long press a long selection; once selected, its left and right handles move
 * the in and out points and its middle moves both, reported while dragging and committed on
 * release.
 */
public class NvsTimelineTimeSpan extends View {

    private static final int HANDLE_DP = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final int handleWidth;
    /**
     * Set by the editor when the span is added. It is null until then, which disables dragging.
     */
    NvsTimelineEditor editor;
    long inPoint;
    long outPoint;
    /**
     * 0 is none, 1 the in handle, 2 the out handle and 3 the whole span; the value is chosen on
     * press.
     */
    private int dragPart;
    private float downX;
    private long downIn;
    private long downOut;
    private OnTrimInChangeListener trimInListener;
    private OnTrimOutChangeListener trimOutListener;
    private OnTrimInOutChangeListener trimInOutListener;
    private OnSelectChangeListener selectListener;
    private OnLongSelectListener longSelectListener;

    public NvsTimelineTimeSpan(Context context) {
        super(context);
        handleWidth = (int) (HANDLE_DP * context.getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (selectListener != null) {
                    // A tap does not change the span's own selection. It reports the state before
                    // the tap and leaves any change to the listener.
                    selectListener.onSelectChange(isSelected(), NvsTimelineTimeSpan.this);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longSelectListener != null) {
                    longSelectListener.onLongSelect(NvsTimelineTimeSpan.this, isSelected(), editor != null && editor.hasSelection());
                }
            }
        });
    }

    public void select() {
        setSelected(true);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    /**
     * The two setOnChangeListener overloads are chosen by the listener's interface type.
     */
    public void setOnChangeListener(OnTrimInChangeListener listener) {
        trimInListener = listener;
    }

    public void setOnChangeListener(OnTrimOutChangeListener listener) {
        trimOutListener = listener;
    }

    public void setOnTrimInOutChangeListener(OnTrimInOutChangeListener listener) {
        trimInOutListener = listener;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        selectListener = listener;
    }

    public void setOnLongSelectListener(OnLongSelectListener listener) {
        longSelectListener = listener;
    }

    /** Places the span on the strip at pixelPerMicrosecond. */
    void layoutSpan(double pixelPerMicrosecond) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) Math.max(1, Math.round((outPoint - inPoint) * pixelPerMicrosecond)), FrameLayout.LayoutParams.MATCH_PARENT);
        // Example: inPoint 1,000,000 and outPoint 3,000,000 at 0.0001 pixels per unit give a left
        // margin of 100 and a width of 200. The width never drops below 1.
        params.leftMargin = (int) Math.round(inPoint * pixelPerMicrosecond);
        setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        // ARGB colours: translucent amber when selected, faint white otherwise. The solid handles
        // are drawn only in the state where dragging works.
        paint.setColor(isSelected() ? 0x66FFC107 : 0x33FFFFFF);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        if (isSelected()) {
            paint.setColor(Color.rgb(255, 193, 7));
            canvas.drawRect(0, 0, handleWidth, getHeight(), paint);
            canvas.drawRect(getWidth() - handleWidth, 0, getWidth(), getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Unselected or detached spans still consume the touch, so the detector sees the whole
        // gesture.
        if (!isSelected() || editor == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the strip must not scroll while a selected span is dragged
                getParent().requestDisallowInterceptTouchEvent(true);
                // Raw screen x is used because the span is laid out again under the finger as it
                // moves; view-relative x would shift with it.
                downX = event.getRawX();
                downIn = inPoint;
                downOut = outPoint;
                // Example: with 32 px handles on a 200 px span, x below 32 moves the in point, x
                // above 168 moves the out point, and anything else moves the whole span.
                dragPart = event.getX() < handleWidth ? 1 : event.getX() > getWidth() - handleWidth ? 2 : 3;
                break;
            case MotionEvent.ACTION_MOVE:
                drag(event.getRawX() - downX, false);
                break;
            case MotionEvent.ACTION_UP:
                drag(event.getRawX() - downX, true);
                dragPart = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the drag without a committed report, leaving the points at their
                // last moved values.
                dragPart = 0;
                break;
        }
        return true;
    }

    /** The points stay inside the timeline, at least one frame (40 ms) apart. */
    private void drag(float dx, boolean commit) {
        // For example, a 50 px drag at 0.0001 pixels per unit is a delta of 500,000.
        long delta = (long) (dx / editor.pixelPerMicrosecond);
        long duration = editor.duration;
        if (dragPart == 1) {
            // The in point is held between 0 and 40,000 before the current out point.
            inPoint = Math.max(0, Math.min(downIn + delta, outPoint - 40000));
            if (trimInListener != null) {
                trimInListener.onTrimInChange(inPoint, commit);
            }
        } else if (dragPart == 2) {
            // The out point is held between 40,000 after the current in point and the timeline
            // duration.
            outPoint = Math.min(duration, Math.max(downOut + delta, inPoint + 40000));
            if (trimOutListener != null) {
                trimOutListener.onTrimOutChange(outPoint, commit);
            }
        } else if (dragPart == 3) {
            // The delta is clamped so the length is kept. With downIn 100,000, downOut 500,000 and
            // duration 600,000, a delta of 300,000 becomes 100,000, moving the span to
            // 200,000..600,000.
            delta = Math.max(-downIn, Math.min(delta, duration - downOut));
            inPoint = downIn + delta;
            outPoint = downOut + delta;
            if (trimInOutListener != null) {
                trimInOutListener.onTrimInOutChange(inPoint, outPoint, commit);
            }
        } else {
            // A move with no part chosen, such as one after a cancel, changes nothing and skips
            // layout.
            return;
        }
        layoutSpan(editor.pixelPerMicrosecond);
    }

    public interface OnTrimInChangeListener {
        void onTrimInChange(long inPoint, boolean isCommit);
    }

    public interface OnTrimOutChangeListener {
        void onTrimOutChange(long outPoint, boolean isCommit);
    }

    public interface OnTrimInOutChangeListener {
        void onTrimInOutChange(long inPoint, long outPoint, boolean isCommit);
    }

    public interface OnSelectChangeListener {
        void onSelectChange(boolean wasSelected, NvsTimelineTimeSpan span);
    }

    public interface OnLongSelectListener {
        void onLongSelect(NvsTimelineTimeSpan span, boolean selected, boolean hasTimeSpanSelected);
    }
}
