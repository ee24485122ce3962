/*
 * Scrolls a single child on both axes inside this frame. The child is measured at its own
 * unconstrained size, and maxScrollX/maxScrollY take the scroll range from that size minus the
 * padded size of this view. The overridden scrollTo clamps positions into that range, so drags,
 * flings and relayouts stay inside it. onInterceptTouchEvent takes over a gesture once it passes
 * the touch slop or lands on a running fling. onTouchEvent then moves the content, and on release
 * it starts a fling that computeScroll advances frame by frame.
 */
package com.calravel.recorder.ui.cut.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Container that scrolls its single child both horizontally and vertically: the child is measured
 * at its own size, a drag moves it on both axes and a fling continues the move. Every change of
 * the scroll position goes through onScrollChanged.
 */
public class MainHVScrollView extends FrameLayout {

    /**
     * Runs flings; a fling still running at a new touch makes that touch a drag at once.
     */
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Obtained on the first event of a gesture and recycled by endDrag, so each gesture starts
     * with an empty history.
     */
    private VelocityTracker velocityTracker;
    /**
     * Point the next move is measured from; shared by the intercept and touch paths.
     */
    private float lastX;
    private float lastY;
    /**
     * Set by either path; once true, onInterceptTouchEvent keeps the gesture and onTouchEvent
     * moves the content.
     */
    private boolean dragging;

    public MainHVScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainHVScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // UNSPECIFIED on both axes lets the child be larger than this view in each direction; the
        // parent specs, used sizes and margins are ignored.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private int maxScrollX() {
        if (getChildCount() == 0) {
            return 0;
        }
        // Example: child 1500 px wide, view 1080 px with 20 px padding on each side, so the
        // visible width is 1040 and the maximum is 460; a narrower child gives 0.
        return Math.max(0, getChildAt(0).getMeasuredWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int maxScrollY() {
        if (getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, getChildAt(0).getMeasuredHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public void scrollTo(int x, int y) {
        // Example with a maximum of 460: x = -30 becomes 0 and x = 600 becomes 460.
        super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A smaller child or a larger view shrinks the range; keep the position inside it.
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // A touch during a fling catches the content where it is and drags from there.
                dragging = !scroller.isFinished();
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop) {
                    dragging = true;
                    // Resetting the point here makes the first move onTouchEvent sees start from
                    // the slop crossing, so the content doesn't jump by the slop distance.
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // True hands the rest of the gesture to onTouchEvent and cancels it for the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger moving left gives a positive delta: lastX 300, now 280, so dx = 20 and
                // scrollX grows by 20.
                float dx = lastX - ev.getX();
                float dy = lastY - ev.getY();
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    // The cast drops the fractional part, and because the point is reset, that
                    // remainder is not carried into the next move.
                    scrollTo(getScrollX() + (int) dx, getScrollY() + (int) dy);
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // 1000 gives pixels per second, capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int vx = (int) velocityTracker.getXVelocity();
                    int vy = (int) velocityTracker.getYVelocity();
                    if (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity) {
                        // Velocities are negated because scrolling goes against the finger; the
                        // bounds keep the fling inside the range.
                        scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, maxScrollX(), 0, maxScrollY());
                        // Makes computeScroll run on the next frame.
                        postInvalidateOnAnimation();
                    }
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        // Always consumes, so the gesture stays here even over empty space.
        return true;
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // True while the fling runs; each frame goes through the clamping scrollTo and asks for
        // one more frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
