package com.meicam.sdk;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the editing engine (not the real library): the preview surface, a plain View that
 * shows nothing. It maps between view pixels and the canonical coordinates of the connected
 * timeline's picture (origin at the centre, y up), the picture being fitted into the view.
 */
public class NvsLiveWindow extends View {

    NvsTimeline timeline;
    private int fillMode;

    public NvsLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

    /** View pixels per canonical unit: the picture fits inside (fill mode 1: covers) the view. */
    private float scale() {
        if (timeline == null || getWidth() == 0 || getHeight() == 0) {
            return 1;
        }
        NvsVideoResolution res = timeline.getVideoRes();
        float sx = (float) getWidth() / res.imageWidth;
        float sy = (float) getHeight() / res.imageHeight;
        return fillMode == 1 ? Math.max(sx, sy) : Math.min(sx, sy);
    }

    public PointF mapCanonicalToView(PointF canonical) {
        float s = scale();
        return new PointF(getWidth() / 2f + canonical.x * s, getHeight() / 2f - canonical.y * s);
    }

    public PointF mapViewToCanonical(PointF view) {
        float s = scale();
        return new PointF((view.x - getWidth() / 2f) / s, (getHeight() / 2f - view.y) / s);
    }
}
