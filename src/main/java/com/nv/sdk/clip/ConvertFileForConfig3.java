/*
 * Cuts a segment of a file whose paths and times are given through setters. It uses
 * NvsMediaFileConvertor on a HandlerThread that each start creates, with the same message flow as
 * ConvertFileForConfig2. The setters must be called before start, because startTask reads those
 * fields on the worker thread when the start message runs. The result is reported as onComplete
 * with the path from onFinish or as onError, and progress as onProgress3, all posted through
 * HanderUtils. cancel releases the convertor and quits the thread, while forceQuit also cancels
 * the task and deletes the partial output.
 */
package com.nv.sdk.clip;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.LogUtils;
import com.meicam.sdk.NvsMediaFileConvertor;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * 切割一段视频
 */
public class ConvertFileForConfig3 implements NvsMediaFileConvertor.MeidaFileConvertorCallback {

    private final static int MSG_START = 0x1;
    private final static int MSG_CANCEL = 0x2;
    /**
     * Start, cancel and force-quit codes for the worker handler.
     */
    private final static int MSG_FORCE_QUIT = 0x3;

    private ConvertThread convertThread;
    private Handler handler;

    private boolean cancelled = false; // 可取消标识
    private boolean converting = false;  // 转换中标识
    private OnConvertCallback callback;  // 转换结果返回接口

    private long taskId;  //转码任务ID
    private String inputPath; // 原始视频路径

    private String outputPath;  // 输出文件绝对路径
    private long startTime; //起始点
    private long endTime; //结束点


    private NvsMediaFileConvertor convertor;  // 切割片段工具类


    /**
     * Force-quit path: stops the task by taskId, releases the convertor and deletes the file at
     * outputPath if one exists. The flags change even without a convertor.
     */
    private void cancelConvert() {

        if (convertor != null) {
            convertor.cancelTask(taskId);
            convertor.release();
            convertor = null;
            // 取消的时候，删除正在输出的过程文件
            if (!TextUtils.isEmpty(outputPath)) {
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        converting = false;
        cancelled = true;
    }


    /**
     * 开始执行切割任务
     *
     * @return
     */
    private boolean startTask() {
        // No output folder is created here, unlike ConvertFileForConfig2, and the paths and times
        // are used exactly as set.
        if (convertor == null) {
            convertor = new NvsMediaFileConvertor();
        }
        convertor.setMeidaFileConvertorCallback(this, null);
        // Start and end times go to the convertor unchanged, with no fallback for negative values.
        // The returned taskId is kept for cancelConvert.
        taskId = convertor.convertMeidaFile(inputPath, outputPath, true, startTime, endTime, null);
        // Always true, so the start handler never reports failure itself; errors come only through
        // onFinish.
        return true;
    }


    @Override
    public void onFinish(long taskId, String srcPath, String dstPath, int ret) {
        // A ret of 0 is success; anything else ends in onError.
        boolean success = ret == 0 ? true : false;
        onConvertFinished(dstPath, success);
    }


    @Override
    public void onProgress(long taskId, final float progress) {
        LogUtils.debug("onProgress ==> " + taskId + "    " + progress);
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // The fraction is scaled and truncated, e.g. 0.999 becomes 99.
                    callback.onProgress3((int) (progress * 100));
                }
            }
        });
    }


    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void stop() {
        // Posts the same message as cancel.
        cancel();
    }


    public void forceQuit() {
        // Set first, so a result arriving in the meantime is dropped by onConvertFinished.
        cancelled = true;
        try {
            // Swaps the worker looper's mQueue for a MessageQueue made by a constructor with a
            // boolean parameter, given true. Errors are printed and ignored, including the
            // NullPointerException when a cancel has already cleared handler.
            Field field = Looper.class.getDeclaredField("mQueue");
            field.setAccessible(true);
            Class<?> clazz = Class.forName("android.os.MessageQueue");
            Constructor<?> constructor[] = clazz.getDeclaredConstructors();
            for (Constructor item : constructor) {
                item.setAccessible(true);
                Class<?> type[] = item.getParameterTypes();
                for (Class cls : type) {
                    if (cls.getName().equalsIgnoreCase("boolean")) {
                        field.set(handler.getLooper(), item.newInstance(true));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent even when the reflection step failed, as long as handler is set.
        if (handler != null) {
            handler.sendEmptyMessage(MSG_FORCE_QUIT);
        }
    }

    public void cancel() {
        try {
            if (handler != null) {
                // Without a handler, before start or after a cancel, the call does nothing.
                handler.sendEmptyMessage(MSG_CANCEL);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Cancel path: releases the convertor but neither cancels the task nor deletes the output. It
     * clears handler, so later stop calls send nothing.
     */
    private void releaseConvertor() {
        if (convertor != null) {
            convertor.release();
        }
        handler = null;
        convertor = null;
        converting = false;
        cancelled = true;
    }

    private void postStartMessage() {
        try {
            // Set before posting, so a repeated start returns at once.
            converting = true;
            if (handler != null) {
                handler.sendEmptyMessage(MSG_START);
            }
        } catch (Exception e) {

        }
    }


    public void start() {
        if (converting) {
            return;
        }
        // Cleared so that a restart after a stop reports its result again.
        cancelled = false;
        // A fresh thread and handler are made on each start, because every ending quits the
        // previous thread.
        convertThread = new ConvertThread("convert thread");
        convertThread.start();
        handler = new Handler(convertThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_START:
                        if (!startTask()) {
                            onConvertFinished(null, false);
                        }
                        break;
                    case MSG_CANCEL:
                        releaseConvertor();
                        convertThread.quit();
                        break;
                    case MSG_FORCE_QUIT:
                        cancelConvert();
                        convertThread.quit();
                        break;
                    default:
                        break;
                }

            }
        };

        postStartMessage();
    }


    public boolean isConverting() {
        return converting;
    }


    @Override
    public void notifyAudioMuteRage(long timestampUs, long startTimestampUs, long endTimestampUs) {

    }


    /**
     * 完成回调
     */
    public interface OnConvertCallback {
        void onError();

        void onProgress3(int progress);

        void onComplete(String s);
    }

    public void setCallback(OnConvertCallback callback) {
        this.callback = callback;
    }


    private void onConvertFinished(final String outputFilePath, boolean success) {
        // After a stop, no callback is posted, and converting and the thread are left as the stop
        // path set them.
        if (cancelled) {
            return;
        }
        if (success) {
            // 成功回调
            HanderUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onComplete(outputFilePath);
                    }
                }
            });
        } else {
            HanderUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
        }
        // Each reported result quits the worker thread and clears converting, so the next run
        // needs a new start.
        if (convertThread != null) {
            convertThread.quit();
        }
        converting = false;
    }

    /**
     * Adds nothing to HandlerThread; onLooperPrepared only calls the parent.
     */
    private class ConvertThread extends HandlerThread {
        public ConvertThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
        }


        public ConvertThread(String name, int priority) {
            super(name, priority);
        }
    }

}
