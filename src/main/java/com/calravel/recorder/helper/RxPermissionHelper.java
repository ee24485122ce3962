/*
 * Adapts RxPermissions to the PermissonView interface: attach wraps the activity, and subscribe
 * requests permissions and hands the result to a callback.
 */
package com.calravel.recorder.helper;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.syrifen.liblibrary.ui.permission.PermissionCallback;
import com.syrifen.liblibrary.ui.permission.PermissionsChecker;
import com.syrifen.liblibrary.ui.permission.PermissonView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

import io.reactivex.functions.Consumer;

public class RxPermissionHelper implements PermissonView {

    private RxPermissions rxPermissions;

    @Override
    public void attach(Activity activity) {
        // The activity must be a FragmentActivity or the cast throws, and attach must run before
        // subscribe.
        rxPermissions = new RxPermissions((FragmentActivity) activity);
    }

    @Override
    public void subscribe(String[] permissions, final PermissionCallback callback) {

        // RxPermissions.request emits one Boolean, true only when every requested permission is
        // granted; with a null callback the result is dropped.
        rxPermissions .request(permissions)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if(callback != null)
                            callback.onResult(aBoolean);
                    }
                });


    }

    @Override
    public boolean hasPermissions(String... permissions) {
        // True only when PermissionsChecker reports no denied permission among those given.
        List<String> permissionsChecker = PermissionsChecker.getDeniedPermissions(permissions);
        if(permissionsChecker.isEmpty())
            return true;
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
