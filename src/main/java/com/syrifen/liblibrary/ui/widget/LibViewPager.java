/*
 * ViewPager whose touch handling is gated by one flag set through setScroll.
 */
package com.syrifen.liblibrary.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off; setCurrentItem still changes pages.
 */
public class LibViewPager extends ViewPager {

    /**
     * True by default, so it acts as a plain ViewPager until setScroll(false).
     */
    private boolean scroll = true;

    public LibViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When false, the superclass never sees the gesture, so no drag starts and children still
        // get their touches.
        return scroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scroll && super.onTouchEvent(ev);
    }
}
