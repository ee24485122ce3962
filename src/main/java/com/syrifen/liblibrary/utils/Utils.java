/*
 * Static helpers for device and app identity: device id, Android ID, a build-derived string,
 * version name and code, and app label. They also cover input checks (empty or "null" strings,
 * 11-digit mobile numbers by prefix), app state (background, Chinese locale, fast-click throttle),
 * file-to-Base64 encoding and a time-of-day range test. Several read the application context held
 * by LibUtils, so LibUtils.init must run before them.
 */
package com.syrifen.liblibrary.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 工具类
 */

public final class Utils {


    /**
     * Returns an empty string when READ_PHONE_STATE is not granted or the telephony call throws,
     * otherwise what TelephonyManager reports.
     */
    public static String getDeviceId2() {
        String deviceId = "";
        try {

            if(ContextCompat.checkSelfPermission(LibUtils.getContext(), Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED){
                TelephonyManager tm = (TelephonyManager) LibUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            }

        } catch (Exception e) {
            deviceId = "";
        }

        return deviceId;
    }


    /**
     * 是否是空
     */
    public static boolean isEmpty(String str) {
        return isEmptyOrNull(str);
    }

    /**
     * True for null, "" and exactly null, NULL or Null. Other casings such as nUll, or padded
     * text, count as content.
     */
    public static boolean isEmptyOrNull(String str) {
        return TextUtils.isEmpty(str)||TextUtils.equals("null",str)||TextUtils.equals("NULL",str)||TextUtils.equals("Null",str);
    }


    /**
     * Precondition: phoneNumber is non-null. The pattern needs one of the listed three-digit
     * prefixes followed by exactly 8 digits, so 11 characters in all. For example, 13912345678
     * matches as 139 plus 12345678, while a 12-digit string fails at the $ anchor.
     */
    public static boolean isPhoneNumber(String phoneNumber) {

        if (phoneNumber.length() < 11) {
            return false;
        }

        Pattern pattern = Pattern
                .compile(
                        "^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|166|198|199|(147))\\d{8}$",
                        Pattern.CASE_INSENSITIVE);
        return pattern.matcher(phoneNumber).matches();
    }

    /**
     * 获取版本名
     */
    public static String getAppVersionName() {
        // Returns null if the package lookup fails.
        try {
            return LibUtils.getContext().getPackageManager().getPackageInfo(LibUtils.getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns 0 if the package lookup fails.
     */
    public static int getAppVersionCode() {
        try {
            return LibUtils.getContext().getPackageManager().getPackageInfo(LibUtils.getContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * APP是否在后台
     */
    public static boolean isAppInBackground() {

        // The app counts as foreground only when a running process named exactly like the package
        // has IMPORTANCE_FOREGROUND. A null process list or no match yields true, and a process
        // whose name adds a suffix never matches.
        ActivityManager activityManager = (ActivityManager) LibUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = LibUtils.getContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return true;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return false;
            }
        }
        return true;
    }


    /**
     * 是否中文
     */
    public static boolean isChinese() {
        // Compares only the language code, so every zh locale matches regardless of region.
        return TextUtils.equals("zh", Locale.getDefault().getLanguage());
    }

    private static long lastClickTime;
    private static final int CLICK_INTERVAL = 200;

    /**
     * 快速点击判断
     *
     * @return true:快速点击
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Every call moves lastClickTime forward, fast or not. With no earlier call, calls at
        // 1000, 1150 and 1400 ms return false, then true (150 < 200), then false (250).
        boolean isFastClick = (time - lastClickTime < CLICK_INTERVAL);
        lastClickTime = time;
        return isFastClick;
    }

    /**
     * app应用名
     */
    public static synchronized String getAppLabel(Context context) {

        // Resolves the label through its string resource id. If that lookup throws, for example
        // when labelRes is 0, a fixed fallback string is returned.
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo;
            return context.getResources().getString(applicationInfo.labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "升级产品";
    }

    /**
     * 文件转成base64
     *
     * @param file 文件路径
     */
    public static String fileToBase64(String file) {

        String base64 = null;
        InputStream in;
        byte[] bytes = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read call.
            bytes = new byte[in.available()];
            in.read(bytes);
            in.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            // Returns null if the file cannot be opened or read.
            return base64;
        }
        // Base64.DEFAULT wraps the output with a line break every 76 characters.
        base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        return base64;
    }

    /**
     * 判断当前时间是否在[startTime, endTime]区间
     *
     * @param startHour   开始hour
     * @param startMinute 开始minute
     * @param endHour     结束hour
     * @param endMinute   结束minute
     */
    public static boolean isInTimeRange(int startHour, int startMinute, int endHour, int endMinute) {

        // All three Time values start from the same instant, so only their hour and minute fields
        // differ and the date is today's.
        long time = System.currentTimeMillis();
        Time curTime = new Time();
        curTime.set(time);

        Time startTime = new Time();
        startTime.set(time);
        startTime.hour = startHour;
        startTime.minute = startMinute;

        Time endTime = new Time();
        endTime.set(time);
        endTime.hour = endHour;
        endTime.minute = endMinute;

        // start小于end，即startTime和endTime在同一天
        if (startTime.before(endTime)) {
            // Both ends are inclusive: with 09:00 to 18:00, both 09:00 and 18:00 match.
            return !curTime.before(startTime) && !curTime.after(endTime);
        } else {
            // 如果startTime和endTime不在同一天
            // startTime提前一天之后，判断curTime是否在[startTime, endTime]之间
            startTime.set(startTime.toMillis(true) - 1 * (1000 * 60 * 60 * 24));
            // Overnight range, e.g. 22:00 to 06:00: start moves to 22:00 yesterday, so 03:00
            // passes via inRange, 23:00 passes via notBeforeStart against 22:00 today, and 12:00
            // fails both. Equal start and end also land here, and then every time of day matches.
            boolean inRange = (!curTime.before(startTime) && !curTime.after(endTime));
            // 恢复原startTime，curTime不在其之前也算在区间内
            Time temp = new Time();
            temp.set(startTime.toMillis(true) + 1 * (1000 * 60 * 60 * 24));
            boolean notBeforeStart = !curTime.before(temp);
            return inRange || notBeforeStart;
        }
    }



    /**
     * Adds one digit per listed Build field, the field's length modulo 10: a brand of length 6
     * gives 6, and a manufacturer of length 10 gives 0. Build.SERIAL is then appended as reported.
     */
    public static String getDeviceInfo() {
        String dInfo = "";
        dInfo = dInfo + android.os.Build.BOARD.length() % 10;
        dInfo = dInfo + android.os.Build.BRAND.length() % 10;
        dInfo = dInfo + android.os.Build.CPU_ABI.length() % 10;
        dInfo = dInfo + android.os.Build.DEVICE.length() % 10;
        dInfo = dInfo + android.os.Build.DISPLAY.length() % 10;
        dInfo = dInfo + android.os.Build.HOST.length() % 10;
        dInfo = dInfo + android.os.Build.ID.length() % 10;
        dInfo = dInfo + android.os.Build.MANUFACTURER.length() % 10;
        dInfo = dInfo + android.os.Build.MODEL.length() % 10;
        dInfo = dInfo + android.os.Build.PRODUCT.length() % 10;
        dInfo = dInfo + android.os.Build.TAGS.length() % 10;
        dInfo = dInfo + android.os.Build.TYPE.length() % 10;
        dInfo = dInfo + android.os.Build.USER.length() % 10; // 13 位
        dInfo = dInfo + android.os.Build.SERIAL;
        return dInfo;
    }

    /**
     * Returns the ANDROID_ID string from secure settings, read through the given context.
     */
    public static String getAndroidId(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id;
    }
}
