package com.lib.pay.um;

import android.content.Context;

import com.syrifen.liblibrary.helper.DataHelper;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

/**
 * 友盟初始化: starts the analytics/share SDK and registers the WeChat platform for sign-in and share.
 */
public class ShareLoginHelper {

    public static void initLogin(Context context) {
        DataHelper.Data data = DataHelper.getInstance().getData();
        UMConfigure.init(context, data.UMENG_APPKEY, MobclickHelper.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");
        PlatformConfig.setWeixin(data.PAY_WX_APPID, data.PAY_WX_SECRET);
    }

    public static void initShare(Context context) {
        initLogin(context);
    }
}
