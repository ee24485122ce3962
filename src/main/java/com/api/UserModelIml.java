/*
 * Builds the request bodies for UserApi and hands back its Observables unchanged. The
 * account-bound requests (vipInfo, payInfo, cancleLogin) start from userParams, which puts in the
 * current access token from UserManager. vipPrice sends only the product id, and fileData sends
 * only the file name.
 */
package com.api;

import com.api.bean.BaseBean;
import com.api.bean.CancleLoginBean;
import com.api.bean.LoginBean;
import com.api.bean.PayInfoBean;
import com.api.bean.VipInfoBean;
import com.api.bean.VipPriceBean;
import com.login.UserManager;
import com.syrifen.liblibrary.helper.DataHelper;
import com.syrifen.liblibrary.http.http.HttpSir;
import com.syrifen.liblibrary.mvvm.BaseModuleImpl;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

public class UserModelIml extends BaseModuleImpl {
    /**
     * One Retrofit client per module instance, created when the instance is built.
     */
    private UserApi userApi = HttpSir.create(UserApi.class, "http://api.vendor.example/");

    public Observable<BaseBean<LoginBean>> loginWx(Map<String, String> authData) {
        // The map is copied because UserApi takes a Map<String, Object>, and Java generics do not
        // let a Map<String, String> be passed where that type is expected.
        return userApi.loginWx(new HashMap<String, Object>(authData));
    }

    public Observable<BaseBean<VipPriceBean>> vipPrice() {
        Map<String, Object> map = new HashMap<>();
        // ProductId comes from the app-wide data held by DataHelper; no AccessToken is added to
        // this body.
        map.put("ProductId", DataHelper.getInstance().getData().PRODUCT_ID);
        return userApi.vipPrice(map);
    }

    public Observable<BaseBean<VipInfoBean>> vipInfo() {
        return userApi.vipInfo(userParams());
    }

    public Observable<BaseBean<PayInfoBean>> payInfo(int priceNo, int payType) {
        // Starts from the token map and adds the chosen plan and pay type, so the body holds
        // AccessToken, PriceNo and PayType.
        Map<String, Object> map = userParams();
        map.put("PriceNo", priceNo);
        map.put("PayType", payType);
        return userApi.payInfo(map);
    }

    public Observable<BaseBean<CancleLoginBean>> cancleLogin() {
        return userApi.cancleLogin(userParams());
    }

    public Observable<String> fileData(String fileName) {
        Map<String, Object> map = new HashMap<>();
        map.put("FileName", fileName);
        return userApi.fileData(map);
    }

    private Map<String, Object> userParams() {
        Map<String, Object> map = new HashMap<>();
        // The token is read on every call rather than cached, so each request carries the token
        // that is current when it is built.
        map.put("AccessToken", UserManager.getInstance().getAccessToken());
        return map;
    }
}
