/*
 * Hosts a splash ad through AdSplashShow and supplies it with the skip view and the ad container
 * through showSkip and showView. Every way out runs through next(): a skip tap, dismissal, no ad,
 * or the delayed follow-up after a click. next() uses hasJump so MainActivity is started at most
 * once. onPaseAd records whether the screen has paused, and the click follow-up reads it.
 */
package com.calravel.recorder.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridex.base.AdSplashCallback;
import com.jalridex.base.AdType;
import com.jalridex.show.AdSplashShow;
import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper;
import com.calravel.recorder.helper.RxPermissionHelper;
import com.calravel.recorder.helper.UmHelper;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindPermission;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.Utils;
import com.lib.pay.um.MobclickHelper;

@BindActivityInit(ActivityInitHelper.class)
@BindLayout(R.layout.activity_splash_ad)
@BindPermission(RxPermissionHelper.class)
public class SplashAdActivity extends BaseActivity implements AdSplashCallback {
    private AdSplashShow adSplashShow;
    /**
     * Guards next(): the first call navigates, and any later call from another callback returns at
     * once.
     */
    private boolean hasJump = false;
    private ViewGroup container;
    private View tvGo2;
    /**
     * Set in onPause and read by the delayed click handler to tell whether the ad click took the
     * user away from this screen.
     */
    private boolean onPaseAd;

    @Override
    protected void initView() {
        MobclickHelper.onEvent(this, UmHelper.SPLASH_AD_START);

        tvGo2 = findViewById(R.id.tvGo2);
        container = (ViewGroup) findViewById(R.id.splash_container);
        TextView tvSplashMsg = (TextView) findViewById(R.id.tvSplashMsg);
        tvSplashMsg.setText(Utils.getAppLabel(this));
        adSplashShow = new AdSplashShow(this, this);
        initPermission();
    }

    private void initPermission() {
        // View.post defers the load to the UI thread's queue, so it runs after initView has
        // returned.
        tvGo2.post(new Runnable() {
            @Override
            public void run() {
                adSplashShow.load();
            }
        });
    }

    @Override
    public View showSkip() {
        return tvGo2;
    }

    @Override
    public ViewGroup showView() {
        return container;
    }

    @Override
    public void onADClicked(AdType adType) {
        MobclickHelper.onEvent(this, UmHelper.SPLASH_AD_CLICK);
        // After a click, the handler waits 1500 ms. If the screen has not paused by then, it moves
        // on to MainActivity; if it has paused, routing is left to the other callbacks or the skip
        // view.
        HanderUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!onPaseAd) {
                    next();

                }
            }

        }, 1500);

    }

    @Override
    public void onADPresent(AdType adType) {

    }

    @Override
    public void onADTick(long l) {

    }

    @Override
    public void onADDismissed() {
        next();
    }

    @Override
    public void onNoAD() {
        MobclickHelper.onEvent(this, UmHelper.SPLASH_NO_AD);
        next();
    }

    @Override
    public boolean neadAd() {
        // Always reports that an ad is wanted on this screen.
        return true;
    }

    @Override
    protected void initClick() {
        setOnClickListener(tvGo2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGo2:
                next();
                break;
        }
    }


    @Override
    public void next() {
        if (hasJump) {
            return;
        }
        hasJump = true;
        UiHelper.from(this).finishCurrent().start(MainActivity.class);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed by returning true, so they never reach the superclass. Every
        // other key goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_HOME || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Never reset to false, so once the screen has paused, the delayed click handler will not
        // navigate.
        this.onPaseAd = true;
    }
}
