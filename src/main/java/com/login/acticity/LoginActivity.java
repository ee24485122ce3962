/*
 * Runs WeChat login, then fetches VIP status before closing, and optionally opens the VIP page.
 * initClick depends on userViewModel and wxLogin, which initView creates, so initView must run
 * first. The agreement toggle gates both login buttons. WxLogin success passes its AuthModel to
 * loginWx, whose response saves the user, posts loginEvent and requests VIP info; the VIP-info
 * response then closes the screen. Phone login is started for a result, and this screen also
 * closes when that activity returns RESULT_OK.
 */
package com.login.acticity;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;

import com.api.UserViewModel;
import com.api.bean.BaseBean;
import com.api.bean.LoginBean;
import com.api.bean.VipInfoBean;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.helper.DataHelper;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.mvvm.BaseViewModel;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.lib.pay.R;
import com.lib.pay.um.login.AuthModel;
import com.lib.pay.um.login.LoginListener;
import com.lib.pay.um.login.WxLogin;
import com.login.UserManager;
import com.login.VipManager;

/**
 * 登陆页面
 */
@BindAction(actionNead = true)
public class LoginActivity extends BaseActivity {

    private UserViewModel userViewModel;
    private View ivAgree,tvPhoneLogin;

    /**
     * Comes from the "neadVip" intent extra, default false, and decides whether a non-VIP user is
     * sent to VipActivity after login.
     */
    private boolean neadVip;

    private WxLogin wxLogin;

    @Override
    protected int getLayout() {
        return R.layout.pay_activity_login;
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.tv_agreement);
        setOnClickListener(R.id.tv_protocol);
        //微信登陆
        userViewModel.loginWxData.observe(this, new Observer<BaseBean<LoginBean>>() {
            @Override
            public void onChanged(@Nullable BaseBean<LoginBean> bean) {
                //用户信息
                UserManager.getInstance().saveLoginBean(bean.getData());
                RxBus.getInstance().post(UserManager.loginEvent);
                // The VIP request is chained here so the success toast and finish run only after
                // the user has been saved.
                userViewModel.vipInfo();
            }
        });
        //用户VIP信息
        userViewModel.vipInfoData.observe(this, new Observer<BaseBean<VipInfoBean>>() {
            @Override
            public void onChanged(@Nullable BaseBean<VipInfoBean> bean) {
                // A null VIP response shows no toast and leaves the login screen open.
                if (bean == null) {
                    return;
                }
                ToastUtils.show("登录成功");
                //如果VIP，不去VIP页面
                if (!VipManager.getInstance().isVip()) {
                    //需要时打开VIP页面
                    if (neadVip) {
                        UiHelper.with(LoginActivity.this)
                                .start(VipActivity.class);
                    }
                }
                // Every non-null response closes the screen, after VipActivity has been started
                // when neadVip is set.
                finish();
            }
        });
        wxLogin .setListener(new LoginListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(AuthModel authModel) {
                        // Each outcome dismisses the loading view shown by the login click before
                        // it acts.
                        getLoading().dismiss(null);
                        userViewModel.loginWx(authModel);
                    }

                    @Override
                    public void onFailure() {
                        getLoading().dismiss(null);
                        ToastUtils.show("登录失败！");
                    }

                    @Override
                    public void onCancel() {
                        getLoading().dismiss(null);
                        ToastUtils.show("登录被取消！");
                    }
                });
    }

    @Override
    protected void initData() {
        // Read in initData so neadVip is set before any login response can arrive.
        neadVip = getIntent().getBooleanExtra("neadVip", false);
    }

    @Override
    protected void initView() {
        userViewModel = BaseViewModel.bind(this, UserViewModel.class);
        registerLoadingViewModel(userViewModel);
        wxLogin = new WxLogin(this);
        setActionTitle("登录");
        ivAgree = findViewById(R.id.llYsXy);
        ivAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is the only record of consent; both login buttons check it.
                v.setSelected(!v.isSelected());
            }
        });

        findViewById(R.id.llLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivAgree.isSelected()) {
                    // The loading view shown here is dismissed in each WxLogin listener callback.
                    getLoading().show(null);
                    wxLogin.startLogin();
                }else{
                    ToastUtils.show("请先同意服务协议和隐私政策！");

                }
            }
        });
        tvPhoneLogin = findViewById(R.id.tvPhoneLogin);
        tvPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivAgree.isSelected()) {
                    // Request code 100 is the one onActivityResult checks to close this screen.
                    UiHelper.with(LoginActivity.this).requestCode(100).start(LoginNumberActivity.class);
                }else{
                    ToastUtils.show("请先同意服务协议和隐私政策！");
                }
            }
        });
        // The flag is set only by UserManager.checkNeedAd, so phone login stays hidden until that
        // check has completed in this process.
        if (UserManager.getInstance().isPhoneLoginShown()){
            tvPhoneLogin.setVisibility(View.VISIBLE);
        }else{
            tvPhoneLogin.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LoginNumberActivity returns RESULT_OK after a successful login, so this screen closes
        // too; backing out leaves it open.
        if (resultCode == RESULT_OK && requestCode == 100) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Both links open H5Activity with a title and a URL taken from DataHelper's shared data.
        if (view.getId() == R.id.tv_agreement) {
            UiHelper.with(this)
                    .putExtra("key_title", "用户协议")
                    .putExtra("key_url", DataHelper.getInstance().getData().XIEYI)
                    .start(H5Activity.class);
        } else if (view.getId() == R.id.tv_protocol) {
            UiHelper.with(this)
                    .putExtra("key_title", "隐私政策")
                    .putExtra("key_url", DataHelper.getInstance().getData().ZHEENGCE)
                    .start(H5Activity.class);
        }
    }
}
