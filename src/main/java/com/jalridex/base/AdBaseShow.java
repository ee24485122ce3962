/*
 * Base for ad front ends. The constructor stores the callback and start type, then calls init,
 * where subclasses build their provider implementations by class name through initSplash.
 */
package com.jalridex.base;

import android.app.Activity;
import android.util.Log;

public abstract class AdBaseShow<CALLBACK extends AdBaseCallback, IML extends AdBaseIml<CALLBACK>> {

    protected AdStart startType;
    protected CALLBACK callback;

    protected abstract void init(Activity activity);

    /**
     * Creates the named class with its no-arg constructor and wires it to the activity and
     * callback. Any exception, such as a missing class or a wrong type, is printed and gives null,
     * so callers must null-check.
     */
    protected IML initSplash(Activity activity, CALLBACK callback, String pkg) {
        Log.d("AdBaseShow", "initSplash : " + (callback == null));
        IML iml = null;
        try {
            Class clazz = Class.forName(pkg);
            iml = (IML) clazz.newInstance();
            if(iml != null){
                iml.setActivity(activity);
                iml.setCallback(callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iml;
    }

    public AdBaseShow(Activity activity, CALLBACK callback) {
        this(activity, AdStart.MIX_START_CSJ, callback);
    }

    public AdBaseShow(Activity activity, AdStart startType, CALLBACK callback) {
        this.callback = callback;
        this.startType = startType;
        // init runs inside this constructor, before subclass field initializers run, so a subclass
        // field assigned in init must have no initializer or that initializer would overwrite it.
        init(activity);
    }

}
