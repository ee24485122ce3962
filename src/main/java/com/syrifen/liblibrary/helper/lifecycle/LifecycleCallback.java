package com.syrifen.liblibrary.helper.lifecycle;

/**
 * The lifecycle events of an activity or fragment, as LifecycleHelper hands them on.
 */
public interface LifecycleCallback {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
