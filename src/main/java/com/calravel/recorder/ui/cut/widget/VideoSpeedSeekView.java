/*
 * Lets the user pick a playback speed between 0.1 and 8 with a seek bar whose value label moves
 * along with the thumb. Progress is treated as 0 to 100 and mapped linearly onto the speed range,
 * rounded to one decimal. User drags report the new speed to the listener, while setSpeed moves
 * the bar and label without notifying it.
 */
package com.calravel.recorder.ui.cut.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;

public class VideoSpeedSeekView extends FrameLayout {

    private TextView seekTimeText;
    private SeekBar speedSeekBar;

    /**
     * Pixel width the label can travel: screen width minus 50dp; the label's left margin is a
     * share of it.
     */
    private int seekTrackWidth;
    private float maxSpeed;

    private OnSpeedSeekChangeListener speedChangeListener;

    public VideoSpeedSeekView(@NonNull Context context) {
        this(context, null);
    }

    public VideoSpeedSeekView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSpeedSeekView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        seekTrackWidth = ResourceUtils.getScreenWidth() - ResourceUtils.dp2px(50.0F);
        maxSpeed = 8.0f;

        LayoutInflater.from(context).inflate(R.layout.view_speed_seek, this, true);

        speedSeekBar = findViewById(R.id.seek_speed);
        seekTimeText = findViewById(R.id.tv_seek_time);

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags are applied here; setProgress from setSpeed comes with fromUser
                // false and does not reach the listener.
                if(fromUser) {
                    applySeekProgress(progress, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void setOnSpeedSeekChangeListener(OnSpeedSeekChangeListener speedChangeListener) {
        this.speedChangeListener = speedChangeListener;
    }

    public void setSpeed(float speed){
        // Progress is truncated to a whole step, e.g. speed 1.5 gives 18.75, which becomes 18.
        final int progress = (int)(100.0F * speed / maxSpeed);

        applySeekProgress(progress,false);

        // setProgress is posted to the bar's message queue, so it takes effect on a later pass of
        // the main loop.
        speedSeekBar.post(new Runnable() {
            @Override
            public void run() {
                speedSeekBar.setProgress(progress);
            }
        });

        // The label shows the exact speed given, not the rounded value from applySeekProgress,
        // e.g. 1.5 stays 1.5 though progress 18 would give 1.4.
        seekTimeText.setText(String.valueOf(speed));
    }

    private void applySeekProgress(int progress, boolean useNotify) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seekTimeText.getLayoutParams();
        // Integer math, e.g. a 1000 pixel track at progress 37 gives a 370 pixel margin.
        layoutParams.leftMargin = seekTrackWidth * progress / 100;
        seekTimeText.setLayoutParams(layoutParams);

        // Rounded to one decimal, e.g. progress 37 gives 2.96, shown as 3.0; progress 0 gives 0,
        // which the check below raises to 0.1.
        float speed = Math.round(maxSpeed * progress / 100.0f * 10) / 10f;
        if (speed <= 0.1) {
            speed = 0.1f;
        }
        seekTimeText.setText(String.valueOf(speed));

        if(!useNotify || speedChangeListener == null) {
            return;
        }

        final float speedValue = speed;
        // The listener is called on a later pass through HanderUtils, not during the seek
        // callback.
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                speedChangeListener.onSpeedChanged(speedValue);
            }
        });
    }

    public interface OnSpeedSeekChangeListener {
        void onSpeedChanged(float speed);
    }
}
