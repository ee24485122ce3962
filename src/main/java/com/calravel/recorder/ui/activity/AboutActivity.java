/*
 * About screen with a fixed version label, a tap counter on one row and an ad-push toggle whose
 * state persists in SpUtil under group "about", key "tskg". initView reads the stored flag into
 * the toggle's selected state and text, and it shows the toggle row only when VipManager reports
 * message type 200. initClick uses rlTs and tv_item_setting_title, which initView assigns, so it
 * relies on initView running first.
 */
package com.calravel.recorder.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper2;
import com.calravel.recorder.helper.SpHelper;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.db.sp.SpUtil;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.login.VipManager;

@BindAction(actionTitle = R.string.record_string_about,
        actionTitleColor = R.color.lib_white,
        actionNead = true,
        actionBackground = R.color.color_main,//顶部背景
        actionBackImage = R.mipmap.ic_batch_back)
@BindActivityInit(ActivityInitHelper2.class)
@BindLayout(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
    private TextView tv_item_setting_title;
    private View rlTs;

    @Override
    protected void initClick() {
        findViewById(R.id.rlYs).setOnClickListener(new View.OnClickListener() {
            // Counts taps for this listener only and is never stored, so it starts again at zero
            // when the activity is recreated.
            private int index;

            @Override
            public void onClick(View v) {
                index++;
                // Taps one to four do nothing. The fifth tap and every later one clear the
                // SpHelper flag and show the toast again, because index keeps growing.
                if (index >= 5) {
                    SpHelper.clearNeedDaochu();
                    ToastUtils.showShort("已开启免广告导出彩蛋！！！");
                }
            }
        });
        rlTs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog covers the 1500 ms delay. After it, the selected state flips
                // and the stored flag and label follow it, using the same mapping as initView.
                getLoading().show(null);
                HanderUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_item_setting_title.setSelected(!tv_item_setting_title.isSelected());
                        if (tv_item_setting_title.isSelected()) {
                            SpUtil.putBoolean("about", "tskg", true);
                            tv_item_setting_title.setText("开启广告推送");
                        } else {
                            SpUtil.putBoolean("about", "tskg", false);
                            tv_item_setting_title.setText("关闭广告推送");
                        }
                        getLoading().dismiss(null);
                    }
                }, 1500);
            }
        });
    }


    @Override
    protected void initView() {
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        // The label is the fixed text v1.0.0, not a value read from the package at runtime.
        tvVersion.setText(TextUtils.concat("v", "1.0.0"));

        tv_item_setting_title = (TextView) findViewById(R.id.tv_item_setting_title);
        rlTs = findViewById(R.id.rlTs);

        // With no stored value the default false applies, so the toggle starts unselected.
        if (!SpUtil.getBoolean("about", "tskg", false)) {
            tv_item_setting_title.setText("关闭广告推送");
            tv_item_setting_title.setSelected(false);
        } else {
            tv_item_setting_title.setText("开启广告推送");
            tv_item_setting_title.setSelected(true);
        }

        if (!VipManager.getInstance().hasMessageType200()) {
            rlTs.setVisibility(View.GONE);
        } else {
            rlTs.setVisibility(View.VISIBLE);
        }
    }
}
