/*
 * Drives the main recording screen. It loads stored preferences into the orientation, resolution,
 * audio and floating-window controls, and writes user choices back through SpHelper. It starts and
 * stops recording by posting integer codes on RxBus instead of calling the recorder directly. One
 * RxBus subscriber, registered in initClick, takes the codes that come back and updates the timer,
 * the pause button, ivZb, the loading dialog and the button layout, which changeUpUI animates.
 * initView must run before initClick and initData, because both use the views and sizes it
 * assigns. onResume completes the overlay and notification permission flows a click began, using
 * two one-shot flags.
 */
package com.calravel.recorder.ui.fragment;

import android.animation.ValueAnimator;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.RecorderHelper;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.activity.SettingActivity2;
import com.calravel.recorder.ui.dialog.RecTsDialog;
import com.calravel.recorder.ui.emu.Ratio;
import com.calravel.recorder.ui.widget.SlideButton;
import com.calravel.recorder.ui.window.ScWindowManager;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.http.rx.RxBusCallback;
import com.syrifen.liblibrary.http.rx.RxBusInit;
import com.syrifen.liblibrary.ui.dialog.LoadingDialog;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;
import com.syrifen.liblibrary.ui.notification.permission.NotifyPermissionHelper;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.windowpermission.PermissionManager;
import com.lib.pay.um.MobclickHelper;

@BindLayout(R.layout.fragment_main2)
public class MainFragment2 extends BaseFragment {
    private View llToNotifi;
    private ImageView ivUp, ivUpPaseResum, ivZb;
    private TextView tvUp, tv480, tv720, tv1080, tvTrans, tvTime;
    private ImageView ivRecod;
    private SlideButton slideMainXuanFu;
    /**
     * cutSize and recSize are the two button sizes in pixels that changeUpUI animates between, and
     * deleteSize is their difference.
     */
    private int cutSize, deleteSize;
    private int recSize;
    /**
     * Turns the animated size change into a margin; initView sets it to (recSize + bottomSize) /
     * deleteSize.
     */
    private float flIndex;
    /**
     * Mirrors SpHelper.isUpRight(): true while tvUp is the chosen mode and false while tvTrans is.
     */
    private boolean isUpRecod;
    private LoadingDialog loadingDialog;
    /**
     * Set just before leaving for a permission screen; onResume reads each flag once and clears
     * it.
     */
    private boolean isToXuanFuPermission, isToNotifyPermission;

