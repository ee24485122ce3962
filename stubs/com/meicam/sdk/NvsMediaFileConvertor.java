package com.meicam.sdk;

import android.os.Handler;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * Stand-in for the editing engine (not the real library): converts (e.g. reverses) part of a
 * media file on a worker thread. Nothing is encoded: the output receives a plain-text description
 * of the conversion. Progress is reported as 0..1, then onFinish with 0 for success.
 */
public class NvsMediaFileConvertor {

    private static final int STEPS = 10;
    private static final long STEP_MS = 20;

    private final HashSet<Long> cancelled = new HashSet<>();
    private MeidaFileConvertorCallback callback;
    private Handler handler;
    private long nextTaskId = 1;

    /** With a handler the callbacks are posted to it, otherwise they come on the worker thread. */
    public void setMeidaFileConvertorCallback(MeidaFileConvertorCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    /** Converts [fromUs, toUs) of srcPath into dstPath; returns the task id. */
    public synchronized long convertMeidaFile(final String srcPath, final String dstPath, final boolean reverse,
                                              final long fromUs, final long toUs, final Hashtable<String, Object> options) {
        final long taskId = nextTaskId++;
        new Thread("convertor " + taskId) {
            @Override
            public void run() {
                NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(srcPath);
                for (int i = 0; i <= STEPS && info != null; i++) {
                    if (isCancelled(taskId)) {
                        return;
                    }
                    final float progress = (float) i / STEPS;
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onProgress(taskId, progress);
                            }
                        }
                    });
                    try {
                        Thread.sleep(STEP_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (isCancelled(taskId)) {
                    return;
                }
                final int ret = info != null && NvsStreamingContext.write(dstPath, "engine stand-in conversion (nothing is encoded)\nsource: "
                        + srcPath + "\nreverse: " + reverse + "\nrange: " + fromUs + ".." + toUs + " us\n"
                        + (options == null ? "" : "options: " + options + "\n")) ? 0 : 1;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinish(taskId, srcPath, dstPath, ret);
                        }
                    }
                });
            }
        }.start();
        return taskId;
    }

    /** The task stops and reports nothing more. */
    public synchronized void cancelTask(long taskId) {
        cancelled.add(taskId);
    }

    /** Cancels every task. */
    public synchronized void release() {
        for (long id = 1; id < nextTaskId; id++) {
            cancelled.add(id);
        }
    }

    private synchronized boolean isCancelled(long taskId) {
        return cancelled.contains(taskId);
    }

    private void deliver(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public interface MeidaFileConvertorCallback {
        void onProgress(long taskId, float progress);

        void onFinish(long taskId, String srcPath, String dstPath, int ret);

        void notifyAudioMuteRage(long timestampUs, long startTimestampUs, long endTimestampUs);
    }
}
