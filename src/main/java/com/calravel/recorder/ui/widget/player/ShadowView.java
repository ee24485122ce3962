/*
 * A plain view that fills its whole measured area with a vertical three-color gradient, for use as
 * a shading layer. The gradient is built lazily on the first draw, with the color order picked by
 * the fadeIn flag, and is reused on every later draw.
 */
package com.calravel.recorder.ui.widget.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class ShadowView extends View {

    private Drawable shadowDrawable;
    private boolean fadeIn;

    public ShadowView(Context context) {
        super(context);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before the first draw; once the drawable exists, the flag no longer changes
     * which gradient is used.
     */
    public void setFadeIn() {
        fadeIn = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shadowDrawable == null) {
            // BOTTOM_TOP places the first color at the bottom; the two branches use the same three
            // colors in reverse order.
            if (fadeIn) {
                shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0, 0x40000000, 0x80000000});
            } else {
                shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0x80000000, 0x40000000, 0});
            }
        }
        // Bounds are set on every draw, so the gradient follows size changes even though the
        // drawable itself is cached.
        shadowDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        shadowDrawable.draw(canvas);
    }
}
