/*
 * Feeds every touch to a pinch detector and a gesture detector while scaling is enabled. Their
 * listeners update one zoom factor, clamped to 1..4, and one pan offset, clamped to half the
 * zoomed overflow, and hand the new values to the registered OnScaleGesture. The view never moves
 * or scales its own picture. The zoom and pan persist from one gesture to the next and are reset
 * only by setCanScale(false).
 */
package com.nv.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.meicam.sdk.NvsLiveWindow;

/**
 * The engine's preview with optional pinch-zoom and pan: while scaling is on, the gestures are
 * reported to the OnScaleGesture (scale relative to the start, pan kept inside the host's frame);
 * otherwise touches behave as on any view.
 */
public class LiveWindow extends NvsLiveWindow {

    private static final float MAX_SCALE = 4f;

    private boolean canScale;
    private OnScaleGesture onScaleGesture;
    private float scale = 1f;
    private float panX;
    private float panY;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public LiveWindow(Context context) {
        this(context, null);
    }

    public LiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: scale 3.5 with factor 1.5 gives 5.25, clamped to 4; any result below 1
                // becomes 1, so the picture never shrinks below the frame.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                if (onScaleGesture != null) {
                    onScaleGesture.onScale(scale);
                    // Keep the pan inside the frame at the new scale.
                    float maxX = onScaleGesture.getViewWidth() * (scale - 1) / 2;
                    float maxY = onScaleGesture.getViewHeight() * (scale - 1) / 2;
                    // Zooming out shrinks the limits and pulls the pan back with them; at scale 1
                    // both limits are 0, so the picture re-centres.
                    panX = Math.max(-maxX, Math.min(maxX, panX));
                    panY = Math.max(-maxY, Math.min(maxY, panY));
                    onScaleGesture.onPan(panX, panY);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (onScaleGesture != null) {
                    onScaleGesture.onScaleEnd(scale);
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onScaleGesture != null) {
                    onScaleGesture.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Returning false during a pinch keeps a two-finger move from also panning; with
                // no listener, nothing pans.
                if (onScaleGesture == null || scaleDetector.isInProgress()) {
                    return false;
                }
                // The zoomed picture may move by at most half of what overflows the frame.
                float maxX = onScaleGesture.getViewWidth() * (scale - 1) / 2;
                float maxY = onScaleGesture.getViewHeight() * (scale - 1) / 2;
                // distanceX is the previous position minus the current one, so subtracting it
                // moves the pan with the finger. Example: width 1000 at scale 1.5 allows a pan of
                // ±250.
                panX = Math.max(-maxX, Math.min(maxX, panX - distanceX));
                panY = Math.max(-maxY, Math.min(maxY, panY - distanceY));
                onScaleGesture.onPan(panX, panY);
                return true;
            }
        });
    }

    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
        // Only disabling resets the zoom and pan; enabling keeps the current values.
        if (!canScale) {
            scale = 1f;
            panX = 0;
            panY = 0;
        }
    }

    public void setOnScaleGesture(OnScaleGesture onScaleGesture) {
        this.onScaleGesture = onScaleGesture;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScale) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event, and returning true claims the whole gesture so that
        // later move and up events keep arriving.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public interface OnScaleGesture {
        void onScale(float scale);

        void onScaleEnd(float scale);

        void onPan(float xShift, float yShift);

        void onSingleTap();

        /**
         * Read on every scale and scroll step to work out the pan limits, so it must give the
         * current frame size.
         */
        int getViewWidth();

        int getViewHeight();
    }
}
