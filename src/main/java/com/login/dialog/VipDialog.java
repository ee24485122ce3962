/*
 * Bottom payment sheet for one price plan, letting the user choose Alipay or WeChat. setPriceBean
 * must be called before the dialog is shown. init hides each payment method when its VipManager
 * flag is set, and initDialogData preselects a visible one through onClick. The pay button closes
 * the sheet and hands the bean and a method code to PayCallback.
 */
package com.login.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.api.bean.VipPriceBean;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.lib.pay.R;
import com.login.VipManager;

public class VipDialog extends BaseDialog {

  private TextView priceView;
  private View alipayContainer;
  private View wechatContainer;
  private PayCallback callback;
  private VipPriceBean.ShowPriceTypesBean priceBean;

  public VipDialog(@NonNull Context context) {
    super(context);
  }

  /**
   * 设置回调
   */
  public void setCallback(PayCallback callback) {
    this.callback = callback;
  }

  @Override
  protected int getLayout() {
    return R.layout.pay_popup_pay;
  }

  /**
   * 初始化控件
   */
  @Override
  protected void init() {
    priceView = (TextView) findViewById(R.id.tv_price);
    alipayContainer = findViewById(R.id.ll_alipay_container);
    wechatContainer = findViewById(R.id.ll_wechat_container);
    // Message type 300 hides WeChat and type 400 hides Alipay. If both are set, both are hidden,
    // and initDialogData still selects the hidden WeChat container.
    if (VipManager.getInstance().hasMessageType300()) {
      wechatContainer.setVisibility(View.GONE);
    } else {
      wechatContainer.setVisibility(View.VISIBLE);
    }
    if (VipManager.getInstance().hasMessageType400()) {
      alipayContainer.setVisibility(View.GONE);
    } else {
      alipayContainer.setVisibility(View.VISIBLE);
    }
    setOnClickListener(alipayContainer);
    setOnClickListener(wechatContainer);
    setOnClickListener(R.id.tv_pay);
    setBottom();
    setBottomIn();
  }

  /**
   * 初始化数据
   */
  @Override
  protected void initDialogData() {
    // Preselects Alipay by simulating a tap, or WeChat when Alipay is hidden. setPriceBean must
    // be called first, because the tap reads priceBean.
    onClick(alipayContainer.getVisibility() == View.VISIBLE ? alipayContainer : wechatContainer);
  }

  /**
   * The method taps only toggle the selected states and show that method's price; nothing is paid
   * until tv_pay is tapped. Both method branches read priceBean, so a null bean fails here.
   */
  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.ll_alipay_container) {
      alipayContainer.setSelected(true);
      wechatContainer.setSelected(false);
      priceView.setText(String.valueOf(priceBean.getAliPrice()));
    } else if (view.getId() == R.id.ll_wechat_container) {
      alipayContainer.setSelected(false);
      wechatContainer.setSelected(true);
      priceView.setText(String.valueOf(priceBean.getWechatPrice()));
    } else if (view.getId() == R.id.tv_pay) {
      dismiss();
      if (callback != null) {
        // 1: 支付宝, 2: 微信
        if (alipayContainer.isSelected()) {
          callback.onPay(priceBean, 1);
        } else {
          callback.onPay(priceBean, 2);
        }
      }
    }
  }

  /**
   * Stores the plan only. The displayed price is refreshed on the next method tap or
   * initDialogData, not here.
   */
  public void setPriceBean(VipPriceBean.ShowPriceTypesBean priceBean) {
    this.priceBean = priceBean;
  }

  public interface PayCallback {

    /**
     * 支付回调
     */
    void onPay(VipPriceBean.ShowPriceTypesBean priceBean, int selectIndex);
  }
}
