/*
 * Drives the recording screen: the record and pause buttons, the choice between the tvTrans and
 * tvUp modes, the output resolution, the audio toggle, the floating-window switch and the camera
 * overlay. Most button taps post integer codes on RxBus rather than calling the recorder, and the
 * subscriber set up in initClick turns incoming codes into UI changes such as the shrink-and-slide
 * animation, the elapsed time and the saving dialog. Choices are stored through SpHelper and read
 * back in initData and onResume. Two flags record that the user was sent to a permission screen,
 * so that onResume can apply the outcome when the user returns.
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
import com.calravel.recorder.ui.activity.SettingActivity;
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

@BindLayout(R.layout.fragment_main)
public class MainFragment extends BaseFragment {

    private ImageView ivUp;
    private ImageView ivUpPaseResum;

    private TextView tvTrans;
    private TextView tvUp;
    private TextView tvTime;
    private TextView tv480;
    private TextView tv720;
    private TextView tv1080;

    private SlideButton slideMainXuanFu;
    /**
     * Set when the switch is turned on without floating-window permission; onResume reads it and
     * clears it after the permission screen closes.
     */
    private boolean isToXuanFuPermission;

    /**
     * Plays the same role for the notification-permission screen that is opened from llToNotifi.
     */
    private boolean isToNotifyPermission;

    private View llToNotifi;

    /**
     * Full button size in px (120dp); while recording, the record button shrinks from this size to
     * recSize.
     */
    private int cutSize;
    private int recSize;
    /**
     * cutSize minus recSize, the distance in px that the size animation covers.
     */
    private int deleteSize;

    /**
     * Margin pixels per pixel of shrink, so the two buttons slide apart by recSize plus 10dp over
     * the whole animation.
     */
    private float flIndex;

    /**
     * True for the tvUp mode; it picks the idle icon of ivUp and is stored through
     * SpHelper.setUpRight.
     */
    private boolean isUpRecod = false;
    private ImageView ivRecod;
    private ImageView ivZb;

    /**
     * Dialog that cannot be cancelled; bus code 1003 shows it and code 1002 dismisses it.
     */
    private LoadingDialog loadingDialog;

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
        // Turning the switch on without permission snaps it back off, stores false and opens the
        // permission request; onResume checks the permission again when the user comes back.
        slideMainXuanFu.setOnCheckedListener(new SlideButton.SlideButtonOnCheckedListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    if (!PermissionManager.hasPermission(mContext)) {
                        isToXuanFuPermission = true;
                        slideMainXuanFu.setChecked(false);
                        SpHelper.setVideoNeedXf(false);
                        PermissionManager.requestPermission(mContext);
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

        // Subscribes this fragment to Integer events on RxBus; each code handled below maps to one
        // UI update.
        new RxBusInit<>(Integer.class, this, new RxBusCallback<Integer>() {
            @Override
            public void rxBusNext(Integer type) {
                switch (type) {
                    case 1000:
                        //开始录制
                        changeUpUI(true);
                        // isUpRecod only decides which analytics event is logged here.
                        if (isUpRecod) {
                            MobclickHelper.onEvent(mContext, UmHelper.startUpRecord);
                        } else {
                            MobclickHelper.onEvent(mContext, UmHelper.startTransRecord);
                        }
                    // Case 1000 has no break, so starting also runs this branch and shows the
                    // current elapsed time at once.
                    case 1001:
                        //刷新录制时长
                        String time = DateUtils.formatElapsedTime(null, RecorderHelper.getInstance().getElapsedTime() / 1000);
                        // The time above is elapsed ms divided by 1000; for example, 75000 ms
                        // becomes 75 s, which formatElapsedTime renders as "01:15".
                        tvTime.setText(time);
                        break;
                    case 1002:
                        //结束录制
                        loadingDialog.dismiss();
                        tvTime.setText("00:00");
                        // After stopping, the floating window is shown and the buttons animate
                        // back to their idle size.
                        ScWindowManager.getInstance().showFloatWindow();
                        changeUpUI(false);
                        break;
                    case 1003:
                        loadingDialog.show();
                        break;
                    case 1008:
                        //暂停录制
                        ivUpPaseResum.setSelected(true);
                        break;
                    case 1011:
                        //恢复录制
                        ivUpPaseResum.setSelected(false);
                        break;
                    // Codes 5 and 6 only copy the camera overlay state onto ivZb, and ivZb's click
                    // handler reads that selection.
                    case 5:
                        ivZb.setSelected(true);
                        break;
                    case 6:
                        ivZb.setSelected(false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Restores the saved mode and sets the tab selection and the idle icon to match it.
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

        // The notification prompt row is shown only while the permission is missing.
        if (NotifyPermissionHelper.hasPermission()) {
            llToNotifi.setVisibility(View.GONE);
        } else {
            llToNotifi.setVisibility(View.VISIBLE);
        }

        // The default is 1080 unless isNeedDaochu is true and isAdSaveP1080Today is false, in
        // which case it is 720; refreshRatio also writes the choice back.
        if (SpHelper.isNeedDaochu()) {
            if (SpHelper.isAdSaveP1080Today()) {
                refreshRatio(Ratio.RATION_1080);
            } else {
                refreshRatio(Ratio.RATION_720);
            }
        } else {
            refreshRatio(Ratio.RATION_1080);
        }

        // A selected ivRecod means audio is off, and onClick keeps this pairing each time it
        // toggles.
        ivRecod.setSelected(!RecorderHelper.getInstance().isNeedAudio());
    }

    @Override
    protected void initView() {
        // At a density of 1 these sizes are 120, 100 and 10 px, which gives deleteSize 20 and
        // flIndex (100 + 10) / 20 = 5.5.
        cutSize = ResourceUtils.getDimensionPixelSize2(R.dimen.base120dp);
        recSize = ResourceUtils.getDimensionPixelSize2(R.dimen.base100dp);
        int pIndex = ResourceUtils.getDimensionPixelSize2(R.dimen.base10dp);
        deleteSize = cutSize - recSize;

        flIndex = (float) (recSize + pIndex) / (float) deleteSize;


        ivUp = (ImageView) findViewById(R.id.ivUp);
        ivUpPaseResum = (ImageView) findViewById(R.id.ivUpPaseResum);
        tvTrans = (TextView) findViewById(R.id.tvTrans);
        tvUp = (TextView) findViewById(R.id.tvUp);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tv480 = (TextView) findViewById(R.id.tv480);
        tv720 = (TextView) findViewById(R.id.tv720);
        tv1080 = (TextView) findViewById(R.id.tv1080);

        slideMainXuanFu = (SlideButton) findViewById(R.id.slideMainXuanFu);
        slideMainXuanFu.setColors(ResourceUtils.getColor2(R.color.color_slid2), ResourceUtils.getColor2(R.color.color_main_tm), ResourceUtils.getColor2(R.color.lib_white), ResourceUtils.getColor2(R.color.color_main), ResourceUtils.getColor2(R.color.color_slid2));

        llToNotifi = findViewById(R.id.llToNotifi);
        ivRecod = (ImageView) findViewById(R.id.ivRecod);
        ivZb = (ImageView) findViewById(R.id.ivZb);

        // Built once here and reused; back presses and outside taps cannot cancel it, so in this
        // class only code 1002 closes it.
        LoadingDialog.Builder builder = new LoadingDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setCancelOutside(false);
        builder.setMessage("\u4fdd\u5b58\u4e2d...");
        builder.setShowMessage(true);
        loadingDialog = builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivUp:
                // The first tap clears the new-user flag before showing RecTsDialog, so the dialog
                // appears only once; its callback then posts the same code the normal path would.
                if (SpHelper.isNewUserRec()) {
                    SpHelper.setNewUserRec(false);
                    new RecTsDialog(mContext).setTsCallback(new RecTsDialog.RecTsCallback() {
                        @Override
                        public void callback() {
                            if (RecorderHelper.getInstance().isServiceRecording()) {
                                RxBus.getDefault().post(1003);
                            } else {
                                RxBus.getDefault().post(1005);
                            }
                        }
                    }).show();
                } else {
                    // Posts 1003 while the service is recording, which the subscriber above
                    // handles by showing the saving dialog, and posts 1005 otherwise.
                    if (RecorderHelper.getInstance().isServiceRecording()) {
                        RxBus.getDefault().post(1003);
                    } else {
                        RxBus.getDefault().post(1005);
                    }
                }
                break;
            case R.id.ivUpPaseResum:
                // This button checks isRecordPaused, while the other buttons check
                // isServiceRecording.
                if (RecorderHelper.getInstance().isRecordPaused()) {
                    RxBus.getDefault().post(1010);
                } else {
                    RxBus.getDefault().post(1009);
                }
                break;
            case R.id.flSet:
                MobclickHelper.onEvent(mContext, UmHelper.startSetting);
                UiHelper.with(this).startActivity(SettingActivity.class);
                break;
            case R.id.tvTrans:
                // Tapping the mode that is already selected does nothing, and while recording the
                // switch is refused with a toast.
                if (!isUpRecod) {
                    return;
                }
                if (RecorderHelper.getInstance().isServiceRecording()) {
                    ToastUtils.showShort("\u6b63\u5728\u7ad6\u5c4f\u5f55\u5236\u4e2d....");
                    return;
                }
                isUpRecod = false;
                tvTrans.setSelected(true);
                tvUp.setSelected(false);
                ivUp.setImageResource(R.mipmap.transverse_backup_press);
                SpHelper.setUpRight(false);
                break;
            case R.id.tvUp:
                if (isUpRecod) {
                    return;
                }
                if (RecorderHelper.getInstance().isServiceRecording()) {
                    ToastUtils.showShort("\u6b63\u5728\u6a2a\u5c4f\u5f55\u5236\u4e2d....");
                    return;
                }
                ivUp.setImageResource(R.mipmap.upright_backup_press);
                isUpRecod = true;
                tvTrans.setSelected(false);
                tvUp.setSelected(true);
                SpHelper.setUpRight(true);
                break;
            case R.id.llToNotifi:
                isToNotifyPermission = true;
                NotifyPermissionHelper.initialize(mContext);
                break;
            case R.id.tv480:
                // The resolution can change only while not recording; each of the three labels
                // applies the same check.
                if (RecorderHelper.getInstance().isServiceRecording()) {
                    ToastUtils.showShort("\u6b63\u5728\u5f55\u5236\u4e2d....");
                    return;
                }
                refreshRatio(Ratio.RATION_480);
                break;
            case R.id.tv720:
                if (RecorderHelper.getInstance().isServiceRecording()) {
                    ToastUtils.showShort("\u6b63\u5728\u5f55\u5236\u4e2d....");
                    return;
                }
                refreshRatio(Ratio.RATION_720);
                break;
            case R.id.tv1080:
                if (RecorderHelper.getInstance().isServiceRecording()) {
                    ToastUtils.showShort("\u6b63\u5728\u5f55\u5236\u4e2d....");
                    return;
                }
                refreshRatio(Ratio.RATION_1080);
                break;
            case R.id.ivRecod:
                if (ivRecod.isSelected()) {
                    ToastUtils.showShort("\u5df2\u5f00\u542f\u5f55\u5c4f\u5f55\u97f3");
                } else {
                    ToastUtils.showShort("\u5df2\u5173\u95ed\u5f55\u5c4f\u5f55\u97f3");
                }
                // Reads the selection before flipping it: a selected icon (audio off) leads to
                // setNeedAudio(true), and then the icon is deselected.
                RecorderHelper.getInstance().setNeedAudio(ivRecod.isSelected());
                ivRecod.setSelected(!ivRecod.isSelected());
                break;
            case R.id.ivZb:
                // Without permission the tap requests it and shows a toast but does not show the
                // camera, so another tap is needed afterwards. ivZb's selection changes only
                // through bus codes 5 and 6.
                if (!ivZb.isSelected()) {
                    if (!PermissionManager.hasPermission(mContext)) {
                        PermissionManager.requestPermission(mContext);
                        ToastUtils.showShort("\u4e3b\u64ad\u6a21\u5f0f\u9700\u8981\u5f00\u542f\u60ac\u6d6e\u7a97\u6743\u9650");
                    } else {
                        ScWindowManager.getInstance().showCamera();
                    }
                } else {
                    ScWindowManager.getInstance().hideCamera();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Animates both buttons between the idle and recording layouts over 250 ms, while the final
     * icons are set at once. The animated value ends at deleteSize; in the 20 px, 5.5 example,
     * starting takes the size from 120 to 100 and the margin from 0 to 110, and stopping runs the
     * reverse. ivUp moves by rightMargin and ivUpPaseResum by leftMargin, so the two buttons
     * separate or meet evenly.
     */
    private void changeUpUI(final boolean isRecording) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(deleteSize);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams ivUpp = (RelativeLayout.LayoutParams) ivUp.getLayoutParams();
                RelativeLayout.LayoutParams ivUpPasep = (RelativeLayout.LayoutParams) ivUpPaseResum.getLayoutParams();

                int size;
                int margin;
                if (isRecording) {
                    size = cutSize - value;
                    margin = (int) (flIndex * (float) (value));
                } else {
                    size = recSize + value;
                    margin = (int) (flIndex * (float) (deleteSize - value));

                }

                ivUpp.width = size;
                ivUpp.height = size;
                ivUpp.rightMargin = margin;

                ivUpPasep.width = size;
                ivUpPasep.height = size;
                ivUpPasep.leftMargin = margin;


                // Setting the params back requests a new layout; changing the fields alone would
                // not move the views.
                ivUp.setLayoutParams(ivUpp);
                ivUpPaseResum.setLayoutParams(ivUpPasep);

            }
        });
        valueAnimator.start();
        // The pause button returns to unselected on both start and stop.
        ivUpPaseResum.setSelected(false);
        if (isRecording) {
            ivUp.setImageResource(R.mipmap.stop);
        } else {
            if (isUpRecod) {
                ivUp.setImageResource(R.mipmap.upright_backup_press);
            } else {
                ivUp.setImageResource(R.mipmap.transverse_backup_press);
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Handles the return from the floating-window permission screen: a grant turns the switch
        // and the window on, and a refusal unchecks the switch after 200 ms.
        if (isToXuanFuPermission) {
            isToXuanFuPermission = false;
            if (PermissionManager.hasPermission(mContext)) {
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
            // Otherwise this syncs the switch with the stored preference and clears the preference
            // if the permission was revoked in the meantime.
            if (SpHelper.isVideoNeedXf()) {
                if (!PermissionManager.hasPermission(mContext)) {
                    SpHelper.setVideoNeedXf(false);
                    slideMainXuanFu.setChecked(false);
                } else {
                    slideMainXuanFu.setChecked(true);
                }
            } else {
                slideMainXuanFu.setChecked(false);
            }
        }

        // On return from the notification screen, a grant hides the prompt and enables the
        // recording notification.
        if (isToNotifyPermission) {
            isToNotifyPermission = false;
            if (NotifyPermissionHelper.hasPermission()) {
                llToNotifi.setVisibility(View.GONE);
                RecorderHelper.getInstance().enableRecordNotification();
            } else {
                llToNotifi.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Selects exactly one of the three resolution labels and stores the ratio; a value with no
     * case changes no label but is still saved.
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
            default:
                break;
        }
        SpHelper.setVideoRatio(ratio);
    }

}
