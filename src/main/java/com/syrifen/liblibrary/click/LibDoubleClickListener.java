package com.syrifen.liblibrary.click;

import android.os.SystemClock;
import android.view.View;

/**
 * Hands clicks on to its listener, dropping a click that follows the previous one through this
 * listener within 500 ms.
 */
public class LibDoubleClickListener implements View.OnClickListener {

    private static final long INTERVAL = 500;

    private final View.OnClickListener listener;
    private long lastClickTime = -INTERVAL;

    public LibDoubleClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL) {
            return;
        }
        lastClickTime = now;
        listener.onClick(v);
    }
}
