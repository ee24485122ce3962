/*
 * A thin indicator bar, inflated from a layout, that turns a finger drag into three callbacks: a
 * start, horizontal deltas and an end. It only does this when touching is enabled. The bar widens
 * to 6dp while pressed and returns to 4dp on release. The owner moves this view itself, using the
 * deltas it reports.
 */
package com.calravel.recorder.ui.cut.widget.thum;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.utils.ResourceUtils;

public class MusicIndicatorView extends RelativeLayout {

    /**
     * False by default, so touches go to the default RelativeLayout handling until
     * setCanTouch(true) is called.
     */
    private boolean canTouch;
    /**
     * Raw screen X of the previous event. Each move reports the difference from it and then
     * replaces it, so the reported deltas add up to the total drag.
     */
    private float lastRawX;
    private OnIndicatorCallback callback;
    private View indicator;

    public MusicIndicatorView(Context context) {
        this(context, null);
    }

    public MusicIndicatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_music_indicator, this, true);
        indicator = findViewById(R.id.v_indicator);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch) {
            return super.onTouchEvent(event);
        }

        int eventAction = event.getAction();

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                LayoutParams params = (LayoutParams) indicator.getLayoutParams();
                params.width = ResourceUtils.dp2px(6);
                indicator.setLayoutParams(params);
                if (callback != null) {
                    callback.onDragStart();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                if (callback != null) {
                    // Example: with lastRawX 100 and rawX 112 this reports +12; a later event at
                    // 109 then reports -3.
                    callback.onDragMove(event.getRawX() - lastRawX);
                }

                lastRawX = rawX;
                break;

            case MotionEvent.ACTION_UP:
                params = (LayoutParams) indicator.getLayoutParams();
                params.width = ResourceUtils.dp2px(4);
                indicator.setLayoutParams(params);
                if (callback != null) {
                    callback.onDragEnd();
                }
                break;
        }

        // Consuming every event, ACTION_DOWN included, is what keeps the move and up events coming
        // to this view.
        return true;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setOnIndicatorCallback(OnIndicatorCallback callback) {
        this.callback = callback;
    }


    public void setIndicatorColor(int color) {
        indicator.setBackgroundColor(color);
    }

    public interface OnIndicatorCallback {
        void onDragStart();

        void onDragMove(float moveX);

        void onDragEnd();
    }

}
