/*
 * A variant of the VIP-required prompt built around two tap targets: an upgrade area and an
 * optional video-trial link. The video link is shown only under the same UserManager/VipManager
 * conditions as the trial in NeadPayDialog. Taps route to login, VipActivity or
 * ShiYongCallback.onTry depending on login state. mContext must be an Activity because of the
 * casts in onClick.
 */
package com.login.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.lib.pay.R;
import com.login.UserManager;
import com.login.VipManager;
import com.login.acticity.LoginActivity;
import com.login.acticity.VipActivity;

public class NeadPayDialog2 extends BaseDialog {

  private View videoView;
  private ShiYongCallback callback;

  public NeadPayDialog2(@NonNull Context context) {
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
    return R.layout.pay_dialog_pay2;
  }

  /**
   * 初始化控件
   */
  @Override
  protected void init() {
    videoView = findViewById(R.id.tvToSeeVideo);
    setOnClickListener(R.id.rlToVip);
    // The upgrade area is registered by id and the video link by view; both land in onClick.
    setOnClickListener(videoView);
    setCenter(0.75f);
  }

  /**
   * 初始化数据
   */
  @Override
  protected void initDialogData() {
    if (UserManager.getInstance().isTestFlagUnset()
        && VipManager.getInstance().hasMessageType100()) {
      // A GONE view receives no taps, so onClick's video branch can only run when this condition
      // held.
      videoView.setVisibility(View.VISIBLE);
    } else {
      videoView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View view) {
    // Mirrors NeadPayDialog's upgrade button: not logged in leads to LoginActivity with neadVip
    // true, logged in leads to VipActivity.
    if (view.getId() == R.id.rlToVip) {
      dismiss();
      if (!UserManager.getInstance().isLoggedIn()) {
        //去登录
        UiHelper.with((Activity) mContext).putExtra("neadVip", true).startActivity(LoginActivity.class);
      } else {
        //去购买
        UiHelper.with((Activity) mContext).startActivity(VipActivity.class);
      }
    } else if (view.getId() == R.id.tvToSeeVideo) {
      dismiss();
      // The trial callback only runs for a logged-in user. A logged-out user is sent to
      // LoginActivity without the neadVip extra.
      if (UserManager.getInstance().isLoggedIn()) {
        if (callback != null) {
          //观看视频
          callback.onTry();
        }
      } else {
        //去登录
        UiHelper.with((Activity) mContext).startActivity(LoginActivity.class);
      }
    }
  }
}
