/*
 * Runs WeChat authorization through UMShareAPI for one Activity and reports start, success,
 * failure and cancel to a LoginListener. The constructor makes the instance the shared Login
 * callback, so data delivered through onLogin also reaches the listener. For a LifecycleOwner
 * Activity it also observes the lifecycle. lastStatus records the latest authorization event, and
 * each resume schedules a check that treats a flow still at onStart as cancelled. On destroy the
 * instance gives up the Login slot if it still owns it.
 */
package com.lib.pay.um.login;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 微信登录
 */
public class WxLogin implements LifecycleObserver, Login.LoginCallback {

    private String lastStatus;
    private LoginListener listener;
    /**
     * Weak reference, so a pending authorization callback does not keep a finished Activity alive.
     * Each use re-reads it and stops if the Activity is gone or finishing.
     */
    private WeakReference<Activity> activityRef;

    public WxLogin(Activity activityRef) {
        this.activityRef = new WeakReference<>(activityRef);
        Login.getInstance().setCallback(this);
        // Without a LifecycleOwner no resume or destroy events arrive, so neither the cancel check
        // nor the Login release happens.
        if (activityRef instanceof LifecycleOwner) {
            ((LifecycleOwner) activityRef).getLifecycle().addObserver(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Stops Login from calling this listener after the Activity is gone, unless a newer
        // instance has already taken the callback slot.
        if (Login.getInstance().getCallback() == this) {
            Login.getInstance().setCallback(null);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Log.d("WxLogin", "onResume");
        // 授权开始后回到前台，1500毫秒后仍停在onStart，视为取消
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If onComplete, onError or onCancel arrives within the 1500 ms, lastStatus has
                // moved on and nothing is reported. Clearing lastStatus stops a later resume from
                // reporting the cancel a second time.
                if (TextUtils.equals("onStart", lastStatus)) {
                    if (null != listener) listener.onCancel();
                    lastStatus = null;
                }
            }
        }, 1500);
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    public void startLogin() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                Log.d("loginWx", "onStart");
                lastStatus = "onStart";
                if (null != listener) listener.onStart();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                Log.d("loginWx", "onComplete");
                // Set before the listener runs, so a pending resume check sees the flow as
                // finished.
                lastStatus = "onComplete";
                if (null != listener) {
                    AuthModel authModel = new AuthModel(data);
                    listener.onSuccess(authModel);
                }

                Activity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) return;
                // Clears the stored WeChat authorization once the result has been passed on. This
                // is skipped if the Activity has gone.
                UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.WEIXIN, null);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Log.d("loginWx", "onError ==> " + action + "    " + t.toString());
                lastStatus = "onError";
                if (null != listener) listener.onFailure();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Log.d("loginWx", "onCancel");
                lastStatus = "onCancel";
                if (null != listener) listener.onCancel();
            }
        });
    }

    @Override
    public void onLogin(String data) {
        // Data arriving through the shared Login callback is wrapped the same way as the
        // authorization map and reported as success. lastStatus is left unchanged.
        if (null != listener) {
            AuthModel authModel = new AuthModel(data);
            listener.onSuccess(authModel);
        }
    }
}
