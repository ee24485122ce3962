/*
 * Routes crashes to one CrashHandler. install stores the handler in a lazily created singleton and
 * runs a nested Looper.loop() on the main thread, so exceptions from main-thread messages are
 * caught there and reported. It also sets the default uncaught-exception handler, so other threads
 * report too. Both paths read the same handler field and skip reporting while it is null.
 */
package com.syrifen.liblibrary.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 捕获crash
 */

public class CatchCrash {


    private CrashHandler handler;

    private CatchCrash() {

    }

    /**
     * Each call rebinds the handler and registers both paths again, and reports go to the latest
     * handler.
     */
    public static void install(CrashHandler handler) {
        getInstance().bindHandler(handler);
    }

    private static volatile CatchCrash instance;

    private void bindHandler(CrashHandler handler) {
        this.handler = handler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The posted runnable never returns. Each exception thrown out of the nested loop
                // is reported and the loop is entered again, so the main thread keeps dispatching
                // messages.
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable e) {
                        if (CatchCrash.this.handler != null) {
                            CatchCrash.this.handler.uncaughtException(Looper.getMainLooper().getThread(), e);
                        }
                    }
                }
            }
        });


        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {

                if (CatchCrash.this.handler != null) {
                    CatchCrash.this.handler.uncaughtException(t, e);
                }
            }
        });
    }

    private static CatchCrash getInstance() {
        if (instance == null) {
            synchronized (CatchCrash.class) {
                if (instance == null) {
                    instance = new CatchCrash();
                }
            }
        }
        return instance;
    }

    public interface CrashHandler {

        void uncaughtException(Thread thread, Throwable e);
    }
}
