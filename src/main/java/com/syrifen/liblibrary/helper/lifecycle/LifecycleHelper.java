package com.syrifen.liblibrary.helper.lifecycle;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;

/**
 * Hands the lifecycle events of an activity (also when reached through a view's wrapped context)
 * or of a fragment to LifecycleCallbacks. A context without a lifecycle hands on nothing.
 */
public class LifecycleHelper {

    private final Lifecycle lifecycle;

    public LifecycleHelper(Context context) {
        while (!(context instanceof LifecycleOwner) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        lifecycle = context instanceof LifecycleOwner ? ((LifecycleOwner) context).getLifecycle() : null;
    }

    public LifecycleHelper(Fragment fragment) {
        lifecycle = fragment.getLifecycle();
    }

    /**
     * Events that already passed are replayed, so a callback registered in onResume still gets
     * onCreate, onStart and onResume.
     */
    public void register(final LifecycleCallback callback) {
        if (lifecycle == null) {
            return;
        }
        lifecycle.addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
            void onEvent(LifecycleOwner owner, Lifecycle.Event event) {
                switch (event) {
                    case ON_CREATE:
                        callback.onCreate();
                        break;
                    case ON_START:
                        callback.onStart();
                        break;
                    case ON_RESUME:
                        callback.onResume();
                        break;
                    case ON_PAUSE:
                        callback.onPause();
                        break;
                    case ON_STOP:
                        callback.onStop();
                        break;
                    case ON_DESTROY:
                        callback.onDestroy();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
