package com.login.loding;

/**
 * Tick animation of a TickView: a(view) when the check mark has been drawn, b(view) when it
 * starts.
 */
public interface TickAnimatorListener {
    void a(TickView view);

    void b(TickView view);
}
