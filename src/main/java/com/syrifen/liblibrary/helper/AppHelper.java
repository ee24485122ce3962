package com.syrifen.liblibrary.helper;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.syrifen.liblibrary.ui.notification.permission.Rom;

import java.util.List;

public class AppHelper {

    /**
     * 打开应用市场
     */
    public static void openAppMarket(Context context) {
        String packageName = context.getPackageName();
        // The checks run in order, so the first matching ROM wins; any other device passes an
        // empty package so the system chooses the handler.
        if (Rom.isHuawei()) {
            openMarketForPackage(context, "com.huawei.appmarket");

        } else if (Rom.isXiaomi()) {
            openMarketForPackage(context, "com.xiaomi.market");

        } else if (Rom.isOppo()) {
            openMarketForPackage(context, "com.oppo.market");

        } else if (Rom.isVivo()) {
            openMarketForPackage(context, "com.bbk.appstore");

        } else {
            openMarketForPackage(context, "");

        }


    }

    /**
     * 跳转到Google Play
     */
    public static void openGooglePlay(Context context, String packageName) {
        // Only the app with package com.android.vending is targeted; if it is absent, the
        // exception is logged and nothing opens.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.android.vending");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 指定跳转应用市场
     */
    public static void openMarketForPackage(Context context, String packageName) {

        // The details URI always names the calling app; the packageName argument only chooses
        // which market app handles it.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            // NEW_TASK is required to start an activity from a non-Activity Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // This runs when the named market app is not installed: the same URI without a target
            // package lets another market answer.
            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        }
    }

    /**
     * 判断app 是否安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        // Flags 0 requests only basic PackageInfo; the list is scanned linearly with a
        // case-insensitive match, so "Com.Foo" matches "com.foo".
        List<PackageInfo> info = packageManager.getInstalledPackages(0);
        if (null == info) {
            return false;
        }
        for (int i = 0; i < info.size(); i++) {
            if (info.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断该服务是否运行
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 标准启动app入口
     */
    public static void launchApp(Context ctx, String packageName) {
        final PackageManager pm = ctx.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and then nothing is started.
        final Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.putExtra("type", "110");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

}
