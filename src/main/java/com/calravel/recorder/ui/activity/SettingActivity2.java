/*
 * Settings screen that shows the current account header and sends each settings row to its page,
 * dialog or action. initView looks up the views, initData loads the slideZdXc switch from
 * SpHelper, and initClick wires the row listeners, the switch and a String bus subscription.
 * refreshUser rebuilds the header from UserManager and VipManager. It runs on every onResume and
 * when the bus delivers the logout value, so the header follows login state after the login, VIP
 * and account dialogs. The login button's selected flag, set in refreshUser, also serves as the
 * logged-in marker that onClick reads.
 */
package com.calravel.recorder.ui.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper2;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.widget.SlideButton;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.AppHelper;
import com.syrifen.liblibrary.helper.CoppyHelper;
import com.syrifen.liblibrary.helper.DataHelper;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.http.rx.RxBusCallback;
import com.syrifen.liblibrary.http.rx.RxBusInit;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.lib.pay.um.MobclickHelper;
import com.login.UserManager;
import com.login.VipManager;
import com.login.acticity.H5Activity;
import com.login.acticity.LoginActivity;
import com.login.acticity.VipActivity;

@BindLayout(R.layout.activity_set2)
@BindActivityInit(ActivityInitHelper2.class)
public class SettingActivity2 extends BaseActivity {
    /**
     * These view fields are assigned in initView, and both initClick and refreshUser dereference
     * them, so initView must run before either of them.
     */
    private View  rlPermission
            ;
    private SlideButton slideZdXc
            ;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_id;
    private View set_zhuxiao;
    private Button login_btn;
    private TextView tv_vip_time;


