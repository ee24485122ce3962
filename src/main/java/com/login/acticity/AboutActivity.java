/*
 * Shows the about screen with its title set and the app's version name placed in a text view.
 */
package com.login.acticity;

import android.widget.TextView;

import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.Utils;
import com.lib.pay.R;

/**
 * 关于页面
 */
@BindAction(actionNead = true)
public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.pay_activity_about;
    }

    @Override
    protected void initView() {
        setActionTitle("关于");
        TextView tvCode = findViewById(R.id.tvCode);
        tvCode.setText(Utils.getAppVersionName());
    }
}
