/*
 * Settings screen that opens sub-settings, agreement pages, the app market and the login or VIP
 * screens, and shows the signed-in user. refreshUser fills the account area on every onResume and
 * when RxBus posts "user_login_out". It leaves login_btn selected only while a user is logged in,
 * and onClick reads that to choose logout or login. The auto switch writes SpHelper.setZdXc on
 * each change. initData shows the rlPermission row only when VipManager reports no message type
 * 100. initClick uses views assigned in initView, so initView must run first.
 */
package com.calravel.recorder.ui.activity;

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

@BindLayout(R.layout.activity_set)
@BindActivityInit(ActivityInitHelper2.class)
public class SettingActivity extends BaseActivity {


    private View rlPermission;
    private SlideButton slideZdXc;

    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_id;
    private View set_zhuxiao;
    /**
     * Its selected state mirrors login status as of the last refreshUser. onClick reads it instead
     * of asking UserManager.
     */
    private Button login_btn;
    private TextView tv_vip_time;

    /**
     * rlPermission, slideZdXc, set_zhuxiao and login_btn are fields that initView fills. Every
     * registered row routes its taps to onClick.
     */
    @Override
    protected void initClick() {
        setOnClickListener(rlPermission);
        setOnClickListener(R.id.rlRecordHuaZhi);
        setOnClickListener(R.id.rlWindow);
        setOnClickListener(R.id.rlYaoYao);
        setOnClickListener(R.id.rlAbout);
        setOnClickListener(R.id.rlXy);
        setOnClickListener(R.id.rlYs);
        setOnClickListener(R.id.rlQQ);
        setOnClickListener(R.id.rlPingLun);
        setOnClickListener(R.id.ll_user);
        setOnClickListener(set_zhuxiao);
        setOnClickListener(login_btn);
        // Only the string "user_login_out" triggers a refresh, and any other String event is
        // ignored.
        new RxBusInit<String>(String.class, this, new RxBusCallback<String>() {
            @Override
            public void rxBusNext(String s) {
                switch (s) {
                    case "user_login_out":
                        refreshUser();
                        break;
                }
            }
        });
        // Every change of the switch is stored at once, with no separate save step.
        slideZdXc.setOnCheckedListener(new SlideButton.SlideButtonOnCheckedListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                SpHelper.setZdXc(checked);
            }
        });
    }

    @Override
    protected void initData() {
        // The switch starts from the stored value, and the rlPermission row is hidden when message
        // type 100 is reported.
        slideZdXc.setChecked(SpHelper.isZdXc());
        if (VipManager.getInstance().hasMessageType100()) {
            rlPermission.setVisibility(View.GONE);
        } else {
            rlPermission.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        rlPermission = findViewById(R.id.rlPermission);
        slideZdXc = (SlideButton) findViewById(R.id.slideZdXc);
        slideZdXc.setColors(ResourceUtils.getColor2(R.color.color_slid2), ResourceUtils.getColor2(R.color.color_main_tm),
                ResourceUtils.getColor2(R.color.lib_white), ResourceUtils.getColor2(R.color.color_main), ResourceUtils.getColor2(R.color.color_slid2));

        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_id = (TextView) findViewById(R.id.tv_id);
        set_zhuxiao = findViewById(R.id.set_zhuxiao);
        login_btn = (Button) findViewById(R.id.login_btn);
        tv_vip_time = (TextView) findViewById(R.id.tv_vip_time);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rlPermission:
                // Logged-out users go to login. A logged-in test user only sees a toast and the
                // method returns early. Other logged-in users open the VIP screen.
                if (UserManager.getInstance().isLoggedIn()) {
                    if (UserManager.getInstance().isTestUser()) {
                        ToastUtils.showShort("您已是VIP会员");
                        return;
                    }
                    UiHelper.from(this)
                            .start(VipActivity.class);
                } else {
                    UiHelper.from(this)
                            .start(LoginActivity.class);
                }
                break;
            case R.id.rlRecordHuaZhi:
                MobclickHelper.onEvent(this, UmHelper.startSettingHuazhi);
                UiHelper.from(this)
                        .start(SettingQualityActivity.class);
                break;
            case R.id.rlWindow:
                MobclickHelper.onEvent(this, UmHelper.startSettingWindow);
                UiHelper.from(this)
                        .start(SettingWindowActivity.class);
                break;
            case R.id.rlYaoYao:
                MobclickHelper.onEvent(this, UmHelper.startSettingYaoyao);
                UiHelper.from(this)
                        .start(SettingShakeActivity.class);
                break;
            case R.id.rlAbout:
                MobclickHelper.onEvent(this, UmHelper.startSettingAbout);
                UiHelper.from(this)
                        .start(AboutActivity.class);
                break;
            case R.id.rlXy:
                // Both agreement rows open H5Activity with a URL from DataHelper's data under
                // key_url and a title under key_title.
                UiHelper.from(this)
                        .putExtra("key_url", DataHelper.getInstance().getData().XIEYI)
                        .putExtra("key_title", "用户协议")
                        .start(H5Activity.class);
                break;
            case R.id.rlYs:
                UiHelper.from(this)
                        .putExtra("key_url", DataHelper.getInstance().getData().ZHEENGCE)
                        .putExtra("key_title", "隐私政策")
                        .start(H5Activity.class);
                break;
            case R.id.rlQQ:
                // Copies a fixed number to the clipboard and confirms with a toast.
                CoppyHelper.copy("123456789");
                ToastUtils.showShort("QQ群复制成功");
                break;
            case R.id.rlPingLun:
                MobclickHelper.onEvent(this, UmHelper.settingHaoping);
                AppHelper.openAppMarket(this);
                break;
            case R.id.ll_user:
                // Tapping the user area acts only when logged out. A tap while logged in does
                // nothing.
                if (!UserManager.getInstance().isLoggedIn()) {
                    UiHelper.from(this)
                            .start(LoginActivity.class);
                }
                break;
            case R.id.login_btn:
                // Selected means logged in, so the button shows the logout dialog. Otherwise it
                // opens login.
                if (v.isSelected()) {
                    UserManager.getInstance().showLoginOutDialog(this);
                } else {
                    UiHelper.from(this)
                            .start(LoginActivity.class);
                }
                break;
            case R.id.set_zhuxiao:
                // Does nothing when logged out, and refreshUser already hides this row in that
                // case.
                if (UserManager.getInstance().isLoggedIn()) {
                    UserManager.getInstance().showLoginCancelDialog(this);
                }
                break;
        }
    }


    @Override
    public void onResume() {
        // Refreshing here updates the account area after returning from the login, VIP or logout
        // screens.
        super.onResume();
        refreshUser();
    }

    /**
     * Fills the head image, name, user code, cancel row, login button and VIP date from
     * UserManager and VipManager, or resets them to the logged-out defaults.
     */
    private void refreshUser() {
        if (UserManager.getInstance().isLoggedIn()) {
            ImageLoader.with(iv_head).circle(true).load(UserManager.getInstance().getUserHeader());
            tv_name.setText(UserManager.getInstance().getNickName());
            tv_id.setText(UserManager.getInstance().getUserCode());
            tv_id.setVisibility(View.VISIBLE);
            set_zhuxiao.setVisibility(View.VISIBLE);
            login_btn.setText("退出登录");
            login_btn.setSelected(true);
            if (VipManager.getInstance().isVip()) {
                // Only the text before the first space of the end time is shown, so a value with a
                // date and a time shows just the date part. An empty or null value hides the
                // label.
                String vipEndTime = VipManager.getInstance().getVipEndTime();
                if (TextUtils.isEmpty(vipEndTime)) {
                    tv_vip_time.setVisibility(View.GONE);
                } else {
                    tv_vip_time.setText(TextUtils.concat("vip到期时间:", vipEndTime.split(" ")[0]));
                    tv_vip_time.setVisibility(View.VISIBLE);
                }
            } else {
                tv_vip_time.setVisibility(View.GONE);
            }
        } else {
            // The logged-out branch hides every account-only view and clears login_btn's selected
            // state, so onClick opens login.
            iv_head.setImageResource(R.mipmap.head_defaut);
            tv_name.setText("登录");
            tv_id.setVisibility(View.GONE);
            set_zhuxiao.setVisibility(View.GONE);
            login_btn.setText("登录");
            login_btn.setSelected(false);
            tv_vip_time.setVisibility(View.GONE);
        }

        // This runs last and hides tv_vip_time when message type 100 is reported, whatever
        // visibility the branches above set.
        if (VipManager.getInstance().hasMessageType100()) {
            tv_vip_time.setVisibility(View.GONE);
        }
    }
}
