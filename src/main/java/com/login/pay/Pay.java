package com.login.pay;

import android.app.Activity;

import com.api.bean.PayInfoBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.pay.WxPay;
import com.lib.pay.WxPayCallback;

import java.util.Map;

/**
 * 支付: hands an order to the pay app and reports its result ("success", or the failure tag) to
 * the one registered IPayCallBack.
 */
public class Pay implements WxPayCallback {
    private static final String SUCCESS = "success";
    private static Pay instance;
    private IPayCallBack payCallBack;

    public static Pay getInstance() {
        if (instance == null) {
            synchronized (Pay.class) {
                if (instance == null) instance = new Pay();
            }
        }
        return instance;
    }

    public void setPayCallBack(IPayCallBack payCallBack) {
        this.payCallBack = payCallBack;
    }

    /**
     * WeChat pay: parameter is the JSON object of the WeChat pay request fields.
     */
    public void payWithParameter(Activity activity, String parameter) {
        Map<String, String> map = new Gson().fromJson(parameter, new TypeToken<Map<String, String>>() {
        }.getType());
        WxPay.getInstance().pay(activity, map, this);
    }

    /**
     * Pay method 1 (Alipay): the app holds no Alipay SDK, so the order cannot be paid here.
     */
    public void payWithInfo(Activity activity, PayInfoBean payInfo) {
        onPayResult("failure");
    }

    public void onPayResult(String tag) {
        if (payCallBack == null) return;
        if (SUCCESS.equals(tag)) {
            payCallBack.onSuccess();
        } else {
            payCallBack.onFailure(tag);
        }
    }

    /**
     * The WeChat app id of the last WeChat pay request.
     */
    public static String getWxAppId() {
        return WxPay.getInstance().getAppId();
    }

    @Override
    public void onSuccess() {
        onPayResult(SUCCESS);
    }

    @Override
    public void onFailure() {
        onPayResult("failure");
    }
}