    @Override
    protected void initClick() {
        setOnClickListener(R.id.flSet);
        setOnClickListener(ivUp);
        setOnClickListener(ivUpPaseResum);
        setOnClickListener(tvTrans);
        setOnClickListener(tvUp);
        setOnClickListener(llToNotifi);
        setOnClickListener(tv480);
        setOnClickListener(tv720);
        setOnClickListener(tv1080);
        setOnClickListener(ivRecod);
        setOnClickListener(ivZb);
        slideMainXuanFu.setOnCheckedListener(new SlideButton.SlideButtonOnCheckedListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Switching on without overlay permission puts the switch back, stores false and
                // opens the permission request, and isToXuanFuPermission makes onResume check the
                // result.
                if (isChecked) {
                    if (!PermissionManager.checkPermission(mContext)) {
                        isToXuanFuPermission = true;
                        slideMainXuanFu.setChecked(false);
                        SpHelper.setVideoNeedXf(false);
                        PermissionManager.applyPermission(mContext);
                    } else {
                        SpHelper.setVideoNeedXf(true);
                        ScWindowManager.getInstance().showFloatWindow();
                    }
                } else {
                    SpHelper.setVideoNeedXf(false);
                    ScWindowManager.getInstance().hideAllWindows();
                }
            }
        });
        // A single subscriber for every Integer posted on RxBus, bound to this fragment; codes not
        // listed here are ignored.
        new RxBusInit<Integer>(Integer.class, this, new RxBusCallback<Integer>() {
            @Override
            public void rxBusNext(Integer o) {
                switch (o) {
                    case 1000:
                        // changeUpUI(true) moves the buttons into the recording layout and sets
                        // the stop icon, and the event logged depends on the current orientation.
                        changeUpUI(true);
                        if (isUpRecod) {
                            MobclickHelper.onEvent(mContext, UmHelper.startUpRecord);
                        } else {
                            MobclickHelper.onEvent(mContext, UmHelper.startTransRecord);
                        }
                        // falls through: starting also refreshes the elapsed time
                    case 1001:
                        // getElapsedTime is divided by 1000 because formatElapsedTime takes
                        // seconds; for example 75000 becomes 75 and shows as 01:15.
                        String elapsedTime = DateUtils.formatElapsedTime(null, RecorderHelper.getInstance().getElapsedTime() / 1000);
                        tvTime.setText(elapsedTime);
                        break;
                    // ivUpPaseResum's selected state changes only here and in changeUpUI, never
                    // straight from a click.
                    case 1008:
                        ivUpPaseResum.setSelected(true);
                        break;
                    case 1011:
                        ivUpPaseResum.setSelected(false);
                        break;
                    // Return to idle: closes the saving dialog opened on 1003, resets the timer
                    // text, shows the floating window again and animates the buttons back.
                    case 1002:
                        loadingDialog.dismiss();
                        tvTime.setText("00:00");
                        ScWindowManager.getInstance().showFloatWindow();
                        changeUpUI(false);
                        break;
                    case 1003:
                        // This fragment posts this code itself when ivUp is pressed during
                        // recording, so the saving dialog appears as soon as stopping begins.
                        loadingDialog.show();
                        break;
                    case 5:
                        ivZb.setSelected(true);
                        break;
                    case 6:
                        ivZb.setSelected(false);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flSet:
                MobclickHelper.onEvent(mContext, UmHelper.startSetting);
                UiHelper.from(MainFragment2.this)
                        .startActivity(SettingActivity2.class);
                break;
            case R.id.ivZb:
                // Only bus codes 5 and 6 change ivZb's selected state, so a click just asks for
                // showCamera or hideCamera and waits for the code to update the icon; without
                // overlay permission it opens the request and shows a toast.
                if (!ivZb.isSelected()) {
                    if (!PermissionManager.checkPermission(mContext)) {
                        PermissionManager.applyPermission(mContext);
                        ToastUtils.showShort("主播模式需要开启悬浮窗权限");
                    } else {
                        ScWindowManager.getInstance().showCamera();
                    }
                } else {
                    ScWindowManager.getInstance().hideCamera();
                }
                break;
            case R.id.ivRecod:
                // A selected ivRecod means audio is off, since initData sets it to !isNeedAudio.
                // The preference therefore stores the current selected value before the toggle: a
                // click while selected stores true and deselects.
                if (ivRecod.isSelected()) {
                    ToastUtils.showShort("已开启录屏录音");
                } else {
                    ToastUtils.showShort("已关闭录屏录音");
                }
                SpHelper.setNeedAudioPref(ivRecod.isSelected());
                ivRecod.setSelected(!ivRecod.isSelected());
                break;
            case R.id.ivUpPaseResum:
                // Pause and resume are sent as bus codes, 1010 while the recorder reports a pause
                // and 1009 otherwise; the icon changes only when 1008 or 1011 comes back.
                if (RecorderHelper.getInstance().isRecordPaused()) {
                    RxBus.getInstance().post(1010);
                } else {
                    RxBus.getInstance().post(1009);
                }
                break;
            case R.id.tv480:
                // The resolution is locked while the service records; otherwise refreshRatio
                // updates the three labels and stores the choice.
                if (RecorderHelper.getInstance().isServiceRecording()) {
                    ToastUtils.showShort("正在录制中....");
                } else {
                    refreshRatio(Ratio.RATION_480);
                }
                break;
            case R.id.tv720:
                if (RecorderHelper.getInstance().isServiceRecording()) {
                    ToastUtils.showShort("正在录制中....");
                } else {
                    refreshRatio(Ratio.RATION_720);
                }
                break;
            case R.id.tv1080:
                if (RecorderHelper.getInstance().isServiceRecording()) {
                    ToastUtils.showShort("正在录制中....");
                } else {
                    refreshRatio(Ratio.RATION_1080);
                }
                break;
            case R.id.llToNotifi:
                // Set before opening the notification settings so that onResume knows to check the
                // permission again.
                isToNotifyPermission = true;
                NotifyPermissionHelper.initialize(mContext);
                break;
            case R.id.tvTrans:
                // Does nothing if tvTrans is already the chosen mode, and refuses with a toast
                // while recording, so the orientation never changes during a recording.
                if (!isUpRecod) {
                    return;
                }
                if (RecorderHelper.getInstance().isServiceRecording()) {
                    ToastUtils.showShort("正在竖屏录制中....");
                    return;
                }
                isUpRecod = false;
                tvTrans.setSelected(true);
                tvUp.setSelected(false);
                ivUp.setImageResource(R.mipmap.transverse_backup_press);
                SpHelper.setUpRight(false);
                break;
            case R.id.tvUp:
                // Works like the tvTrans case: it does nothing if tvUp is already chosen and is
                // blocked while recording.
                if (isUpRecod) {
                    return;
                }
                if (RecorderHelper.getInstance().isServiceRecording()) {
                    ToastUtils.showShort("正在横屏录制中....");
                    return;
                }
                ivUp.setImageResource(R.mipmap.upright_backup_press);
                isUpRecod = true;
                tvUp.setSelected(true);
                tvTrans.setSelected(false);
                SpHelper.setUpRight(true);
                break;
            case R.id.ivUp:
                // The first press shows RecTsDialog and clears the flag before showing it, so the
                // dialog appears once. The start-or-stop choice then runs in its callback and
                // checks the recording state at that moment.
                if (SpHelper.isNewUserRec()) {
                    SpHelper.setNewUserRec(false);
                    new RecTsDialog(mContext)
                            .setTsCallback(new RecTsDialog.RecTsCallback() {
                                @Override
                                public void callback() {
                                    if (!RecorderHelper.getInstance().isServiceRecording()) {
                                        RxBus.getInstance().post(1005);
                                    } else {
                                        RxBus.getInstance().post(1003);
                                    }
                                }
                            })
                            .show();
                } else {
                    // When not recording it posts 1005 to start; when recording it posts 1003,
                    // which the subscriber in initClick also handles by showing the saving dialog.
                    if (!RecorderHelper.getInstance().isServiceRecording()) {
                        RxBus.getInstance().post(1005);
                    } else {
                        RxBus.getInstance().post(1003);
                    }
                }
                break;
        }
    }

    @Override
    protected void initData() {
        // Restores the orientation choice, the two label states and ivUp's idle icon from
        // SpHelper.
        isUpRecod = SpHelper.isUpRight();
        if (isUpRecod) {
            tvTrans.setSelected(false);
            tvUp.setSelected(true);
            ivUp.setImageResource(R.mipmap.upright_backup_press);
        } else {
            tvTrans.setSelected(true);
            tvUp.setSelected(false);
            ivUp.setImageResource(R.mipmap.transverse_backup_press);
        }

        // The banner asks for notifications only while they are off.
        llToNotifi.setVisibility(NotifyPermissionHelper.hasPermission() ? View.GONE : View.VISIBLE);

        // The resolution is 1080 unless isNeedDaochu is true and isAdSaveP1080Today is false, in
        // which case it is 720. refreshRatio writes the result back, so every initData replaces
        // the stored ratio.
        if (SpHelper.isNeedDaochu()) {
            if (SpHelper.isAdSaveP1080Today()) {
                refreshRatio(Ratio.RATION_1080);
            } else {
                refreshRatio(Ratio.RATION_720);
            }
        } else {
            refreshRatio(Ratio.RATION_1080);
        }
        // Selected means audio off, the reverse of isNeedAudio; the ivRecod click handler depends
        // on this.
        ivRecod.setSelected(!RecorderHelper.getInstance().isNeedAudio());
    }

    @Override
    protected void initView() {
        // Example with cutSize 120 px, recSize 100 px and bottomSize 10 px: deleteSize is 20 and
        // flIndex is 110 / 20 = 5.5, so a full animation moves the margins by 5.5 × 20 = 110 px.
        cutSize = ResourceUtils.getDimensionPixelSize2(R.dimen.base120dp);
        recSize = ResourceUtils.getDimensionPixelSize2(R.dimen.base100dp);
        int bottomSize = ResourceUtils.getDimensionPixelSize2(R.dimen.base10dp);
        deleteSize = cutSize - recSize;
        flIndex = 1.0f * (recSize + bottomSize) / deleteSize;

        ivUp = (ImageView) findViewById(R.id.ivUp);
        ivUpPaseResum = (ImageView) findViewById(R.id.ivUpPaseResum);
        tvTrans = (TextView) findViewById(R.id.tvTrans);
        tvUp = (TextView) findViewById(R.id.tvUp);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tv480 = (TextView) findViewById(R.id.tv480);
        tv720 = (TextView) findViewById(R.id.tv720);
        tv1080 = (TextView) findViewById(R.id.tv1080);
        slideMainXuanFu = (SlideButton) findViewById(R.id.slideMainXuanFu);
        slideMainXuanFu.setColors(ResourceUtils.getColor2(R.color.color_slid2),
                ResourceUtils.getColor2(R.color.color_main_tm),
                ResourceUtils.getColor2(R.color.lib_white),
                ResourceUtils.getColor2(R.color.color_main),
                ResourceUtils.getColor2(R.color.color_slid2)
        );
        llToNotifi = findViewById(R.id.llToNotifi);
        ivRecod = (ImageView) findViewById(R.id.ivRecod);
        ivZb = (ImageView) findViewById(R.id.ivZb);

        // A dialog that cannot be cancelled by back or outside touches; only bus codes 1003 and
        // 1002 show and dismiss it.
        LoadingDialog.Builder builder = new LoadingDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setCancelOutside(false);
        builder.setMessage("保存中...");
        builder.setShowMessage(true);
        loadingDialog = builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the overlay permission screen, a grant turns on the switch, the preference and the
        // floating window. Otherwise the switch is reset 200 ms later through the view's message
        // queue.
        if (isToXuanFuPermission) {
            isToXuanFuPermission = false;
            if (PermissionManager.checkPermission(mContext)) {
                slideMainXuanFu.setChecked(true);
                SpHelper.setVideoNeedXf(true);
                ScWindowManager.getInstance().showFloatWindow();
            } else {
                slideMainXuanFu.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slideMainXuanFu.setChecked(false);
                    }
                }, 200);
            }
        } else {
            // On a normal resume the stored preference is kept only while overlay permission still
            // exists. If the permission has been revoked, the preference is cleared and the switch
            // turned off.
            if (SpHelper.isVideoNeedXf()) {
                if (!PermissionManager.checkPermission(mContext)) {
                    SpHelper.setVideoNeedXf(false);
                    slideMainXuanFu.setChecked(false);
                } else {
                    slideMainXuanFu.setChecked(true);
                }
            } else {
                slideMainXuanFu.setChecked(false);
            }
        }

        if (isToNotifyPermission) {
            isToNotifyPermission = false;
            // Back with notifications allowed: the banner goes and the recording notification is on.
            if (NotifyPermissionHelper.hasPermission()) {
                llToNotifi.setVisibility(View.GONE);
                RecorderHelper.getInstance().enableRecordNotification();
            }
        }
    }

    /**
     * Animates ivUp and ivUpPaseResum over 250 ms; ofInt with one value runs from 0 to deleteSize.
     * With isUp, both shrink from cutSize to recSize while ivUp's right margin and ivUpPaseResum's
     * left margin grow from 0 to flIndex × deleteSize. With the initView example sizes that is
     * 120→100 px and 0→110 px, and isUp false runs the same values in reverse.
     */
    private void changeUpUI(boolean isUp) {
        ValueAnimator va1 = ValueAnimator.ofInt(deleteSize);
        va1.setDuration(250);
        va1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int delete = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivUp.getLayoutParams();
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) ivUpPaseResum.getLayoutParams();

                int size = isUp ? cutSize - delete : recSize + delete;
                int index = (int) (flIndex * (isUp ? delete : deleteSize - delete));

                lp.width = lp.height = size;
                lp.rightMargin = index;

                lp1.width = lp1.height = size;
                lp1.leftMargin = index;

                ivUp.setLayoutParams(lp);
                ivUpPaseResum.setLayoutParams(lp1);
            }
        });
        va1.start();
        // The pause state is cleared on every change, so a new recording starts with the
        // unselected pause icon; the idle icon follows isUpRecod.
        ivUpPaseResum.setSelected(false);
        if (isUp) {
            ivUp.setImageResource(R.mipmap.stop);
        } else {
            if (isUpRecod) {
                ivUp.setImageResource(R.mipmap.upright_backup_press);
            } else {
                ivUp.setImageResource(R.mipmap.transverse_backup_press);
            }
        }
    }

    /**
     * Selects exactly one label for each of the three handled ratios and then stores the ratio in
     * SpHelper.
     */
    private void refreshRatio(Ratio ratio) {
        switch (ratio) {
            case RATION_480:
                tv480.setSelected(true);
                tv720.setSelected(false);
                tv1080.setSelected(false);
                break;
            case RATION_720:
                tv480.setSelected(false);
                tv720.setSelected(true);
                tv1080.setSelected(false);
                break;
            case RATION_1080:
                tv480.setSelected(false);
                tv720.setSelected(false);
                tv1080.setSelected(true);
                break;
        }
        SpHelper.setVideoRatio(ratio);
    }
}
