/*
 * Shows the status of, and requests, the storage, audio, camera, notification and XuanFu
 * permissions and RecorderHelper's projection grant. Each row has an ImageView whose selected
 * state mirrors a cached boolean. Tapping a row requests only while that flag is false, and a
 * request callback flips the flag and icon only on a grant. Storage, audio and camera are read in
 * initData. Notification, XuanFu and the projection grant are re-read in onResume because they are
 * granted on other screens. toNotifiPermission carries a trip to the notification flow over to the
 * next onResume.
 */
package com.calravel.recorder.ui.activity;

import android.Manifest;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper2;
import com.calravel.recorder.helper.RecorderHelper;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.ui.notification.permission.NotifyPermissionHelper;
import com.syrifen.liblibrary.ui.permission.PermissionCallback;
import com.syrifen.liblibrary.ui.permission.PermissionUtils;
import com.syrifen.liblibrary.ui.permission.PermissionsChecker;
import com.syrifen.windowpermission.PermissionManager;

import java.util.List;

@BindLayout(R.layout.activity_setting_permission)
@BindActivityInit(ActivityInitHelper2.class)
@BindAction(actionBackground = R.color.color_main,
        actionBackImage = R.mipmap.ic_batch_back,
        actionNead = true,
        actionTitle = R.string.record_string_setting,
        actionTitleColor = R.color.lib_white)
public class SettingPermissionActivity extends BaseActivity {
    private ImageView ivHasCunChu;
    private ImageView ivHasRecordAudioPermission;
    private ImageView ivHasRecordPermission;
    /**
     * Cached grant flags. False means a tap will request. A denied request leaves the flag false,
     * so tapping again retries.
     */
    private boolean hasCunChuPermission;
    private boolean hasRecordAudioPermission;
    private ImageView ivHasCameraPermission;
    private boolean hasCameraPermission;
    private ImageView ivHasNotifyPermission;
    private boolean hasNotifyPermission;
    private ImageView ivXuanFuPermission;
    private boolean hasXuanFuPerimission;
    /**
     * Set just before starting the notification permission flow and cleared by the next onResume,
     * so enableRecordNotification runs once per trip.
     */
    private boolean toNotifiPermission;

    @Override
    protected void initClick() {
        setOnClickListener(R.id.rlCunChu);
        setOnClickListener(R.id.rlHasRecordAudioPermission);
        setOnClickListener(R.id.rlHasRecordPermission);
        setOnClickListener(R.id.rlCameraPermission);
        setOnClickListener(R.id.rlNotifyPermission);
        setOnClickListener(R.id.rlXuanFuPermission);
    }

    @Override
    protected void initData() {
        // These three flags are not re-read in onResume; after this they change only through the
        // request callbacks in onClick.
        hasCunChuPermission = PermissionUtils.hasStoragePermission();
        ivHasCunChu.setSelected(hasCunChuPermission);
        // From API 23 onward audio is a runtime permission and is checked as one. Below that,
        // canRecordAudio is used as the check.
        if (Build.VERSION.SDK_INT >= 23) {
            hasRecordAudioPermission = PermissionUtils.hasRecordAudioPermission();
        } else {
            hasRecordAudioPermission = PermissionUtils.canRecordAudio();
        }
        ivHasRecordAudioPermission.setSelected(hasRecordAudioPermission);
        // getDeniedPermissions returns which of the given permissions are missing, so an empty
        // list means camera is granted.
        List<String> noPermission = PermissionsChecker.getDeniedPermissions(Manifest.permission.CAMERA);
        hasCameraPermission = noPermission.isEmpty();
        ivHasCameraPermission.setSelected(hasCameraPermission);
    }

    @Override
    protected void initView() {
        ivHasCunChu = (ImageView) findViewById(R.id.ivHasCunChu);
        ivHasRecordAudioPermission = (ImageView) findViewById(R.id.ivHasRecordAudioPermission);
        ivHasRecordPermission = (ImageView) findViewById(R.id.ivHasRecordPermission);
        ivHasCameraPermission = (ImageView) findViewById(R.id.ivHasCameraPermission);
        ivHasNotifyPermission = (ImageView) findViewById(R.id.ivHasNotifyPermission);
        ivXuanFuPermission = (ImageView) findViewById(R.id.ivXuanFuPermission);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlCunChu:
                if (!hasCunChuPermission) {
                    // The callback gets one boolean for the whole storage set; only true updates
                    // the flag and icon.
                    getPermision().request(PermissionUtils.getStoragePermissions(), new PermissionCallback() {
                        @Override
                        public void onResult(boolean hasPermission) {
                            if (hasPermission) {
                                hasCunChuPermission = true;
                                ivHasCunChu.setSelected(true);
                            }
                        }
                    });

                }
                break;
            case R.id.rlHasRecordAudioPermission:
                if (!hasRecordAudioPermission) {
                    // On API 23 and above a runtime request is made. On older versions a tap
                    // simply re-runs canRecordAudio and shows the result, true or false.
                    if (Build.VERSION.SDK_INT >= 23) {
                        getPermision().request(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                            @Override
                            public void onResult(boolean granted) {
                                if (granted) {
                                    hasRecordAudioPermission = true;
                                    ivHasRecordAudioPermission.setSelected(true);
                                }
                            }
                        });
                    } else {
                        hasRecordAudioPermission = PermissionUtils.canRecordAudio();
                        ivHasRecordAudioPermission.setSelected(hasRecordAudioPermission);

                    }
                }
                break;
            case R.id.rlHasRecordPermission:
                // The grant is checked against RecorderHelper on each tap rather than cached.
                // Nothing here reads the result of checkRecordPermission; the icon is refreshed
                // from hasProjectionGrant in onResume.
                if (!RecorderHelper.getInstance().hasProjectionGrant()) {
                    RecorderHelper.getInstance().checkRecordPermission(102);
                }

                break;
            case R.id.rlCameraPermission:
                if (!hasCameraPermission) {
                    getPermision().request(new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                        @Override
                        public void onResult(boolean hasPermission) {
                            if (hasPermission) {
                                hasCameraPermission = true;
                                ivHasCameraPermission.setSelected(true);
                            }
                        }
                    });
                }
                break;
            case R.id.rlNotifyPermission:
                if (!hasNotifyPermission) {
                    // The flag is set before initialize, so the next onResume knows the
                    // notification flow was started from this screen.
                    toNotifiPermission = true;
                    NotifyPermissionHelper.initialize(this);
                }
                break;
            case R.id.rlXuanFuPermission:
                if (!hasXuanFuPerimission) {
                    // There is no callback here; the result is picked up when onResume re-reads
                    // PermissionManager.hasPermission.
                    PermissionManager.requestPermission(this);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume because these grants are changed on other screens, and no
        // callback here updates these flags.
        hasNotifyPermission = NotifyPermissionHelper.hasPermission();
        ivHasNotifyPermission.setSelected(hasNotifyPermission);
        hasXuanFuPerimission = PermissionManager.hasPermission(this);
        ivXuanFuPermission.setSelected(hasXuanFuPerimission);


        // Coming back from the notification settings page
        if (toNotifiPermission) {
            toNotifiPermission = false;
            // Runs after the notification flag above has been refreshed, whether or not that flag
            // came back true.
            RecorderHelper.getInstance().enableRecordNotification();
        }

        // Refreshed on resume so that a grant made through checkRecordPermission shows when the
        // user returns to this screen.
        ivHasRecordPermission.setSelected(RecorderHelper.getInstance().hasProjectionGrant());

    }
}
