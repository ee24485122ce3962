/*
 * Bottom sheet that shows a payment-in-progress spinner and then a success tick. initDialogData
 * resets it to the loading state. The caller invokes showSuccess when payment succeeds. The tick
 * listener registered in init dismisses the dialog and fires PaySuccessCallback.onSuccess at the
 * end of the tick animation.
 */
package com.login.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.lib.pay.R;
import com.login.loding.LoadingView;
import com.login.loding.TickAnimatorListener;
import com.login.loding.TickView;

public class PaySuccessDialog extends BaseDialog {

  private TickView tickView;
  private LoadingView loadingView;
  private PaySuccessCallback callback;

  public PaySuccessDialog(@NonNull Context context) {
    super(context);
  }

  @Override
  protected int getLayout() {
    return R.layout.pay_dialog_success;
  }

  /**
   * 初始化控件
   */
  @Override
  protected void init() {
    loadingView = (LoadingView) findViewById(R.id.lodView);
    tickView = (TickView) findViewById(R.id.tkView);
    // onTickEnd() dismisses the dialog and then reports success to the callback. onTickStart()
    // does nothing.
    tickView.getConfig().setTickAnimatorListener(new TickAnimatorListener() {
      @Override
      public void onTickEnd(TickView view) {
        dismiss();
        if (callback != null) {
          callback.onSuccess();
        }
      }

      @Override
      public void onTickStart(TickView view) {

      }
    });
    loadingView.setLoadingText("支付中...");
    setOnClickListener(tickView);
    // Slides in from the bottom. cancelable(false) keeps the user from closing it while payment is
    // pending; the tick listener is the only dismiss path here.
    setBottom();
    setBottomIn();
    cancelable(false);
  }

  /**
   * 初始化数据
   */
  @Override
  protected void initDialogData() {
    // Resets to spinner and an unchecked tick, so a dialog shown again does not start in the
    // success state.
    loadingView.setVisibility(View.VISIBLE);
    tickView.setVisibility(View.GONE);
    tickView.setChecked(false);
  }

  /**
   * 设置回调
   */
  public void setCallback(PaySuccessCallback callback) {
    this.callback = callback;
  }

  /**
   * 显示成功
   */
  public void showSuccess() {
    loadingView.setVisibility(View.GONE);
    tickView.setVisibility(View.VISIBLE);
    tickView.setChecked(true);
  }

  public interface PaySuccessCallback {
    /**
     * 成功回调
     */
    void onSuccess();
  }
}
