package com.syrifen.liblibrary.helper;

import android.view.View;
import android.view.ViewGroup;

public class ViewHelper {

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Takes the view out of its parent, if it has one, so it can be added elsewhere.
     */
    public static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
