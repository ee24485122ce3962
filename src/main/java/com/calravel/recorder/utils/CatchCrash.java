/*
 * Installs a process-wide crash hook that passes uncaught exceptions to a caller-supplied
 * CrashHandler. Exceptions on the main thread are caught by running the main looper inside a loop
 * of its own, so message handling resumes after the handler returns. Exceptions on other threads
 * go through the default uncaught-exception handler. The singleton holds the one handler that both
 * paths read.
 */
package com.calravel.recorder.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * App发送崩溃后退出前捕获到异常，做出应对
 */
public class CatchCrash {
    private static volatile CatchCrash instance;
    private CrashHandler crashHandler;

    private CatchCrash(){

    }

    /**
     * 注册异常捕获处理
     */
    private void registerHandler(CrashHandler handler){
        crashHandler = handler;
        // This runs inside the main looper, and each Looper.loop call here nests a new message
        // loop. When a message throws, the catch calls the handler and the while restarts the
        // loop, so the main thread keeps running.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable e) {
                        if(crashHandler != null){
                            crashHandler.uncaughtException(Looper.getMainLooper().getThread(), e);
                        }
                    }
                }
            }
        });
        // Replaces the process default handler, so exceptions on other threads go only to
        // crashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if(crashHandler != null){
                    crashHandler.uncaughtException(t, e);
                }
            }
        });
    }

    /**
     * Double-checked locking; volatile on instance makes the lazily built object visible to every
     * thread.
     */
    private static CatchCrash getInstance(){
        if(instance == null){
            synchronized (CatchCrash.class){
                if(instance == null){
                    instance = new CatchCrash();
                }
            }
        }
        return instance;
    }

    /**
     * 安装本个类
     */
    public static void install(CrashHandler handler){
        getInstance().registerHandler(handler);
    }

    public interface CrashHandler {
        /**
         * 即将App闪退的时候
         * @param t 线程
         * @param throwable 异常
         */
        void uncaughtException(Thread t, Throwable throwable);
    }
}
