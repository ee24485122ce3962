/*
 * Base for provider implementations: it holds the host activity and a typed callback, and passes
 * the activity's pause, resume and destroy events to overridable hook methods. The events only
 * arrive after setActivity has registered this object as a lifecycle observer.
 */
package com.jalridex.base;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.util.Log;

public class AdBaseIml<CALLBACK extends AdBaseCallback> extends AdBase implements LifecycleObserver {

    protected Activity activity;
    protected CALLBACK callback;

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy(){
        Log.d("AdBaseIml", "destroy");
        onDestroy();
    }

    public void onDestroy() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause(){
        Log.d("AdBaseIml", "pause");
        onPause();

    }

    public void onPause() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume(){
        Log.d("AdBaseIml", "resume");
        onResume();
    }

    public void onResume() {

    }

    /**
     * Registration happens only for LifecycleOwner activities; a plain Activity is stored, but its
     * lifecycle never drives the hooks.
     */
    public void setActivity(Activity activity) {
        Log.d("AdBaseIml", "setActivity");
        this.activity = activity;
        if(activity instanceof LifecycleOwner){
            ((LifecycleOwner)activity).getLifecycle().addObserver(this);
        }
    }

    public void setCallback(CALLBACK callback) {
        // The logged flag is true when the callback is null.
        Log.d("AdBaseIml", "setCallback : " + (callback == null));
        this.callback = callback;
    }

}
