/*
 * Shows the app's privacy consent text with two tappable links and two buttons, none of which
 * decide anything themselves. init assembles the whole text in a SpannableStringBuilder, and the
 * caller's callback can insert its own permission text partway through. Button taps are forwarded
 * to the callback with this dialog, and the caller chooses to dismiss, proceed or exit.
 */
package com.login.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.syrifen.liblibrary.helper.DataHelper;
import com.syrifen.liblibrary.helper.SpannableStringHenler;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.lib.pay.R;
import com.login.acticity.H5Activity;

public class PrivacyDialog extends BaseDialog {

  private OnPrivacyCallback callback;
  private TextView contentView;
  private SpannableStringBuilder contentBuilder;

  public PrivacyDialog(@NonNull Context context) {
    super(context);
  }

  @Override
  protected int getLayout() {
    return R.layout.pay_dialog_privacy;
  }

  @Override
  protected void init() {
    // The text is rebuilt from scratch in init, so whatever the callback appends is part of it
    // only if the callback was set beforehand.
    contentBuilder = new SpannableStringBuilder();
    contentBuilder.append("感谢您下载");
    contentBuilder.append(mContext.getString(R.string.app_name));
    contentBuilder.append("!\n");
    contentBuilder.append("我们非常重视您的个人信息和隐私保护。为更好地保障您的个人权益，在使用我们产品前，请务必审慎阅读、充分理解");
    contentBuilder.append(mContext.getString(R.string.app_name));
    // Each link is an orange clickable span that opens H5Activity with the URL from DataHelper's
    // data and a page title. mContext must be an Activity for the cast.
    SpannableStringHenler.appendClickableText(contentBuilder, "《用户服务协议》", Color.parseColor("#f7600d"),
        new SpannableStringHenler.SpannableStringClickListener() {
          @Override
          public void onClick2() {
            UiHelper.with((Activity) mContext)
                .putExtra("key_url", DataHelper.getInstance().getData().XIEYI)
                .putExtra("key_title", "用户服务协议")
                .startActivity(H5Activity.class);
          }
        });
    contentBuilder.append("、");
    SpannableStringHenler.appendClickableText(contentBuilder, "《隐私政策》", Color.parseColor("#f7600d"),
        new SpannableStringHenler.SpannableStringClickListener() {
          @Override
          public void onClick2() {
            UiHelper.with((Activity) mContext)
                .putExtra("key_url", DataHelper.getInstance().getData().ZHEENGCE)
                .putExtra("key_title", "隐私政策")
                .startActivity(H5Activity.class);
          }
        });
    contentBuilder.append("各条款，我们会按照上述政策收集、存储、保护和使用您的个人信息。\n");
    contentBuilder.append("基于您的明示授权，我们会在您同意之后获取设备信息"
        + "(通过GetConnectionInfo方法获取Wifi信息；通过GetSSID获取ssid；通过android开放的方法获取IMEI/MAC/Android ID/IDFA等),"
        + "用于数据统计。");
    contentBuilder.append(
        "在支付时获取设备信息、网络信息，IMEI，IMSI，Android ID，MAC地址，硬件序列号，ICCID，SSID，BSSID，传感器信息，网络类型，运营商信息，WIFI状态/参数/列表，设备品牌，设备型号等用于您登录账户和支付过程中的安全风控。");
    contentBuilder.append("在使用广告时我们会获取手机应用安装列表。");
    contentBuilder.append("在使用功能时需要");
    // The caller's text lands right after "在使用功能时需要" and before "您有权拒绝授权", so it should complete
    // that sentence, for example by naming the permissions a feature needs. With no callback set
    // at this point, the sentence is left unfinished.
    if (callback != null) {
      callback.onAppendContent(contentBuilder);
    }
    contentBuilder.append("您有权拒绝授权。更多详情敬请参阅上述条款。\n");
    contentBuilder.append("如您同意，请点击\"同意\"开始接收我们的服务。");
    contentView = (TextView) findViewById(R.id.dlg_content);
    // Without link movement the clickable spans would render but not respond to taps.
    SpannableStringHenler.enableLinkMovement(contentView);
    contentView.setLinksClickable(true);
    contentView.setText(contentBuilder);
    setOnClickListener(R.id.dlg_left_btn);
    setOnClickListener(R.id.dlg_right_btn);
    cancelable(false);
    setCenter(0.75f);
  }

  @Override
  public void onClick(View view) {
    // With no callback, both buttons do nothing. Neither button dismisses here; that is left to
    // the callback, which receives this dialog.
    if (callback == null) {
      return;
    }
    if (view.getId() == R.id.dlg_left_btn) {
      callback.onLeftClick(this);
    } else if (view.getId() == R.id.dlg_right_btn) {
      callback.onRightClick(this);
    }
  }

  /**
   * Returns this so it can be chained on construction; call it before the dialog is initialised so
   * onAppendContent takes part in building the text.
   */
  public PrivacyDialog setCallback(OnPrivacyCallback callback) {
    this.callback = callback;
    return this;
  }

  public interface OnPrivacyCallback {

    void onAppendContent(SpannableStringBuilder contentBuilder);

    void onRightClick(PrivacyDialog base);

    void onLeftClick(PrivacyDialog base);
  }
}
