/*
 * Shows one button with a randomly chosen label and, on tap, opens VideoRewardActivity with inType
 * 100. init finds and registers tvToSeeVideo, and initDialogData picks the label. onClick checks
 * connectivity, closes the dialog, records UmHelper.splashRewardAdMainIn and starts the activity.
 */
package com.calravel.recorder.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.activity.VideoRewardActivity;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.internet.NetWorkUtils;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.lib.pay.um.MobclickHelper;

import java.util.Random;

@BindLayout(R.layout.dialog_main_reward)
public class MainRewardDialog extends BaseDialog {

    private TextView tvToSeeVideo;

    private String[] msg = new String[]{
            "为小姐姐赞助一次",
            "为小哥哥赞助一次",
            "为免费赞助一次",
            "为开发赞助一次",
            "为软件赞助一次"
    };

    public MainRewardDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setCenter(0.75f);
        tvToSeeVideo = (TextView) findViewById(R.id.tvToSeeVideo);
        setOnClickListener(tvToSeeVideo);
    }

    @Override
    protected void initDialogData() {
        // nextInt(5) returns 0 to 4, matching the five entries of msg. Adding labels means
        // changing this bound too.
        int i = new Random().nextInt(5);
        tvToSeeVideo.setText(msg[i]);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvToSeeVideo) {
            // When offline, the tap is ignored and the dialog stays open.
            if (!NetWorkUtils.isConnected()){
                return;
            }
            dismiss();
            MobclickHelper.onEvent(mContext, UmHelper.splashRewardAdMainIn);
            // The cast needs the dialog to have been created with an Activity context; any other
            // Context throws ClassCastException here.
            UiHelper.from((Activity) mContext).putExtra("inType", 100).start(VideoRewardActivity.class);
        }
    }
}
