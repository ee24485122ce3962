/*
 * Application class for the app: attachBaseContext installs MultiDex before anything else runs,
 * and onCreate initializes LibUtils with both flags false and switches HttpSir debug output off.
 */
package com.calravel.recorder.ui;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.jalridex.show.AdShowInit;
import com.calravel.recorder.utils.ForegroundCallbacks;
import com.syrifen.liblibrary.http.http.HttpSir;
import com.syrifen.liblibrary.utils.LibUtils;
import com.lib.pay.um.MobclickHelper;
import com.umeng.commonsdk.UMConfigure;

public class App extends Application {

    /**
     * Sets up network, foreground tracking, analytics pre-init, login tracking and ads in that
     * order, each with this Application as context; onCreate does not call it.
     */
    public void initLibraries() {
        LibUtils.initNetwork(this);
        ForegroundCallbacks.init(this);
        UMConfigure.preInit(this, null, null);
        MobclickHelper.initLogin(this);
        AdShowInit.initAd(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //解决方法数越界
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LibUtils.init(this, false, false);
        HttpSir.getInstance().setDebug(false);
    }
}
