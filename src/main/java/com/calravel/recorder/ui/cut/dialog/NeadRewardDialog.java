/*
 * Dialog telling the user that a feature needs VIP, opened with a curGet value taken from the TO_
 * constants. init hides the watch-video option and sets the message, but registers click handling
 * for both that option and the VIP row. Tapping the VIP row dismisses the dialog and routes to
 * login when no user is signed in, otherwise to the VIP screen. The video branch checks the
 * network first and passes an inType extra chosen from curGet. The context given to the
 * constructor must be an Activity, because onClick casts mContext to one before starting any
 * screen.
 */
package com.calravel.recorder.ui.cut.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.activity.VideoRewardActivity;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.internet.NetWorkUtils;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.login.UserManager;
import com.login.acticity.LoginActivity;
import com.login.acticity.VipActivity;

@BindLayout(R.layout.dialog_nead_reward)
public class NeadRewardDialog extends BaseDialog {

    private TextView tvMsg1;
    private View    tvToSeeVideo;
    private TextView    tvToVip;
    /**
     * Caller-supplied entry point; onClick only tests it against TO_MAIN, so any other value,
     * including the other TO_ constants, is treated the same way.
     */
    private int curGet;
    public static int TO_MAIN = 1;
    public static int TO_VIDEO_DC = 2;
    public static int TO_VIDEO_EDIT = 3;
    public static int TO_VIDEO_SHARE = 4;

    public NeadRewardDialog(@NonNull Context context,int curGet) {
        super(context);
        this.curGet = curGet;
    }

    @Override
    protected void init() {
        tvMsg1 = findViewById(R.id.tvMsg1);
        tvToSeeVideo = findViewById(R.id.tvToSeeVideo);
        tvToVip = findViewById(R.id.tvToVip);
        tvToVip.setText("充值VIP");
        // The watch-video option is hidden here, yet its listener is still registered below, so
        // making it visible again needs no other change.
        tvToSeeVideo.setVisibility(View.GONE);
        tvMsg1.setText("为了鼓励开发小哥哥，该功能需要VIP方可使用，开发不易，为您造成的困扰敬请谅解，谢谢您的鼓励与支持！！！");
        setOnClickListener(tvToSeeVideo);
        setOnClickListener(R.id.rlToVip);
        setCenter(0.75f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlToVip:
                dismiss();
                // Signed-out users are sent to LoginActivity with neadVip set to true instead of
                // straight to the VIP screen.
                if (!UserManager.getInstance().isLoggedIn()) {
                    UiHelper.with((Activity) mContext)
                            .putExtra("neadVip", true)
                            .start(LoginActivity.class);
                } else {
                    UiHelper.with((Activity) mContext).start(VipActivity.class);
                }
                break;
            case R.id.tvToSeeVideo:
                // Without a connection the click is ignored and the dialog stays open, because the
                // return comes before dismiss.
                if (!NetWorkUtils.isNetworkConnected()) {
                    return;
                }
                dismiss();
                // For example, curGet 1 (TO_MAIN) starts the reward screen with inType 101, while
                // 2, 3 or 4 all give 102.
                if(curGet == TO_MAIN) {
                    UiHelper.with((Activity) mContext).putExtra("inType", 101)
                            .start(VideoRewardActivity.class);
                }else{
                    UiHelper.with((Activity) mContext).putExtra("inType", 102)
                            .start(VideoRewardActivity.class);
                }
                break;
        }
    }

    @Override
    protected void initDialogData() {}

}
