package com.syrifen.liblibrary.helper.view_anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Shows and hides views, some with a short slide or fade.
 */
public class AnimationHelper {

    private static final long DURATION = 300;

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Fades in.
     */
    public static void showWithAnim(View view) {
        view.setVisibility(View.VISIBLE);
        start(view, new AlphaAnimation(0, 1));
    }

    /**
     * Slides in from the left edge.
     */
    public static void showFromLeft(View view) {
        view.setVisibility(View.VISIBLE);
        start(view, slide(-1, 0));
    }

    /**
     * Slides in from the right edge.
     */
    public static void showFromRight(View view) {
        view.setVisibility(View.VISIBLE);
        start(view, slide(1, 0));
    }

    /**
     * Slides out to the left, then GONE.
     */
    public static void hideToLeft(View view) {
        hide(view, slide(0, -1));
    }

    /**
     * Slides out to the right, then GONE.
     */
    public static void hideToRight(View view) {
        hide(view, slide(0, 1));
    }

    private static Animation slide(float fromX, float toX) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
    }

    /**
     * GONE is set at once; the parent still draws the view while its animation runs.
     */
    private static void hide(View view, Animation animation) {
        start(view, animation);
        view.setVisibility(View.GONE);
    }

    private static void start(View view, Animation animation) {
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
