/*
 * Base for splash implementations. It picks the splash slot id for adType and lets the callback's
 * next() through only while the activity is in the foreground, using a canJump flag that pause and
 * resume flip. It also takes the result of a permission request and either fetches the splash ad
 * or sends the user to the app's settings.
 */
package com.jalridex.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.syrifen.liblibrary.helper.DataHelper;

public abstract class AdSplashInitIml extends AdBaseIml<AdSplashCallback> {

    @Override
    public void onPause() {
        canJump = false;
    }

    @Override
    public void onResume() {
        if (canJump) {
            next();
        }

        canJump = true;
    }

    protected boolean canJump;

    /**
     * Trace: resume sets canJump true and pause clears it. A next() that arrives while paused only
     * sets it back to true, so the following onResume sees true, calls next() again, and that call
     * forwards to callback.next().
     */
    protected void next() {
        if(canJump){
            if(callback != null){
                callback.next();
            }
        }else{
            canJump = true;
        }
    }

    protected String appId;
    protected String spId;

    public abstract void load(String appId, String spId);
    public abstract void load();

    /**
     * spId is ignored; the id depends only on adType, and DEFULT or any other value uses CSJ's
     * slot.
     */
    @Override
    protected String getAdId(String spId){
        String id = "";
        switch (adType) {
            case GDT:
                id = DataHelper.getInstance().getData().GDT.SPLASH_ID;
                break;
            case CSJ:
                id = DataHelper.getInstance().getData().CSJ.SPLASH_ID;
                break;
            case DEFULT:
            default:
                id = DataHelper.getInstance().getData().CSJ.SPLASH_ID;
        }
        return id;
    }


    public void loadDefult(){
        load();
    }

    protected abstract void fetchSplashAD();


    @TargetApi(23)
    protected void checkAndRequestPermission() {
        // No permission is requested here; the ad is fetched directly.
        fetchSplashAD();

    }

    /**
     * An empty result array counts as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 19010 is handled. On any denial the app's system details screen is
        // opened and the current activity is finished.
        if (requestCode == 19010) {
            if (hasAllPermissionsGranted(grantResults)) {
                fetchSplashAD();
            } else {
                //如果用户没有授权，那么应该说明意图，引导用户去设置里面授权。
                Toast.makeText(activity, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }


}
