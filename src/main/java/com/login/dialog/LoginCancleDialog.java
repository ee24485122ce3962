/*
 * Asks the user to confirm cancelling the login account. init wires the views and the two buttons,
 * and initDialogData fills in the fixed texts. Only a confirm tap reaches the caller, through
 * LoginCancleCallback.
 */
package com.login.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.lib.pay.R;

public class LoginCancleDialog extends BaseDialog {

  private TextView titleView;
  private TextView contentView;
  private TextView cancelView;
  private TextView sureView;
  private LoginCancleCallback callback;

  public LoginCancleDialog(@NonNull Context context) {
    super(context);
  }

  /**
   * 设置回调
   */
  public void setCallback(LoginCancleCallback callback) {
    this.callback = callback;
  }

  @Override
  protected int getLayout() {
    return R.layout.pay_dialog_pt;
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
    // Registering both buttons routes their taps to onClick, which tells them apart by id.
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
    contentView.setText("是否注销登录账号?");
    cancelView.setText("取消");
    sureView.setText("确定");
  }

  @Override
  public void onClick(View view) {
    // Cancel only closes the dialog. Confirm closes it before notifying, so the callback runs with
    // the dialog already gone. If no callback was set, confirm just closes.
    if (view.getId() == R.id.tv_cancel) {
      dismiss();
    } else if (view.getId() == R.id.tv_sure) {
      dismiss();
      if (callback != null) {
        callback.onConfirm();
      }
    }
  }

  /**
   * Implemented by the caller to run the actual account cancellation after the user confirms.
   */
  public interface LoginCancleCallback {

    /**
     * 回调方法
     */
    void onConfirm();
  }
}
