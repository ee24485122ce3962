/*
 * Runs each UserModel request asynchronously and turns the answer into LiveData posts, or into a
 * callback for fileData. A request counts as successful only when the transport succeeded and the
 * BaseBean envelope reports success. VIP price and info answers are first saved in VipManager,
 * before any observer hears of them. A fresh price list is also announced on RxBus.
 */
package com.api;

import android.arch.lifecycle.MutableLiveData;

import com.api.bean.BaseBean;
import com.api.bean.CancleLoginBean;
import com.api.bean.LoginBean;
import com.api.bean.PayInfoBean;
import com.api.bean.VipInfoBean;
import com.api.bean.VipPriceBean;
import com.api.callback.FileDataCallback;
import com.lib.pay.um.login.AuthModel;
import com.login.VipManager;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.mvvm.BaseViewModel;
import com.syrifen.liblibrary.mvvm.ModuleCallback;
import com.syrifen.liblibrary.mvvm.ModuleResult;

/**
 * Account, VIP and order requests to the app's server. The BaseBean fields are posted only for a
 * successful answer, except vipInfoData (null on failure, so a VIP poll goes on) and vipPriceData2,
 * which carries every result, because the splash screen waits on it.
 */
public class UserViewModel extends BaseViewModel {
    public final MutableLiveData<BaseBean<CancleLoginBean>> cancleLoginData = new MutableLiveData<>();
    /**
     * Typed as the whole ModuleResult rather than the BaseBean, so observers can test success
     * themselves.
     */
    public final MutableLiveData<ModuleResult<BaseBean<VipPriceBean>>> vipPriceData2 = new MutableLiveData<>();
    public final MutableLiveData<BaseBean<LoginBean>> loginWxData = new MutableLiveData<>();
    public final MutableLiveData<BaseBean<VipInfoBean>> vipInfoData = new MutableLiveData<>();
    public final MutableLiveData<BaseBean<PayInfoBean>> payInfoData = new MutableLiveData<>();

    public void loginWx(AuthModel authModel) {
        // On failure nothing is posted, so an observer of loginWxData cannot tell a failed login
        // from one still in flight.
        getModule(UserModel.class).loginWx(authModel.getData()).enqueue(new ModuleCallback<BaseBean<LoginBean>>() {
            @Override
            public void onModuleCallback(ModuleResult<BaseBean<LoginBean>> result) {
                if (isSuccess(result)) loginWxData.setValue(result.data);
            }
        });
    }

    public void vipPrice() {
        getModule(UserModel.class).vipPrice().enqueue(new ModuleCallback<BaseBean<VipPriceBean>>() {
            @Override
            public void onModuleCallback(ModuleResult<BaseBean<VipPriceBean>> result) {
                if (isSuccess(result)) {
                    // Saving and the RxBus post both come before vipPriceData2 is set, so anything
                    // reacting to the LiveData already finds the new prices in VipManager.
                    VipManager.getInstance().saveVipPrice(result.data.getData());
                    RxBus.getInstance().post(VipManager.priceEvent);
                }
                vipPriceData2.setValue(result);
            }
        });
    }

    public void vipInfo() {
        getModule(UserModel.class).vipInfo().enqueue(new ModuleCallback<BaseBean<VipInfoBean>>() {
            @Override
            public void onModuleCallback(ModuleResult<BaseBean<VipInfoBean>> result) {
                if (isSuccess(result)) {
                    // The answer is saved before the post, so observers of vipInfoData read the
                    // updated stored state.
                    VipManager.getInstance().saveVipInfo(result.data.getData());
                    vipInfoData.setValue(result.data);
                } else {
                    // Both branches post, so every answer gives exactly one notification, with
                    // null marking the failure.
                    vipInfoData.setValue(null);
                }
            }
        });
    }

    public void payInfo(int priceNo, int payType) {
        getModule(UserModel.class).payInfo(priceNo, payType).enqueue(new ModuleCallback<BaseBean<PayInfoBean>>() {
            @Override
            public void onModuleCallback(ModuleResult<BaseBean<PayInfoBean>> result) {
                if (isSuccess(result)) payInfoData.setValue(result.data);
            }
        });
    }

    public void cancleLogin() {
        getModule(UserModel.class).cancleLogin().enqueue(new ModuleCallback<BaseBean<CancleLoginBean>>() {
            @Override
            public void onModuleCallback(ModuleResult<BaseBean<CancleLoginBean>> result) {
                if (isSuccess(result)) cancleLoginData.setValue(result.data);
            }
        });
    }

    /**
     * 获取文件内容
     */
    public void fileData(String url, final FileDataCallback callback) {
        getModule(UserModel.class).fileData(url).enqueue(new ModuleCallback<String>() {
            @Override
            public void onModuleCallback(ModuleResult<String> result) {
                // A transport failure yields null; on transport success the raw body is passed on
                // as received.
                callback.onFileData(result.isSuccess() ? result.data : null);
            }
        });
    }

    /**
     * The checks run in order: the call succeeded, a body was parsed, and the envelope reports
     * success. The null check keeps result.data.isSuccess() from throwing when the transport
     * succeeded but no body came back. BaseBean.isSuccess also requires data to be present, so a
     * passing result's getData() is non-null.
     */
    private static boolean isSuccess(ModuleResult<? extends BaseBean<?>> result) {
        return result.isSuccess() && result.data != null && result.data.isSuccess();
    }
}
