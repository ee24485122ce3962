/*
 * Keeps the signed-in user in a lazily loaded process-wide singleton stored through SpUtil, and
 * runs the account flows built on it. Each read accessor calls loadLoginBean first, so storage is
 * read once and then served from memory until saveLoginBean replaces both copies. The
 * cancel-account and ad-check flows bind a UserViewModel to the given activity, attach an
 * observer, and only then send the request. Login state changes go out as string events on RxBus,
 * and the ad check also sets the in-memory phoneLoginShown flag that LoginActivity reads when it
 * builds its view.
 */
package com.login;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.api.UserViewModel;
import com.api.bean.BaseBean;
import com.api.bean.CancleLoginBean;
import com.api.bean.LoginBean;
import com.api.bean.VipInfoBean;
import com.api.bean.VipPriceBean;
import com.api.callback.FileDataCallback;
import com.api.callback.NeadAdCallback;
import com.syrifen.liblibrary.db.sp.SpUtil;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.mvvm.BaseViewModel;
import com.syrifen.liblibrary.mvvm.ModuleResult;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.login.dialog.LoginCancleDialog;
import com.login.dialog.LoginOutDialog;

/**
 * 用户管理类
 */
public class UserManager {
    //登陆事件
    public static final String loginEvent = "user_login";
    //退出登陆事件
    public static final String loginOutEvent = "user_login_out";
    //保存的sp 名字
    private static final String spName = "user_sp_name";
    //保存的用户信息key
    private static final String spKey = "user_key";
    //是否需要广告
    private static final String needAdKey = "user_nead_ad";
    //用户对象
    private LoginBean loginBean;
    //实例
    private static UserManager instance;

    /**
     * Held only in memory and never saved, so it is false at the start of every process until
     * checkNeedAd sets it.
     */
    private boolean phoneLoginShown;

    /**
     * 获取管理示例
     */
    public static UserManager getInstance() {
        // Double-checked locking: the outer test avoids the lock once the instance exists, and the
        // inner test stops two threads that both passed the outer test from each creating an
        // instance.
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }

