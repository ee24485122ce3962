/*
 * Starts a WeChat payment from a parameter map and passes the result to one caller callback. pay()
 * stores the callback and app id, builds a PayReq from the map's lowercase keys and sends it
 * through an IWXAPI. Later onSuccess or onFailure calls on the shared instance go to whatever
 * callback the most recent pay() stored, so a second pay() replaces the first callback.
 */
package com.lib.pay;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信支付
 */
public class WxPay implements WxPayCallback {

    private IWXAPI api;
    private String appId;
    private com.lib.pay.WxPayCallback callback;

    private static WxPay instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check keeps two threads from both creating it.
     */
    public static WxPay getInstance(){
        if (instance == null) {
            synchronized (WxPay.class) {
                if (instance == null) instance = new WxPay();
            }
        }
        return instance;
    }


    public void pay(final Context context, Map<String, String> resultMap, com.lib.pay.WxPayCallback callback) {
        this.callback = callback;
        // Each field comes from Map.get, so a missing key leaves the matching PayReq field null.
        appId = resultMap.get("appid");
        api = WXAPIFactory.createWXAPI(context, appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = resultMap.get("partnerid");
        req.prepayId = resultMap.get("prepayid");
        req.packageValue = resultMap.get("package");
        req.nonceStr = resultMap.get("noncestr");
        req.timeStamp = resultMap.get("timestamp");
        req.sign = resultMap.get("sign");
        req.extData = "app data";

        api.sendReq(req);
    }

    /**
     * Goes to the callback stored by the latest pay(). Nothing happens if pay() has not been
     * called yet.
     */
    @Override
    public void onFailure() {
        if (callback != null) callback.onFailure();
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public void onSuccess() {
        if (callback != null) callback.onSuccess();
    }

}
