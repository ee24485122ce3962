/*
 * Static helpers share an application context and a channel string to set up login and sharing,
 * look up the channel and hash the signing certificate. initLogin or initShare must run before
 * getSignatureMd5, because only they set the context it reads. getChannel reads the UMENG_CHANNEL
 * manifest meta-data and caches a non-empty value, and getChannelCode parses that value into an
 * int. The event and pause/resume methods have empty bodies, so calling them has no effect.
 */
package com.lib.pay.um;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.syrifen.liblibrary.utils.ManifestUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 友盟统计
 */
public class MobclickHelper {

    /**
     * Only ever assigned an application context, which lives as long as the process; that is why
     * the StaticFieldLeak warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private static String channel;

    /**
     * 友盟登录
     */
    public static void initLogin(Context appContext) {
        MobclickHelper.appContext = appContext.getApplicationContext();
        // The original context is passed on, not the application context stored above.
        ShareLoginHelper.initLogin(appContext);
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * 获取渠道
     */
    public static int getChannelCode() {
        // Falls back to 0 when the channel is not numeric. For example, "abc" throws
        // NumberFormatException, which is swallowed, while "12" gives 12. An absent channel comes
        // back as "0" and also gives 0.
        String code = getChannel();
        int c = 0;
        try {
            c = Integer.parseInt(code);
        } catch (Exception e) {
        }
        return c;
    }

    /**
     * 获取当前的签名md5
     */
    public static String getSignatureMd5() {
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = info.signatures;
            // Only the first signing certificate is used, and the digest covers its full encoded
            // bytes.
            Signature sign = signs[0];

            return md5(sign.toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 友盟分享
     */
    public static void initShare(Context appContext) {
        MobclickHelper.appContext = appContext.getApplicationContext();
        ShareLoginHelper.initShare(appContext);
    }

    /**
     * 获取渠道
     */
    public static String getChannel() {
        // A cached non-empty channel returns at once. An empty meta-data value is not cached, so
        // the lookup runs again on each call and returns "0" each time.
        if (!TextUtils.isEmpty(channel)) return channel;

        channel = ManifestUtils.getMetaData("UMENG_CHANNEL");

        if (TextUtils.isEmpty(channel)) {
            return "0";
        }

        return channel;
    }

    /**
     * @param signs 签名数据
     */
    private static String md5(byte[] signs) {

        MessageDigest md5 = null;
        StringBuffer hexValue = new StringBuffer();
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(signs);

            byte[] md5Bytes = md5.digest();

            for (int i = 0; i < md5Bytes.length; i++) {
                // Masking to 0..255 stops negative bytes from sign-extending. Values below 16 get
                // a leading zero, so 0x0a becomes "0a" rather than "a", which keeps the 16-byte
                // digest at 32 hex characters.
                int val = ((int) md5Bytes[i]) & 0xff;
                if (Integer.toHexString(val).length() == 1) {
                    hexValue.append("0");
                    hexValue.append(Integer.toHexString(val));
                } else {
                    hexValue.append(Integer.toHexString(val));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hexValue.toString();
    }

}
