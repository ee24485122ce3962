/*
 * Builds the NotifyPermission answer with no ROM checks: hasPermission asks
 * NotificationManagerCompat whether the app's notifications are on, and initialize opens a
 * settings page where the user can switch them on.
 */
package com.syrifen.liblibrary.ui.notification.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.syrifen.liblibrary.ui.notification.permission.iml.NotifyPermission;

/**
 * Makes the NotifyPermission of this phone. Every ROM here answers through the system's own
 * notification page, with the app details page where that page is missing.
 */
public class NotifyFactory {

    public static NotifyPermission create() {
        return new NotifyPermission() {
            @Override
            public void initialize(Context context) {
                Intent intent;
                // From Android 8.0 the app's own notification page exists; older versions only get
                // the app details page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                } else {
                    intent = detailsIntent(context);
                }
                // Starting an activity from a non-Activity context, such as the application, needs
                // a new task.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Some devices lack the notification page; the details page is tried instead,
                    // carrying over the new-task flag. If that also fails, the exception reaches
                    // the caller.
                    Intent details = detailsIntent(context);
                    details.addFlags(intent.getFlags());
                    context.startActivity(details);
                }
            }

            @Override
            public boolean hasPermission(Context context) {
                return NotificationManagerCompat.from(context).areNotificationsEnabled();
            }
        };
    }

    private static Intent detailsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
    }
}
