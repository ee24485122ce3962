package com.calravel.recorder.ui.cut.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Overlay laid over the player for picture cropping; the player screen shows it and gives it the
 * player's size.
 */
public class MainPictureCutView extends FrameLayout {

    public MainPictureCutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPictureCutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
