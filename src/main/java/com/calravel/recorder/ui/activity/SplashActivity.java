/*
 * Entry screen that picks the first route. If this activity is not the task root, it finishes at
 * once. On first run it shows the privacy dialog and initialises libraries only after the user
 * accepts; declining just finishes. Otherwise it initialises libraries at once and asks
 * UserManager whether an ad is needed. The answer leads to SplashAdActivity or MainActivity, and
 * this screen finishes in both cases.
 */
package com.calravel.recorder.ui.activity;

import android.text.SpannableStringBuilder;

import com.api.callback.NeadAdCallback;
import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper3;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.App;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.lib.pay.um.MobclickHelper;
import com.login.UserManager;
import com.login.dialog.PrivacyDialog;

@BindLayout(R.layout.activity_splash)
@BindActivityInit(ActivityInitHelper3.class)
public class SplashActivity extends BaseActivity {
    @Override
    protected void initView() {
        // Returning here skips library setup and routing entirely when this activity is not the
        // root of its task.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        if (SpHelper.isFirst()) {
            toPrcy();
        } else {
            ((App) getApplication()).initLibraries();
            MobclickHelper.onEvent(SplashActivity.this, UmHelper.SPLASH_START);
            // With an ad to show, the splash ad screen comes first; otherwise MainActivity.
            UserManager.getInstance().checkNeedAd(SplashActivity.this, new NeadAdCallback() {
                @Override
                public void neadAd(boolean needAd) {
                    if (needAd) { toAd(); return; }
                    UiHelper.from(SplashActivity.this).finishCurrent().start(MainActivity.class);
                }
            });

        }


    }

    private void toPrcy() {
        final PrivacyDialog privacyDialog = new PrivacyDialog(this);
        privacyDialog.setCallback(new PrivacyDialog.OnPrivacyCallback() {
            @Override
            public void onLeftClick(PrivacyDialog privacyDialog) {
                // Declining closes the dialog and finishes without clearing the first-run flag, so
                // the dialog appears again on the next launch.
                privacyDialog.dismiss();
                finish();
            }

            @Override
            public void onRightClick(PrivacyDialog privacyDialog2) {
                privacyDialog2.dismiss();
                ((App) getApplication()).initLibraries();
                // The first-run flag is cleared only on acceptance, and before the ad check, so
                // later launches go straight to the else branch in initView.
                SpHelper.setFirst(false);
                UserManager.getInstance().checkNeedAd(SplashActivity.this, new NeadAdCallback() {
                    @Override
                    public void neadAd(boolean needAd) {
                        if (needAd) { toAd(); return; }
                        UiHelper.from(SplashActivity.this).finishCurrent().start(MainActivity.class);
                    }
                });
            }

            @Override
            public void onAppendContent(SpannableStringBuilder spannableStringBuilder) {
                // Adds the list of permissions the app uses, and why, to the dialog's text.
                spannableStringBuilder.append("录屏权限(用于录制视频)、读写存储权限(用于保存录制的视频)、录音权限(用于给录制的视频添加声音)、拍照权限(用于在录制视频的时候额外添加画面)，");
            }
        });
        privacyDialog.show();
    }

    private void toAd() {
        UiHelper.from(this).finishCurrent().start(SplashAdActivity.class);
    }
}
