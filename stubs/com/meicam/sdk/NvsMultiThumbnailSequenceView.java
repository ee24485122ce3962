package com.meicam.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/**
 * Stand-in for the editing engine (not the real library): the thumbnail strip, a plain scrolling
 * View that draws no pictures. Its content (an empty FrameLayout) is as wide as the sequences it is
 * given, at the set pixels per microsecond.
 */
public class NvsMultiThumbnailSequenceView extends HorizontalScrollView {

    private final FrameLayout content;
    private ArrayList<ThumbnailSequenceDesc> descs = new ArrayList<>();
    private double pixelPerMicrosecond;
    private boolean scrollEnabled = true;
    private int thumbnailImageFillMode;

    public NvsMultiThumbnailSequenceView(Context context) {
        this(context, null);
    }

    public NvsMultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(0, LayoutParams.MATCH_PARENT));
    }

    public void setThumbnailSequenceDescArray(ArrayList<ThumbnailSequenceDesc> descArray) {
        descs = descArray == null ? new ArrayList<ThumbnailSequenceDesc>() : descArray;
        updateWidth();
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
        updateWidth();
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setThumbnailImageFillMode(int mode) {
        thumbnailImageFillMode = mode;
    }

    /** Width in pixels of all sequences. */
    public int getSequenceWidth() {
        long end = 0;
        for (ThumbnailSequenceDesc desc : descs) {
            end = Math.max(end, desc.outPoint);
        }
        double width = end * pixelPerMicrosecond;
        return Double.isNaN(width) || Double.isInfinite(width) ? 0 : (int) Math.round(width);
    }

    private void updateWidth() {
        content.getLayoutParams().width = getSequenceWidth();
        content.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    /** One clip's part of the strip: its source range and where it sits on the timeline. */
    public static class ThumbnailSequenceDesc {
        public String mediaFilePath;
        public long trimIn;
        public long trimOut;
        public long inPoint;
        public long outPoint;
        public boolean stillImageHint;
    }
}
