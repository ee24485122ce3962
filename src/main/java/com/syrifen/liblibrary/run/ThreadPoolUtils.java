/*
 * Runs tasks on one shared cached pool, which reuses idle threads and starts new ones when all
 * threads are busy.
 */
package com.syrifen.liblibrary.run;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's shared background pool.
 */
public class ThreadPoolUtils {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
