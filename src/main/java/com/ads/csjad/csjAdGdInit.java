/*
 * Sets the ad type and starts the shared SDK initialization with the configured app ID.
 */
package com.ads.csjad;

import android.content.Context;

import com.jalridex.base.AdBaseInit;
import com.jalridex.base.AdType;

public class csjAdGdInit extends AdBaseInit {

    @Override
    public void init(Context context) {
        setAdType(AdType.CSJ);
        TTAdManagerHolder.initAds(context,getAppId());
    }
}
