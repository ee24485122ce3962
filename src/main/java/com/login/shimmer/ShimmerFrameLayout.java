/*
 * Paints a translucent white gradient band over the children that sweeps from left to right every
 * 1.5 s while the shimmer is on. The shimmering flag records that a shimmer was asked for, and the
 * animator exists only while the view is attached. So a start before attaching is put off until
 * onAttachedToWindow, and detaching cancels the animator but keeps the request.
 */
package com.login.shimmer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame with a light band sweeping over its children: startShimmer() starts the shimmer, stopShimmer() stops it.
 */
public class ShimmerFrameLayout extends FrameLayout {
    private final Paint paint = new Paint();
    private ValueAnimator animator;
    private boolean shimmering;
    private float progress;

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Start the shimmer. */
    public void startShimmer() {
        shimmering = true;
        // The flag is set before this check, so a call made while detached still starts the
        // animator once the view attaches; a second call while running does nothing.
        if (animator != null || !isAttachedToWindow()) return;
        animator = ValueAnimator.ofFloat(0, 1).setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each cycle runs progress from 0 to 1, and invalidate redraws the band at the new
                // spot.
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Stop the shimmer. */
    public void stopShimmer() {
        shimmering = false;
        stopAnimator();
    }

    private void stopAnimator() {
        if (animator != null) animator.cancel();
        // dispatchDraw checks for a null animator to stop painting the band, and startShimmer
        // needs it null to build a new one.
        animator = null;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shimmering) startShimmer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // shimmering stays as it was, so a view that is reattached starts the shimmer again.
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the band is painted over them.
        super.dispatchDraw(canvas);
        if (animator == null) return;
        float band = getWidth() / 3f;
        // For width 300 the band is 100 wide: progress 0 gives x = -100 (fully off the left edge)
        // and progress 1 gives x = 300 (fully off the right edge).
        float x = -band + progress * (getWidth() + band);
        // CLAMP extends the transparent end colours, so only the band itself is lit; a new
        // gradient is built every frame.
        paint.setShader(new LinearGradient(x, 0, x + band, 0,
                new int[]{0x00FFFFFF, 0x88FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
