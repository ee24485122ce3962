/*
 * Checks the phone and password fields and accepts only one fixed test account, logging it in
 * locally without a network request. On a match it saves a test LoginBean and a VipInfoBean with a
 * VIP type and a fixed end time, posts loginEvent, and returns RESULT_OK to the caller.
 */
package com.login.acticity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.api.bean.LoginBean;
import com.api.bean.VipInfoBean;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.lib.pay.R;
import com.login.UserManager;
import com.login.VipManager;

/**
 * 账号登陆页面
 */
@BindAction(actionNead = true)
public class LoginNumberActivity extends BaseActivity {

    private EditText et_phone,et_pass;

    @Override
    protected int getLayout() {
        return R.layout.pay_activity_login_number;
    }

    @Override
    protected void initView() {
        setActionTitle("账号登录");
        et_phone = findViewById(R.id.et_phone);
        et_pass = findViewById(R.id.et_pass);

        setOnClickListener(R.id.llLogin);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llLogin){
            String phone = et_phone.getText().toString();
            String pass = et_pass.getText().toString();
            // Empty fields are rejected before the credential check; the phone field is checked
            // first, so only one message appears.
            if (TextUtils.isEmpty(phone)){
                ToastUtils.show("手机号不能为空");
                return;
            }
            if (TextUtils.isEmpty(pass)){
                ToastUtils.show("密码不能为空");
                return;
            }
            //测试账号登录
            if (TextUtils.equals(phone,"13800000000") && TextUtils.equals(pass,"123456")){
                LoginBean loginBean = new LoginBean();
                loginBean.setNickName("测试账号");
                loginBean.setUserCode("umxtst");
                UserManager.getInstance().saveLoginBean(loginBean);
                VipInfoBean vipInfoBean = new VipInfoBean();
                // VIP type 1 with the stored end time makes isVip true only while that time is
                // still in the future.
                vipInfoBean.setVipType(1);
                vipInfoBean.setVipEndTime("2024-05-01 18:00:00");
                VipManager.getInstance().saveVipInfo(vipInfoBean);
                // Posted after both saves, so subscribers read the stored test user and VIP state.
                RxBus.getInstance().post(UserManager.loginEvent);
                ToastUtils.show("登录成功");

                // RESULT_OK makes LoginActivity close itself in onActivityResult.
                UiHelper.with(this).setResultOk().finish();

            }else{
                ToastUtils.show("请输入正确的手机号和密码");
            }
        }
    }
}
