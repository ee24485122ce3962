/*
 * Tells the user a feature needs VIP and offers either a one-time trial or an upgrade.
 * initDialogData picks the mode from UserManager and VipManager and stores it in the cancel
 * button's selected state. onClick reads that state back and routes by login status to the
 * callback, the login screen or the VIP screen. mContext is cast to Activity, so the dialog must
 * be built with an Activity.
 */
package com.login.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.lib.pay.R;
import com.login.UserManager;
import com.login.VipManager;
import com.login.acticity.LoginActivity;
import com.login.acticity.VipActivity;

public class NeadPayDialog extends BaseDialog {

  private TextView titleView;
  private TextView contentView;
  private TextView cancelView;
  private TextView sureView;
  private ShiYongCallback callback;

  public NeadPayDialog(@NonNull Context context) {
    super(context);
  }

  /**
   * 设置回调
   */
  public void setCallback(ShiYongCallback callback) {
    this.callback = callback;
  }

  @Override
  protected int getLayout() {
    return R.layout.pay_dialog_neadpay;
  }

  /**
   * 初始化控件
   */
  @Override
  protected void init() {
    titleView = (TextView) findViewById(R.id.tv_title);
    contentView = (TextView) findViewById(R.id.tv_content);
    cancelView = (TextView) findViewById(R.id.tv_cancel);
    sureView = (TextView) findViewById(R.id.tv_sure);
    setOnClickListener(cancelView);
    setOnClickListener(sureView);
    setCenter(0.75f);
  }

  /**
   * 初始化数据
   */
  @Override
  protected void initDialogData() {
    titleView.setText("提示");
    // Trial mode needs both conditions. The selected flag on cancelView is what onClick later uses
    // to tell "去试用" from a plain "取消".
    if (UserManager.getInstance().isTestFlagUnset()
        && VipManager.getInstance().hasMessageType100()) {
      contentView.setText("该功能需要升级为VIP方可使用,新用户可免费试用一次!");
      cancelView.setText("去试用");
      sureView.setText("去升级");
      cancelView.setSelected(true);
    } else {
      contentView.setText("该功能需要升级为VIP方可使用");
      cancelView.setText("取消");
      sureView.setText("去升级");
      cancelView.setSelected(false);
    }
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.tv_cancel) {
      dismiss();
      // In plain cancel mode the button is not selected, so the tap only dismisses.
      if (view.isSelected()) {
        // A trial needs a logged-in user. Otherwise the user is sent to log in, and no callback
        // fires.
        if (UserManager.getInstance().isLoggedIn()) {
          if (callback != null) {
            callback.onTry();
          }
        } else {
          //去登录
          UiHelper.with((Activity) mContext).startActivity(LoginActivity.class);
        }
      }
    } else if (view.getId() == R.id.tv_sure) {
      dismiss();
      // Logged-in users go straight to VipActivity. Others go to LoginActivity with neadVip set to
      // true, so the login flow knows an upgrade was requested.
      if(UserManager.getInstance().isLoggedIn()) {
        //去升级
        UiHelper.with((Activity) mContext).startActivity(VipActivity.class);
      } else {
        //去登录
        UiHelper.with((Activity) mContext).putExtra("neadVip", true).startActivity(LoginActivity.class);
      }
    }
  }
}
