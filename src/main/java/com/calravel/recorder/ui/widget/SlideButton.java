/*
 * A two-state switch view whose drawing depends only on the checked flag and the five colours.
 * onMeasure asks for 48x26 dp unless the parent fixes the size. onDraw paints the track fill, then
 * its border, then the thumb. A finished touch goes through performClick, which flips the flag and
 * then informs the listener.
 */
package com.calravel.recorder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A switch drawn as a rounded track with a round thumb. A tap toggles it and tells the listener;
 * setChecked only changes the state shown.
 */
public class SlideButton extends View {

    public interface SlideButtonOnCheckedListener {
        void onCheckedChanged(boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int offStrokeColor = Color.LTGRAY;
    private int onBackColor = Color.GREEN;
    private int thumbColor = Color.WHITE;
    private int onStrokeColor = Color.GREEN;
    private int offBackColor = Color.LTGRAY;
    private boolean checked;
    private SlideButtonOnCheckedListener listener;

    public SlideButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    /**
     * Colours of the off border, the on track, the thumb, the on border and the off track.
     */
    public void setColors(int offStrokeColor, int onBackColor, int thumbColor, int onStrokeColor, int offBackColor) {
        this.offStrokeColor = offStrokeColor;
        this.onBackColor = onBackColor;
        this.thumbColor = thumbColor;
        this.onStrokeColor = onStrokeColor;
        this.offBackColor = offBackColor;
        // Stored colours take effect only on the next onDraw, which this schedules.
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnCheckedListener(SlideButtonOnCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch does not consume the touch, so the event goes on to the parent and
        // nothing toggles.
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Returning true for every action, ACTION_DOWN included, is what makes the view receive
        // the later ACTION_UP that toggles it.
        return true;
    }

    @Override
    public boolean performClick() {
        // The base call runs any OnClickListener before the state flips.
        super.performClick();
        // The flag flips first, so the listener is handed the new state.
        setChecked(!checked);
        if (listener != null) {
            listener.onCheckedChanged(checked);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the default unless the spec is exact or smaller; at density 2 the
        // default is 96x52 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (26 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is at least 2 px thick; a 52 px high view gets 52/16 = 3.25 px and a corner
        // radius of (52 - 3.25)/2 = 24.375.
        float stroke = Math.max(2f, getHeight() / 16f);
        float radius = (getHeight() - stroke) / 2f;
        // The rectangle is inset by half the stroke, because a stroke is centred on the path and
        // would otherwise be clipped at the view edges.
        rect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? onBackColor : offBackColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(checked ? onStrokeColor : offStrokeColor);
        // The border is drawn after the fill on the same rectangle, so it lies on top of the track
        // edge.
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(thumbColor);
        // The thumb centre is half the height from the left edge when off and from the right edge
        // when on; for 96x52 px that is 26 or 70, with radius 24.375 - 3.25 = 21.125.
        float cx = checked ? getWidth() - getHeight() / 2f : getHeight() / 2f;
        canvas.drawCircle(cx, getHeight() / 2f, radius - stroke, paint);
    }
}
