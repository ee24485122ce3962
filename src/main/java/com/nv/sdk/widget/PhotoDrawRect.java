/*
 * The region is the view itself: its RelativeLayout margins give its position, and its layout size
 * gives its extent inside the photo area set by setViewSize. A press records the start point and
 * rectangle and chooses between moving and resizing. Each move and the release recompute the
 * rectangle from that start through moved and write it back to the layout params, but only the
 * release reports it.
 */
package com.nv.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A region of a photo (its layout margins and size inside the photo) that the user drags, or
 * resizes from its bottom-right corner keeping the project's aspect ratio. Mode 2002 marks the
 * whole image and does not move. On release the new region (pixels) goes to the listener.
 */
public class PhotoDrawRect extends View {

    private static final int CORNER_DP = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float corner;
    private int viewWidth;
    private int viewHeight;
    private int makeRatio;
    private String title;
    private int mode;
    private OnDrawRectListener listener;
    private boolean resizing;
    private float downX;
    private float downY;
    private final RectF downRect = new RectF();

    public PhotoDrawRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        corner = CORNER_DP * density;
        paint.setStrokeWidth(2 * density);
        paint.setTextSize(12 * density);
    }

    /** The photo's displayed size: the region stays inside it. */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /** A ratio code of TimelineData.getMakeRatio. */
    public void setCurMakeRatio(int makeRatio) {
        this.makeRatio = makeRatio;
    }

    /** 2001: a movable region with a title, 2002: the whole image. */
    public void setTitleAndMode(String title, int mode) {
        this.title = title;
        this.mode = mode;
        invalidate();
    }

    public void setOnDrawRectListener(OnDrawRectListener listener) {
        this.listener = listener;
    }

    /** Width / height the region keeps, or 0 for any. */
    private float aspect() {
        // Codes follow getMakeRatio. Code 100, or any code not listed, leaves the height free.
        switch (makeRatio) {
            case 1:
                return 16f / 9;
            case 2:
                return 1f;
            case 4:
                return 9f / 16;
            case 8:
                return 3f / 4;
            case 16:
                return 4f / 3;
            case 32:
                return 2f / 3;
            default:
                return 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        // Gray marks the fixed whole-image mode and yellow a movable region. A movable region also
        // gets a filled corner square half the size of its touch area.
        paint.setColor(mode == 2002 ? Color.GRAY : Color.YELLOW);
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
        if (mode != 2002) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(getWidth() - corner / 2, getHeight() - corner / 2, getWidth(), getHeight(), paint);
        }
        if (title != null && !title.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawText(title, 4 * paint.getStrokeWidth(), paint.getTextSize() * 1.5f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass on in the whole-image mode or when the view is not in
        // a RelativeLayout.
        if (mode == 2002 || !(getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return false;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The parent is kept from intercepting so that a scrolling container does not take
                // the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = event.getRawX();
                downY = event.getRawY();
                downRect.set(params.leftMargin, params.topMargin, params.leftMargin + params.width, params.topMargin + params.height);
                // Resizing starts only from the bottom-right square, corner by corner in size (24
                // dp each way). A press anywhere else moves the region.
                resizing = event.getX() > getWidth() - corner && event.getY() > getHeight() - corner;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The offset is measured from the press in raw screen coordinates, so it does not
                // drift as the view moves under the finger.
                RectF rect = moved(event.getRawX() - downX, event.getRawY() - downY);
                params.leftMargin = Math.round(rect.left);
                params.topMargin = Math.round(rect.top);
                params.width = Math.round(rect.width());
                params.height = Math.round(rect.height());
                setLayoutParams(params);
                // Only the release reports, with the unrounded rectangle in the parent's pixels.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onDrawRect(rect);
                }
                return true;
        }
        return true;
    }

    /** The region after a drag by (dx, dy), kept inside the photo. */
    private RectF moved(float dx, float dy) {
        RectF rect = new RectF(downRect);
        if (resizing) {
            // The width is kept at least corner wide and no wider than the space to the photo's
            // right edge.
            float width = Math.max(corner, Math.min(downRect.width() + dx, viewWidth - downRect.left));
            // With a fixed aspect, the height follows the width. Otherwise it tracks dy within the
            // same limits downwards.
            float height = aspect() > 0 ? width / aspect() : Math.max(corner, Math.min(downRect.height() + dy, viewHeight - downRect.top));
            // Example: aspect 1, start (100, 100, 300, 300), a photo 500 wide and 400 high, and dx
            // 150. Width 350 gives height 350, which reaches 450, so both shrink to 300.
            if (downRect.top + height > viewHeight) {
                height = viewHeight - downRect.top;
                width = aspect() > 0 ? height * aspect() : width;
            }
            rect.right = rect.left + width;
            rect.bottom = rect.top + height;
        } else {
            // A move is clamped so the region stays inside the photo. With left 100, right 300,
            // width 500 and dx 250, the region shifts by only 200.
            rect.offset(Math.max(-downRect.left, Math.min(dx, viewWidth - downRect.right)),
                    Math.max(-downRect.top, Math.min(dy, viewHeight - downRect.bottom)));
        }
        return rect;
    }

    public interface OnDrawRectListener {
        void onDrawRect(RectF rect);
    }
}
