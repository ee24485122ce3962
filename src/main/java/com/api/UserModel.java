/*
 * Module interface that the view model reaches through getModule. UserModelIml, named by
 * ProxyTarget, has a same-named method for each entry that returns an Observable; callers here
 * instead enqueue a ModuleCallback on the returned ModuleCall.
 */
package com.api;

import com.api.bean.BaseBean;
import com.api.bean.CancleLoginBean;
import com.api.bean.LoginBean;
import com.api.bean.PayInfoBean;
import com.api.bean.VipInfoBean;
import com.api.bean.VipPriceBean;
import com.syrifen.liblibrary.mvvm.BaseModule;
import com.syrifen.liblibrary.mvvm.ModuleCall;
import com.syrifen.liblibrary.mvvm.ProxyTarget;

import java.util.Map;

/**
 * 用户、会员、订单
 */
@ProxyTarget(UserModelIml.class)
public interface UserModel extends BaseModule {
    /**
     * authData is the login provider's key-value result, sent as the request body.
     */
    ModuleCall<BaseBean<LoginBean>> loginWx(Map<String, String> authData);

    ModuleCall<BaseBean<VipPriceBean>> vipPrice();

    ModuleCall<BaseBean<VipInfoBean>> vipInfo();

    ModuleCall<BaseBean<PayInfoBean>> payInfo(int priceNo, int payType);

    ModuleCall<BaseBean<CancleLoginBean>> cancleLogin();

    ModuleCall<String> fileData(String fileName);
}