        return instance;
    }

    /**
     * 加载本地用户信息
     */
    private void loadLoginBean() {
        // Storage is read only while the cache is empty; after that every getter uses the cached
        // bean until saveLoginBean replaces it.
        if (loginBean == null) {
            loginBean = (LoginBean) SpUtil.readObject(spName, spKey);
            //为空就进行创建
            if (loginBean == null) {
                // A blank bean means callers never see a null here; getters return whatever
                // LoginBean holds for unset fields.
                loginBean = new LoginBean();
            }
        }
    }
    /**
     * 设置phoneShown
     */
    public void setPhoneLoginShown(boolean phoneLoginShown) {
        this.phoneLoginShown = phoneLoginShown;
    }

    /**
     * 获取token
     */
    public String getAccessToken() {
        loadLoginBean();
        return loginBean.getAccessToken();
    }

    /**
     * 获取用户昵称
     */
    public String getNickName() {
        loadLoginBean();
        return loginBean.getNickName();
    }

    /**
     * 获取用户编号
     */
    public String getUserCode() {
        loadLoginBean();
        return loginBean.getUserCode();
    }

    /**
     * 获取头像
     */
    public String getUserHeader() {
        loadLoginBean();
        return loginBean.getUserHeader();
    }

    /**
     * 是否登陆
     */
    public boolean isLoggedIn() {
        // Logged in means a non-empty user code: both null and "" count as logged out, so the
        // blank LoginBean saved on account cancel makes this false.
        return !TextUtils.isEmpty(getUserCode());
    }

    /**
     * 是否显示phone登录
     */
    public boolean isPhoneLoginShown() {
        return phoneLoginShown;
    }

    /**
     * 是否是测试
     */
    public boolean isTestUser() {
        // Matches the fixed user code that LoginNumberActivity stores for its test-account login.
        return TextUtils.equals(getUserCode(), "umxtst");
    }

    /**
     * 保存测试标记
     */
    public void saveTestFlag() {
        // Stored in a separate SpUtil file from the user data, so clearing the user with
        // saveLoginBean does not reset it.
        SpUtil.putBoolean("test", "testok", true);
    }

    /**
     * 保存用户信息
     */
    public void saveLoginBean(LoginBean loginBean) {
        // The cache and storage are updated together, so later getters and a restarted process
        // both see this user.
        this.loginBean = loginBean;
        SpUtil.saveObject(loginBean, spName, spKey);
    }

    /**
     * 测试标记是否未保存
     */
    public boolean isTestFlagUnset() {
        // Reads false when nothing has been stored, so on a fresh install this returns true.
        return !SpUtil.getBoolean("test", "testok", false);
    }


    /**
     * 显示退出账号对话框
     */
    public void showLoginOutDialog(Context context) {
        LoginOutDialog outDialog = new LoginOutDialog(context);
        outDialog.show();
    }

    /**
     * 显示注销账号对话框
     */
    public void showLoginCancelDialog(BaseActivity activity) {
        // Binding ties the view model to the activity, and registering it lets the activity show
        // its loading view while the cancel request runs.
        UserViewModel userViewModel = BaseViewModel.bind(activity, UserViewModel.class);
        activity.registerLoadingViewModel(userViewModel);
        // Registered before the dialog opens so the response is handled; the bean is never
        // inspected, so any delivered value clears local user and VIP data.
        userViewModel.cancleLoginData.observe(activity, new Observer<BaseBean<CancleLoginBean>>() {
            @Override
            public void onChanged(@Nullable BaseBean<CancleLoginBean> bean) {
                //清理用户数据
                UserManager.getInstance().saveLoginBean(new LoginBean());
                VipManager.getInstance().saveVipInfo(new VipInfoBean());
                // Posted after both saves, so loginOutEvent subscribers already read cleared user
                // and VIP data.
                RxBus.getInstance().post(loginOutEvent);
                ToastUtils.show("已注销登录");
            }
        });
        LoginCancleDialog cancleDialog = new LoginCancleDialog(activity);
        cancleDialog.setCallback(new LoginCancleDialog.LoginCancleCallback() {
            @Override
            public void onConfirm() {
                // The cancel request is sent only on confirm; closing the dialog any other way
                // leaves the account and local data unchanged.
                userViewModel.cancleLogin();
            }
        });
        cancleDialog.show();
    }

    /**
     * 获取文件内容
     */
    public void requestFileData(String url, FileDataCallback callback) {
        // This view model is not bound to any lifecycle owner; the result reaches the caller only
        // through the callback.
        UserViewModel userViewModel = new UserViewModel();
        userViewModel.fileData(url, callback);
    }

    /**
     * 检测是否需要广告
     */
    public void checkNeedAd(FragmentActivity activity, NeadAdCallback adCallback) {
        // With no callback there is no one to report to, so no request is made.
        if (adCallback == null) {
            return;
        }
        UserViewModel userViewModel = BaseViewModel.bind(activity, UserViewModel.class);
        // The moduleResult itself is not read; the decision comes from VipManager's cached message
        // data.
        userViewModel.vipPriceData2.observe(activity, new Observer<ModuleResult<BaseBean<VipPriceBean>>>() {
            @Override
            public void onChanged(@Nullable ModuleResult<BaseBean<VipPriceBean>> moduleResult) {
                boolean hasMessageType200 = VipManager.getInstance().hasMessageType200();
                // Ads are needed unless message type 200 is enabled for the current channel: if it
                // is, the callback gets false and phone login becomes visible; otherwise the
                // callback gets true and phone login is hidden.
                boolean neadAd = !hasMessageType200;
                LogUtils.log("neadAd ===> 2  " + neadAd);
                if (neadAd) {
                    adCallback.neadAd(true);
                } else {
                    adCallback.neadAd(false);
                }
                getInstance().setPhoneLoginShown(!neadAd);
            }
        });
        // Sent after the observer is attached so the price response reaches it.
        userViewModel.vipPrice();
    }
}
