/*
 * Receives payment results from the WeChat open SDK and forwards them to Pay as a tag string.
 * onStart hands the current intent to the SDK, which calls back onResp; onNewIntent replaces the
 * stored intent so a relaunch handles the newest one.
 */
package com.calravel.recorder.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.login.pay.Pay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    final String successTag = "success";

    final String failureTag = "failure";

    final String noPayTag = "nopay";

    /**
     * 更新intent
     *
     * @param intent intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are handled: code 0 maps to success, -2 to nopay and every other code
        // to failure, then the activity closes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            System.err.println("resp.errCode===" + resp.errCode);
            switch (resp.errCode) {
                case 0:
                    Pay.getInstance().onPayResult(successTag);
                    break;
                case (-2):
                    Pay.getInstance().onPayResult(noPayTag);
                    break;
                default:
                    Pay.getInstance().onPayResult(failureTag);
                    break;
            }
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        String appId = Pay.getWxAppId();
        // Without an app id the SDK cannot be created, so an empty result is reported and the
        // activity closes at once.
        if (!TextUtils.isEmpty(appId)) {
            System.err.println("微信appId为--------------" + appId);
            IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
            api.handleIntent(getIntent(), this);
        } else {
            System.err.println("微信appId为空");
            Pay.getInstance().onPayResult("");
            finish();
        }
    }
}
