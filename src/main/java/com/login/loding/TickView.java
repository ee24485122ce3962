/*
 * Draws a stroked circle and, while progress is above zero, a check mark traced up to that
 * fraction of its length. setChecked resets progress and, for true, runs an 800 ms ValueAnimator
 * from 0 to 1 whose updates store progress and redraw. The TickConfig holds the listener, which
 * hears the start of each run and its end unless that run was cancelled.
 */
package com.login.loding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle with a check mark: setChecked(true) draws the mark in an animation and tells the
 * config's TickAnimatorListener when it starts (onTickStart) and ends (onTickEnd); setChecked(false) clears it.
 */
public class TickView extends View {
    private final TickConfig config = new TickConfig();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private ValueAnimator animator;
    private float progress;

    public TickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public TickConfig getConfig() {
        return config;
    }

    public void setChecked(boolean checked) {
        // Cancelling first means two animators never write progress at once; the old run's end is
        // not reported, because its own listener has marked it cancelled.
        if (animator != null) animator.cancel();
        animator = null;
        // Resetting to 0 makes setChecked(false) draw only the gray circle, with no tick.
        progress = 0;
        if (checked) {
            animator = ValueAnimator.ofFloat(0, 1).setDuration(800);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                // ValueAnimator calls onAnimationEnd after onAnimationCancel, so this flag stops a
                // cancelled run from being reported as finished.
                private boolean cancelled;

                @Override
                public void onAnimationStart(Animator animation) {
                    if (config.listener != null) config.listener.onTickStart(TickView.this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled && config.listener != null) config.listener.onTickEnd(TickView.this);
                }
            });
            animator.start();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is size/16 and the radius is cut by the same amount: in a 160 px view the
        // stroke is 10 and r = 80 - 10 = 70, so the outer edge at 75 stays 5 px inside the bounds.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f - size / 16f;
        paint.setStrokeWidth(size / 16f);
        // The parsed colour replaces gray as soon as progress is above zero.
        paint.setColor(progress > 0 ? Color.parseColor("#1aad19") : Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        if (progress <= 0) return;
        tick.reset();
        // Tick points are scaled by the radius: with r = 70 it runs from (cx-35, cy) down to
        // (cx-8.75, cy+23.3), then up to (cx+35, cy-23.3).
        tick.moveTo(cx - r / 2, cy);
        tick.lineTo(cx - r / 8, cy + r / 3);
        tick.lineTo(cx + r / 2, cy - r / 3);
        PathMeasure measure = new PathMeasure(tick, false);
        Path drawn = new Path();
        // getSegment copies the first progress fraction of the path's length, so the tick grows
        // from its left end; true starts the copy with a moveTo.
        measure.getSegment(0, measure.getLength() * progress, drawn, true);
        canvas.drawPath(drawn, paint);
    }

    public static class TickConfig {
        private TickAnimatorListener listener;

        /**
         * Returns this, so calls can be chained on getConfig().
         */
        public TickConfig setTickAnimatorListener(TickAnimatorListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
