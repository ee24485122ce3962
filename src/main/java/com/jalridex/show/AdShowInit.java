/*
 * initAd runs init on a fresh instance. init gets an AdBaseInit by class name through initSplash
 * and, when that is non-null, passes the context to it.
 */
package com.jalridex.show;

import android.content.Context;

import com.jalridex.base.AdBaseInit;

public class AdShowInit extends AdBaseInit {

    public static void initAd(Context context) {
        new AdShowInit().init(context);
    }

    @Override
    public void init(Context context) {
        AdBaseInit baseInit = initSplash("com.ads.csjad.csjAdGdInit");
        if(baseInit != null){
            baseInit.init(context);
        }
    }
}
