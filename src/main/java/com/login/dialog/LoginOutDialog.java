/*
 * Asks the user to confirm logging out and, on confirm, performs the logout itself. No callback is
 * involved; the outcome is announced through RxBus.
 */
package com.login.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.api.bean.LoginBean;
import com.api.bean.VipInfoBean;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.lib.pay.R;
import com.login.UserManager;
import com.login.VipManager;

public class LoginOutDialog extends BaseDialog {

  private TextView titleView;
  private TextView contentView;
  private TextView cancelView;
  private TextView sureView;

  public LoginOutDialog(@NonNull Context context) {
    super(context);
  }

  @Override
  protected int getLayout() {
    return R.layout.pay_dialog_pt;
  }

  @Override
  protected void init() {
    titleView = (TextView) findViewById(R.id.tv_title);
    contentView = (TextView) findViewById(R.id.tv_content);
    cancelView = (TextView) findViewById(R.id.tv_cancel);
    sureView = (TextView) findViewById(R.id.tv_sure);
    // Both buttons are routed to onClick, which dispatches on their ids.
    setOnClickListener(cancelView);
    setOnClickListener(sureView);
    setCenter(0.75f);
  }

  @Override
  protected void initDialogData() {
    titleView.setText("提示");
    contentView.setText("是否退出登录?");
    cancelView.setText("取消");
    sureView.setText("确定");
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.tv_cancel) {
      dismiss();
    } else if (view.getId() == R.id.tv_sure) {
      dismiss();
      // Logout replaces the stored login and VIP info with freshly constructed empty beans, rather
      // than clearing them. Both are saved before the "user_login_out" event is posted, so
      // subscribers reading the managers see the logged-out state.
      UserManager.getInstance().saveLoginBean(new LoginBean());
      VipManager.getInstance().saveVipInfo(new VipInfoBean());
      //通知已退出登录
      RxBus.getInstance().post("user_login_out");
    }
  }
}
