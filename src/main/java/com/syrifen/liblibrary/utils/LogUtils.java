/*
 * Logs library messages to logcat under one tag when debug is on. When file logging is enabled and
 * storage permission is granted, it also appends them to a text file on external storage. File
 * writes run on a single background thread, so they happen one at a time in submission order and
 * never block the caller. The file is recreated once it has gone unmodified for more than 72
 * hours.
 */
package com.syrifen.liblibrary.utils;

import android.os.Environment;
import android.util.Log;

import com.syrifen.liblibrary.ui.permission.PermissionUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志打印工具类
 */

public final class LogUtils {

    private static final String TAG = "LIB_LOG";
    /**
     * The one worker thread serializes every file write, so lines from different callers never
     * interleave.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(1);

    private static final String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ClipMedia/SLog";


    public static void error(String msg) {
        if (LibUtils.isDebug()) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Lines written this way carry the level text fd.
     */
    public static void logToFile(String msg) {
        if (LibUtils.isFileLogEnabled()) {
            writeLog("fd", msg);
        }
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void debug(String msg) {
        if (LibUtils.isDebug()) {
            debug(msg, false);
        }
    }

    /**
     * A requested stack trace prints even when debug is off. It comes from an exception created
     * with msg as its message and caught at once, which shows the caller's path.
     */
    public static void debug(String msg, boolean printStack) {
        if (LibUtils.isDebug()) {
            Log.d(TAG, msg);
        }
        if (printStack) {
            try {
                throw new NullPointerException(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private static void writeLog(final String level, final String msg) {

        // Permission is checked at call time on the caller's thread, and without it the message is
        // dropped, not queued.
        if (!PermissionUtils.hasStoragePermission()) {
            return;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {

                File dir = new File(logDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File logFile = new File(logDir + File.separator + "log.txt");
                if (!logFile.exists()) {
                    try {
                        logFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    //检测有效期, 3天过期
                    long lastModified = logFile.lastModified();
                    long expired = System.currentTimeMillis() - lastModified;
                    // 1000 * 60 * 60 * 72 = 259,200,000 ms, i.e. 72 hours. Each append refreshes
                    // lastModified, so the file is reset only after 72 hours with no writes at
                    // all.
                    long day_millis = 1000 * 60 * 60 * 72;
                    if (expired > day_millis) {
                        logFile.delete();
                        try {
                            logFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                FileWriter fileWriter = null;
                try {
                    // The file is opened in append mode and closed after each line, so every line
                    // is on disk when its task ends.
                    fileWriter = new FileWriter(logFile, true);
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    // Writes the timestamp as yyyy-MM-dd HH:mm:ss, a space, level/LIB_LOG, a
                    // full-width colon, the message and a newline.
                    fileWriter.write(date + " " + level + "/" + LogUtils.TAG + "：" + msg + "\n");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }
}
