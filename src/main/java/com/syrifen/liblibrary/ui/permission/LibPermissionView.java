/*
 * Runs runtime permission requests for an attached activity and reports one boolean per request
 * through PermissionCallback. subscribe answers true at once when everything is granted. Otherwise
 * it may show an explanation dialog for storage and camera, and on confirmation asks the system
 * using a random request code stored in pendingRequests. onRequestPermissionsResult, which the
 * activity must forward, matches that code, rechecks the permissions and answers the callback. A
 * denial sets a shared flag in NoPermissionHelper, and after that, requests naming storage or
 * camera are refused without asking.
 */
package com.syrifen.liblibrary.ui.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrifen.liblibrary.R;
import com.syrifen.liblibrary.helper.NoPermissionHelper;
import com.syrifen.liblibrary.utils.GsonUtils;
import com.syrifen.liblibrary.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LibPermissionView implements PermissonView {

    /**
     * Held weakly so a finished activity is not kept alive; getActivity treats an activity that
     * was collected or is finishing as absent.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Keyed by the request code as a string; each entry lives from the confirm click until its
     * result arrives.
     */
    private Map<String, PermissionInfo> pendingRequests = new HashMap<>();

    private Random random = new Random();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes this instance did not issue are ignored. The entry is removed before the activity
        // check, so a result that arrives after the activity is gone is dropped without a
        // callback.
        if (!pendingRequests.containsKey(String.valueOf(requestCode))) return;
        final Activity activity = getActivity();
        final PermissionInfo info = pendingRequests.remove(String.valueOf(requestCode));

        if (activity == null || info == null) return;

        PermissionCallback callback = info.callback;
        if(callback == null) return ;
        // Grant state is read again from the system rather than from grantResults, and true needs
        // every listed permission granted.
        List<String> deniedPermissions = PermissionsChecker.getDeniedPermissions(permissions);
        if (deniedPermissions.isEmpty()) {
            callback.onResult(true);
        } else {
            // Reached only with a non-null callback, so a request made without a callback never
            // sets this flag.
            NoPermissionHelper.markPermissionCanceled();
            callback.onResult(false);
        }
    }

    @Override
    public void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void subscribe(String[] permissions, final PermissionCallback callback) {
        final Activity activity = getActivity();
        // Without an attached, live activity the request is dropped and the callback is never
        // called.
        if (activity == null) return;
        final List<String> deniedPermissions = PermissionsChecker.getDeniedPermissions(permissions);
        LogUtils.debug("LibPermissionView : subscribe =>" + GsonUtils.toJson(deniedPermissions));
        if (deniedPermissions.isEmpty()) {
            LogUtils.debug("LibPermissionView : subscribe => has all permission ");
            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            // Names come from all requested permissions, not just the denied ones. Only storage
            // and camera get a name, and each name appears once. If no name results, the dialog is
            // skipped.
            List<String> permissionName = new ArrayList<>();
            for (String p : permissions) {
                if (TextUtils.equals(p, Manifest.permission.READ_EXTERNAL_STORAGE) || TextUtils.equals(p, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (!permissionName.contains("存储权限")) {
                        permissionName.add("存储权限");
                    }
                } else if (TextUtils.equals(p, Manifest.permission.CAMERA)) {
                    if (!permissionName.contains("相机权限")) {
                        permissionName.add("相机权限");
                    }
                }
            }
            if (!permissionName.isEmpty() && NoPermissionHelper.isPermissionCanceled()) {
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            showPermissionDialog(activity, permissionName, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionInfo info = new PermissionInfo();
                    info.callback = callback;
                    int requestCode;
                    // Codes are drawn from 0 to 19 and redrawn while one is still pending, so two
                    // outstanding requests never share a code.
                    do {
                        requestCode = random.nextInt(20);
                    } while (pendingRequests.containsKey(String.valueOf(requestCode)));
                    pendingRequests.put(String.valueOf(requestCode), info);

                    String[] denied = new String[deniedPermissions.size()];
                    deniedPermissions.toArray(denied);

                    // Only the permissions that were denied at subscribe time are requested.
                    ActivityCompat.requestPermissions(activity, denied, requestCode);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });
        }
    }

    @Override
    public boolean hasPermissions(String... permissions) {
        return PermissionsChecker.getDeniedPermissions(permissions).isEmpty();
    }

    private Activity getActivity() {
        if (activityRef == null) return null;
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return null;
        return activity;
    }


    private void showPermissionDialog(Activity context, List<String> permissionList, final View.OnClickListener onEnsurePLClickListener, final View.OnClickListener onCancelPLClickListener) {
        // With nothing to explain, confirmation runs at once with a null view, which the confirm
        // listener in subscribe never reads.
        if (permissionList == null || permissionList.size() == 0) {
            onEnsurePLClickListener.onClick(null);
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dlg_permission1);
        // Back presses and outside touches cannot close the dialog, so one of the two buttons
        // always decides the outcome.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        TextView tv_ensure = dialog.findViewById(R.id.tv_ensure);
        LinearLayout layout_permiss = dialog.findViewById(R.id.layout_permission);

        for (String permiss : permissionList) {
            String permissionMsg;
            if (TextUtils.equals(permiss, "存储权限")) {
                permissionMsg = "该权限要获取软件内文件的读、写权限，以保证此软件内的功能可正常使用，若您不想使用该功能，您可以拒绝申请。需要使用此权限的功能有GIF制作等功能。";
            } else if (TextUtils.equals(permiss, "相机权限")) {
                permissionMsg = "为拍摄，我们需要打开摄像头、获取文件读、写权限，若您不想使用该功能，您可以拒绝申请。拒绝该权限，不影响除拍照外其他功能的使用。";
            } else {
                // A name without a prepared message shows the name itself as the text.
                permissionMsg = permiss;
            }
            View view = LayoutInflater.from(context).inflate(R.layout.dlg_view_permission1, null);
            ((TextView) view.findViewById(R.id.tvTitle)).setText(permiss);
            ((TextView) view.findViewById(R.id.tvMsg)).setText(permissionMsg);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layout_permiss.addView(view, layoutParams);
        }
        tv_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onEnsurePLClickListener.onClick(v);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onCancelPLClickListener.onClick(view);
            }
        });
        dialog.show();
    }
}
