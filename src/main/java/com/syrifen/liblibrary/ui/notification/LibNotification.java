/*
 * Builds and posts system notifications for one channel ID. It creates a single NotificationCompat
 * builder on first use and reuses it for every later post. getBuilder creates that builder
 * together with the NotificationManager, registers the channel on Android 8.0 and above, applies
 * fixed defaults and then hands the builder to the optional callback. showNotification and
 * cancelNotification do nothing while the user has notifications turned off for the app.
 */
package com.syrifen.liblibrary.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.syrifen.liblibrary.R;
import com.syrifen.liblibrary.utils.LibUtils;

public class LibNotification {

    /**
     * Channel ID passed to createChannel when the builder is first made.
     */
    private String channelId;
    /**
     * Assigned only in createBuilder, so it is non-null exactly when builder is.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private LibNotificationCallback callback;
    private NotificationManagerCompat compat;

    public LibNotification(String channelId) {
        this(channelId, null);
    }

    public LibNotification(String channelId, LibNotificationCallback callback) {
        this.channelId = channelId;
        this.callback = callback;
        this.compat = NotificationManagerCompat.from(LibUtils.getContext());
    }


    /**
     * notificationId identifies the post, so reusing an ID replaces the notification already
     * shown. The builder is built only once, so its timestamp is the time of that first build, not
     * the time of each post.
     */
    public void showNotification(int notificationId) {
        if(!isEnabled())
            return ;
        if (builder == null) {
            getBuilder();
        }
        notificationManager.notify(notificationId, builder.build());
    }

    void cancelNotification(int notifyId) {
        if(!isEnabled())
            return ;
        compat.cancel(notifyId);
    }

    private boolean isEnabled(){
        return compat.areNotificationsEnabled();
    }

    /**
     * Returns the cached builder, and the callback runs only on the first call. The custom content
     * view is attached first. Defaults are applied again just before configure, so anything the
     * callback sets there overrides them.
     */
    public NotificationCompat.Builder getBuilder() {
        if (builder == null) {
            Context context = LibUtils.getContext();
            createBuilder(context);
            applyDefaults();
            if (callback != null) {
                RemoteViews remoteViews = callback.getRemoteViews();
                if (remoteViews != null) {
                    builder.setContent(remoteViews);
                }
                applyDefaults();
                callback.configure(builder);
            } else {
                applyDefaults();
            }
        }
        return builder;
    }


    private void createBuilder(Context context) {
        context = context.getApplicationContext();
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The package name is only the initial channel ID; createChannel swaps in channelId on
        // Android 8.0 and above.
        builder = new NotificationCompat.Builder(context, context.getPackageName());

        NotifyCompat8.createChannel(notificationManager, builder, channelId, context.getString(R.string.app_name));

    }

    private void applyDefaults() {
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(0);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setOnlyAlertOnce(false);
        builder.setDefaults(5);
        long[] ll = new long[]{80};
        builder.setVibrate(ll);
    }

    private static class NotifyCompat8{
        /**
         * Logs but still carries on when either name is empty. Apart from that log it does nothing
         * below Android 8.0, where channels do not exist. On newer versions these settings only
         * take effect when the ID is first registered, because creating an existing channel again
         * does not change its behaviour.
         */
        static void createChannel(NotificationManager notificationManager, NotificationCompat.Builder builder, String channelId, String channelName){
            if(TextUtils.isEmpty(channelId) || TextUtils.isEmpty(channelName)){
                Log.i("JuanTop", "安卓8.0的通知兼容库中 channeId 与 channelName 不能为empty");
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.canBypassDnd();//可否绕过，请勿打扰模式
                notificationChannel.canShowBadge();//桌面launcher消息角标
                notificationChannel.enableLights(true);//是否允许呼吸灯闪烁
                notificationChannel.enableVibration(false);//是否允许震动
                notificationChannel.setBypassDnd(true);//设置可以绕过，请勿打扰模式
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏不显示通知
                notificationChannel.setLightColor(Color.RED);//呼吸灯颜色
                notificationChannel.getAudioAttributes();//获取通知的铃音
                notificationChannel.setVibrationPattern(new long[]{80});//震动长短
                notificationChannel.shouldShowLights();//是否会亮灯
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                if (null != builder) {
                    builder.setChannelId(channelId);
                }
            }
        }
    }
}