    @Override
    protected void initClick() {
        // rlPermission, set_zhuxiao and login_btn are registered by view rather than by id, so
        // they must already have been found in initView when this runs.
        setOnClickListener(rlPermission);
        setOnClickListener(R.id.rlRecordHuaZhi);
        setOnClickListener(R.id.rlWindow);
        setOnClickListener(R.id.rlYaoYao);
        setOnClickListener(R.id.rlSetPermission);
        setOnClickListener(R.id.rlAbout);
        setOnClickListener(R.id.rlXy);
        setOnClickListener(R.id.rlYs);
        setOnClickListener(R.id.rlQQ);
        setOnClickListener(R.id.rlPingLun);
        setOnClickListener(R.id.ll_user);
        setOnClickListener(set_zhuxiao);
        setOnClickListener(login_btn);

        // Subscribes to String events bound to this activity. Only the exact value
        // "user_login_out" triggers a refresh; any other string matches no case and is ignored.
        new RxBusInit<>(String.class, this, new RxBusCallback<String>() {
            @Override
            public void rxBusNext(String value) {
                // The logout event refreshes the header.
                switch (value) {
                    case "user_login_out":
                        refreshUser();
                        break;
                }
            }
        });
        slideZdXc.setOnCheckedListener(new SlideButton.SlideButtonOnCheckedListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // Each toggle is written to SpHelper at once, and there is no confirm step.
                SpHelper.setZdXc(checked);

            }
        });
    }

    @Override
    protected void initData() {
        // Restores the switch from the value that the listener in initClick saves.
        slideZdXc.setChecked(SpHelper.isZdXc());
    }


    @Override
    protected void initView() {
        rlPermission = findViewById(R.id.rlPermission);
        slideZdXc = (SlideButton) findViewById(R.id.slideZdXc);
        slideZdXc.setColors(ResourceUtils.getColor2(R.color.color_slid2),  ResourceUtils.getColor2(R.color.color_main_tm),
                ResourceUtils.getColor2(R.color.lib_white),
                ResourceUtils.getColor2(R.color.color_main)
                , ResourceUtils.getColor2(R.color.color_slid2));
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_id = (TextView) findViewById(R.id.tv_id);
        set_zhuxiao = findViewById(R.id.set_zhuxiao);
        login_btn = (Button) findViewById(R.id.login_btn);
        tv_vip_time = (TextView) findViewById(R.id.tv_vip_time);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // There are three outcomes. A logged-out user goes to LoginActivity, a logged-in VIP
            // only sees a toast, and a logged-in non-VIP goes to VipActivity. VIP state is
            // consulted only after login is confirmed.
            case R.id.rlPermission:
                if (UserManager.getInstance().isLoggedIn()) {
                    if (VipManager.getInstance().isVip()) {
                        ToastUtils.showShort("您已是VIP会员");
                    } else {
                        UiHelper.with(this).start(VipActivity.class);
                    }
                } else {
                    UiHelper.with(this).start(LoginActivity.class);
                }
                break;
            case R.id.rlRecordHuaZhi:
                // Rows that record a UmHelper event through MobclickHelper do so before starting
                // their page. rlSetPermission, rlXy, rlYs, rlQQ, ll_user and the two account
                // buttons record none.
                MobclickHelper.onEvent(this, UmHelper.SETTING_QUALITY);
                UiHelper.with(this).start(SettingQualityActivity.class);
                break;
            case R.id.rlWindow:
                MobclickHelper.onEvent(this, UmHelper.SETTING_WINDOW);
                UiHelper.with(this).start(SettingWindowActivity.class);
                break;
            case R.id.rlYaoYao:
                MobclickHelper.onEvent(this, UmHelper.SETTING_SHAKE);
                UiHelper.with(this).start(SettingShakeActivity.class);
                break;
            case R.id.rlSetPermission:
                // The permission page has no other way in.
                UiHelper.with(this).start(SettingPermissionActivity.class);
                break;
            case R.id.rlAbout:
                MobclickHelper.onEvent(this, UmHelper.SETTING_ABOUT);
                UiHelper.with(this).start(AboutActivity.class);
                break;
            case R.id.rlXy:
                // Both document rows open H5Activity with a URL taken from DataHelper's shared
                // data and a fixed title, passed under key_url and key_title. rlYs differs only in
                // the data field and the title.
                UiHelper.with(this).put("key_url", DataHelper.getInstance().getData().XIEYI).put("key_title", "用户协议").start(H5Activity.class);
                break;
            case R.id.rlYs:
                UiHelper.with(this).put("key_url", DataHelper.getInstance().getData().ZHEENGCE).put("key_title", "隐私政策").start(H5Activity.class);
                break;
            case R.id.rlQQ:
                // Copies a fixed group number to the clipboard and confirms with a toast; no page
                // is opened.
                CoppyHelper.copy("123456789");
                ToastUtils.showShort("QQ群复制成功");
                break;
            case R.id.rlPingLun:
                MobclickHelper.onEvent(this, UmHelper.SETTING_COMMENT);
                AppHelper.openAppMarket(this);
                break;
            case R.id.ll_user:
                // Tapping the header does something only while logged out; a logged-in user stays
                // on this screen.
                if (!UserManager.getInstance().isLoggedIn()) {
                    UiHelper.with(this).start(LoginActivity.class);
                }
                break;
            case R.id.set_zhuxiao:
                // The cancel-account dialog is offered only when logged in, which matches
                // refreshUser showing set_zhuxiao only in that state.
                if (UserManager.getInstance().isLoggedIn()) {
                    UserManager.getInstance().showLoginCancelDialog(this);
                }
                break;
            case R.id.login_btn:
                // The selected flag comes from refreshUser. It is true when logged in, so a tap
                // shows the logout dialog, and false when logged out, so a tap opens
                // LoginActivity. The action follows whatever the last refresh set.
                if (v.isSelected()) {
                    UserManager.getInstance().showLoginOutDialog(this);
                } else {
                    UiHelper.with(this).start(LoginActivity.class);
                }

                break;
        }
    }



    /**
     * Both branches set the visibility or content of every header view, so calling this repeatedly
     * leaves no view showing data from a previous state.
     */
    private void refreshUser() {
        if (UserManager.getInstance().isLoggedIn()) {
            ImageLoader.with(iv_head)
                    .circle(true)
                    .load(UserManager.getInstance().getUserHeader());
            tv_name.setText(UserManager.getInstance().getNickName());
            tv_id.setText(UserManager.getInstance().getUserCode());
            tv_id.setVisibility(View.VISIBLE);
            set_zhuxiao.setVisibility(View.VISIBLE);
            login_btn.setText("退出登录");
            login_btn.setSelected(true);
            if (VipManager.getInstance().isVip()) {
                String s = VipManager.getInstance().getVipEndTime();
                if (TextUtils.isEmpty(s)) {
                    tv_vip_time.setVisibility(View.GONE);
                } else {
                    // Only the text before the first space of the end time is shown: "A B" becomes
                    // "A", and a value with no space is shown whole. An empty or null value takes
                    // the branch above and hides the line.
                    String[] split = s.split(" ");
                    tv_vip_time.setText(TextUtils.concat("vip到期时间:", split[0]));
                    tv_vip_time.setVisibility(View.VISIBLE);
                }
            } else {
                tv_vip_time.setVisibility(View.GONE);
            }
        } else {
            // The logged-out state resets the avatar to the default image, hides the id, the
            // cancel-account row and the VIP line, and clears the selected flag that onClick
            // relies on.
            iv_head.setImageResource(R.mipmap.head_defaut);
            tv_name.setText("登录");
            tv_id.setVisibility(View.GONE);
            set_zhuxiao.setVisibility(View.GONE);
            login_btn.setText("登录");
            login_btn.setSelected(false);
            tv_vip_time.setVisibility(View.GONE);
        }
        // This check runs after both branches above and hides tv_vip_time whatever visibility
        // they set, so it must stay last.
        if (VipManager.getInstance().hasMessageType100()) {
            tv_vip_time.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up login and VIP changes made in other activities; the bus
        // subscription reacts only to the logout value.
        refreshUser();
    }
}
