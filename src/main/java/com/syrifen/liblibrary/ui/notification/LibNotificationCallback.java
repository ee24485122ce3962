/*
 * Supplies an optional custom content view and final builder settings for LibNotification.
 */
package com.syrifen.liblibrary.ui.notification;

import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public interface LibNotificationCallback {

    RemoteViews getRemoteViews();

    void configure(NotificationCompat.Builder builder);
}
