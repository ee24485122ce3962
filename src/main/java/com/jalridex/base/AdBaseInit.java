package com.jalridex.base;

import android.content.Context;
import android.util.Log;

/**
 * Starts an ad SDK.
 */
public abstract class AdBaseInit extends AdBase {

    public abstract void init(Context context);

    /**
     * Creates the initialiser class named by className through its no-arg constructor; null when
     * that fails.
     */
    protected AdBaseInit initSplash(String className) {
        try {
            return (AdBaseInit) Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.d("AdBaseInit", "initSplash : " + className + " " + e);
            return null;
        }
    }
}
