package com.login.loding;

/**
 * Tick animation of a TickView: onTickEnd(view) when the check mark has been
 * drawn, onTickStart(view) when it starts.
 */
public interface TickAnimatorListener {
    void onTickEnd(TickView view);

    void onTickStart(TickView view);
}
