/*
 * Vibrates the device through the system Vibrator service, for a fixed 120 ms or for a given
 * number of milliseconds, and does nothing when the service is unavailable.
 */
package com.syrifen.liblibrary.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibratorHelper {

    public static void vibrate(Activity context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(120);
        }
    }

    public static void vibrateFor(Activity context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }
}
