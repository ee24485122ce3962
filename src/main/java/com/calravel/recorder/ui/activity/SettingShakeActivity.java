/*
 * Binds one slide switch to the stored shake flag in SpHelper. initView finds the switch and sets
 * its colours, initData sets its state from the saved flag, and initClick saves each later toggle.
 */
package com.calravel.recorder.ui.activity;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper2;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.widget.SlideButton;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ResourceUtils;

@BindLayout(R.layout.activity_shake_setting)
@BindAction(actionNead = true, actionBackground = R.color.color_main
        , actionTitle = R.string.record_string_setting_shake, actionBackImage = R.mipmap.ic_batch_back
        , actionTitleColor = R.color.lib_white)
@BindActivityInit(ActivityInitHelper2.class)
public class SettingShakeActivity extends BaseActivity {

    private SlideButton slideYaoYao;

    @Override
    protected void initClick() {
        slideYaoYao.setOnCheckedListener(new SlideButton.SlideButtonOnCheckedListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Each change is written immediately, with no separate save step and no undo.
                SpHelper.setVideoShake(isChecked);
            }
        });
    }

    @Override
    protected void initData() {
        // The switch reflects the stored value only once initView has found it, because this line
        // needs slideYaoYao to be non-null.
        slideYaoYao.setChecked(SpHelper.isVideoShake());
    }

    @Override
    protected void initView() {
        slideYaoYao = ((SlideButton) findViewById(R.id.slideYaoYao));
        // The five resource colours are passed in the same order as for the two switches on the
        // window settings screen, so all three switches look alike.
        slideYaoYao.setColors(
                ResourceUtils.getColor2(R.color.color_slid2),
                ResourceUtils.getColor2(R.color.color_main_tm),
                ResourceUtils.getColor2(R.color.lib_white),
                ResourceUtils.getColor2(R.color.color_main),
                ResourceUtils.getColor2(R.color.color_slid2)
        );
    }
}
