/*
 * Edits two floating-window settings and links to the anchor settings screen. The slideXuanFu
 * switch needs overlay permission. If it is turned on without permission, the switch is reset to
 * off, false is saved, isToXuanFuPermission is set and the permission screen opens. onResume then
 * checks the permission once; if it is granted, it turns the switch back on, saves true and shows
 * the small window. The second switch is stored inverted, so checked means the record-show flag is
 * false.
 */
package com.calravel.recorder.ui.activity;

import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper2;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.widget.SlideButton;
import com.calravel.recorder.ui.window.ScWindowManager;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.windowpermission.PermissionManager;
import com.lib.pay.um.MobclickHelper;

@BindLayout(R.layout.activity_window_setting)
@BindAction(actionNead = true, actionBackground = R.color.color_main
        , actionTitle = R.string.record_string_setting_window, actionBackImage = R.mipmap.ic_batch_back
        , actionTitleColor = R.color.lib_white)
@BindActivityInit(ActivityInitHelper2.class)
public class SettingWindowActivity extends BaseActivity {
    private SlideButton slideXuanFu;
    private SlideButton slideTm;
    /**
     * Set only when this screen sends the user to request overlay permission, so onResume knows to
     * check again. It is cleared on the first resume after that.
     */
    private boolean isToXuanFuPermission;

    @Override
    protected void initClick() {
        //主播设置
        setOnClickListener(R.id.rlAnchor);
        slideXuanFu.setOnCheckedListener(new SlideButton.SlideButtonOnCheckedListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    if (!PermissionManager.hasPermission(SettingWindowActivity.this)) {
                        isToXuanFuPermission = true;
                        // The switch and the stored flag are pushed back to off, so neither
                        // reports the window as enabled while permission is missing.
                        slideXuanFu.setChecked(false);
                        SpHelper.setVideoNeedXf(false);
                        PermissionManager.requestPermission(SettingWindowActivity.this);
                    } else {
                        SpHelper.setVideoNeedXf(true);
                        // The small window is shown only on the branch where permission is already
                        // held.
                        ScWindowManager.getInstance().showSmallWindow();
                    }
                } else {
                    SpHelper.setVideoNeedXf(false);
                    ScWindowManager.getInstance().hideAllWindows();
                }
            }
        });
        slideTm.setOnCheckedListener(new SlideButton.SlideButtonOnCheckedListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Stored inverted: checked saves false to setVideoRecShow and unchecked saves
                // true. initData applies the same inversion when loading.
                SpHelper.setVideoRecShow(!isChecked);
            }
        });
    }

    @Override
    protected void initData() {
        slideXuanFu.setChecked(SpHelper.isVideoNeedXf());
        // Inverted again here to match the listener, so a stored true leaves the switch unchecked.
        slideTm.setChecked(!SpHelper.isVideoRecShow());
    }

    @Override
    protected void initView() {
        slideXuanFu = ((SlideButton) findViewById(R.id.slideXuanFu));
        slideTm = ((SlideButton) findViewById(R.id.slideTm));
        slideXuanFu.setColors(
                ResourceUtils.getColor2(R.color.color_slid2),
                ResourceUtils.getColor2(R.color.color_main_tm),
                ResourceUtils.getColor2(R.color.lib_white),
                ResourceUtils.getColor2(R.color.color_main),
                ResourceUtils.getColor2(R.color.color_slid2)
        );
        slideTm.setColors(
                ResourceUtils.getColor2(R.color.color_slid2),
                ResourceUtils.getColor2(R.color.color_main_tm),
                ResourceUtils.getColor2(R.color.lib_white),
                ResourceUtils.getColor2(R.color.color_main),
                ResourceUtils.getColor2(R.color.color_slid2)
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAnchor:
                // The analytics event is sent before SettingAnchorActivity starts.
                MobclickHelper.onEvent(this, UmHelper.SETTING_ANCHOR);
                UiHelper.from(this).start(SettingAnchorActivity.class);
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the check, so a denied request is not rechecked on later
        // resumes and the switch stays off.
        if (isToXuanFuPermission) {
            isToXuanFuPermission = false;
            if (PermissionManager.hasPermission(this)) {
                slideXuanFu.setChecked(true);
                SpHelper.setVideoNeedXf(true);
                ScWindowManager.getInstance().showSmallWindow();
            }
        }
    }
}
