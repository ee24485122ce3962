/*
 * A thumb overlay that mirrors its background onto an inner view and never consumes touch events,
 * so they are passed back up to its parent.
 */
package com.calravel.recorder.ui.cut.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calravel.recorder.R;

public class MainThumWhiteView extends RelativeLayout {

    private View thumbView ;

    public MainThumWhiteView(Context context) {
        this(context, null);
    }

    public MainThumWhiteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainThumWhiteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_thumb_white, this, true);

        thumbView = findViewById(R.id.rlThumb);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // The inner view gets the same drawable, so both layers change together.
        thumbView.setBackgroundResource(resid);
    }

    /**
     * Returning false leaves every touch unconsumed, and the parent handles it instead.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
