package com.syrifen.liblibrary.ui.act;

import android.app.Activity;

/**
 * Work every activity bound with @BindActivityInit shares: init runs in onCreate after the layout is
 * set, release in onDestroy.
 */
public interface ActivityCommentInit {

    void init(Activity activity);

    void release(Activity activity);
}
