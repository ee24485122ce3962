/*
 * Formats durations given in seconds, microseconds or milliseconds as colon-separated clock
 * strings. The micro and millisecond variants round to the nearest whole second by adding 0.5
 * before truncating, then split the result into hours, minutes and seconds.
 */
package com.calravel.recorder.utils;

import java.util.Formatter;
import java.util.Locale;

public class TimeUtils {

    /**
     * 秒数转成 00:00:00
     */
    public static String formatDuration(long second) {
        // Each part is padded to two digits but hours are not capped, so 3725 gives "01:02:05" and
        // 360000 gives "100:00:00".
        long h = (second / 3600);
        long m = (second / 60 % 60);
        long s = (second % 60);
        String HH = (h > 9 ? "" + h : "0" + h) + "";
        String mm = (m > 9 ? "" + m : "0" + m) + "";
        String ss = (s > 9 ? "" + s : "0" + s);
        return HH + ":" + mm + ":" + ss;
    }

    /**
     * 微秒转成 00:00:00
     *
     * @param time 微秒
     */
    public static String formatMicros(long time) {
        float MICROS_PER_SECOND = 1000000f;
        // Rounds to the nearest second, e.g. 1,500,000 µs becomes 2 s and "00:00:02".
        int duration = (int) ((time) / MICROS_PER_SECOND + 0.5);
        int hour = duration / 3600;
        int minute = (duration % 3600) / 60;
        int second = (duration % 3600) % 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * 根据时长显示两种格式00:00\00:00:00
     *
     * @param time 微秒
     */
    public static String formatMicrosAuto(long time) {
        double MICROS_PER_SECOND = 1000000d;
        long duration = (long) ((time) / MICROS_PER_SECOND + 0.5);
        long hour = duration / 3600;
        long minute = (duration % 3600) / 60;
        long second = (duration % 3600) % 60;
        // Hours appear only from one hour up, e.g. 90,400,000 µs rounds to 90 s and gives "01:30";
        // zero input returns early.
        if (time == 0) {
            return "00:00";
        }else if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }

    }


    /**
     * 毫秒转成 00:00 或 00:00:00
     */
    public static String formatMillis(long time) {
        double MICROS_PER_SECOND = 1000d;
        long duration = (long) ((time) / MICROS_PER_SECOND + 0.5);
        long hour = duration / 3600;
        long minute = (duration % 3600) / 60;
        long second = (duration % 3600) % 60;
        // Same rules as formatMicrosAuto in milliseconds: 3,725,000 gives "01:02:05" and 90,400
        // gives "01:30".
        if (time == 0) {
            return "00:00";
        }else if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }

    }
    /**
     * 毫秒转成 00:00:00
     */
    public static String formatMillisHms(long millisecond) {
        // Non-positive values and values of one day (86,400,000 ms) or more give zeros, and
        // anything up to one second shows as one second.
        if (millisecond <= 0 || millisecond >= 24 * 60 * 60 * 1000) return "00:00:00";
        if (millisecond <= 1000) return "00:00:01";
        int totalSeconds = (int) ((float) millisecond / 1000.0f + 0.5);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        StringBuilder stringBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
        if (hours > 0) {
            // Hours are not padded here, so 3,725,000 ms prints "1:02:05", while shorter values
            // keep the "00:" prefix.
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("00:%02d:%02d", minutes, seconds).toString();
        }

    }

    /**
     * 毫秒转成 00:00
     */
    public static String formatMillisMs(long millisecond) {
        // Same guards as formatMillisHms; below an hour only minutes and seconds show, e.g. 90,400
        // ms gives "01:30".
        if (millisecond <= 0 || millisecond >= 24 * 60 * 60 * 1000) return "00:00";
        if (millisecond <= 1000) return "00:01";
        int totalSeconds = (int) ((float) millisecond / 1000.0f + 0.5);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        StringBuilder stringBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }

    }
}
