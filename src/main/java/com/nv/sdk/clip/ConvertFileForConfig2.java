/*
 * Cuts the file of a ClipInfo between its trim points with NvsMediaFileConvertor, running the task
 * from a fresh HandlerThread that each start creates. start builds the thread and handler and
 * posts a start message. The handler runs startTask, which picks the output path and submits the
 * task; the result arrives in onFinish and is applied in onConvertFinished. cancel and forceQuit
 * post messages that release the convertor and quit the thread, and forceQuit also cancels the
 * task and deletes the partial output. Results are posted to OnConvertCallback through
 * HanderUtils, and the cancelled flag suppresses them once a stop has taken effect.
 */
package com.nv.sdk.clip;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.LogUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsMediaFileConvertor;
import com.meicam.sdk.NvsStreamingContext;
import com.nv.sdk.dataInfo.ClipInfo;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class ConvertFileForConfig2 implements NvsMediaFileConvertor.MeidaFileConvertorCallback {

    private final static int MSG_START = 0x1;
    private final static int MSG_CANCEL = 0x2;
    /**
     * Start, cancel and force-quit codes handled by the worker thread's handler.
     */
    private final static int MSG_FORCE_QUIT = 0x3;

    private ConvertThread convertThread;
    private Handler handler;
    private String customFileName;  // 设置output name
    private boolean cancelled = false; // 可取消标识
    private boolean converting = false;  // 转换中标识
    private OnConvertCallback callback;  // 转换结果返回接口

    private long taskId;  //转码任务ID
    /**
     * Path of the output being written, kept so that cancelConvert can delete a partial file.
     */
    private String outputPath;
    private ClipInfo clipInfo;
    private String outputDir;  // 输出路径
    private NvsMediaFileConvertor convertor;  // 切割片段工具类


    public ConvertFileForConfig2(ClipInfo clipInfo, String outputDir) {
        this.clipInfo = clipInfo;
        this.outputDir = outputDir;
    }


    /**
     * Used only by the force-quit path: cancels the running task, releases the convertor and
     * deletes the partial output file. The flags change even when no convertor exists.
     */
    private void cancelConvert() {

        if (convertor != null) {
            convertor.cancelTask(taskId);
            convertor.release();
            convertor = null;

            //取消的时候，删除正在输出的过程文件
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

    private boolean startTask() {

        // A null clipInfo makes the start message report failure through onFail.
        if (clipInfo == null) {
            return false;
        }

        if (convertor == null) {
            convertor = new NvsMediaFileConvertor();
        }

        // The output folder is made first, as in ConvertFileForConfig: the convertor only writes
        // into an existing folder.
        new File(outputDir).mkdirs();
        long trimIn = clipInfo.getTrimIn();
        long trimOut = clipInfo.getTrimOut();
        // Registers this object for onFinish and onProgress before the task is submitted.
        convertor.setMeidaFileConvertorCallback(this, null);

        // 输入文件路径
        String path = clipInfo.getFilePath();
        // 输出文件路径 (未设置文件名时以当前时间戳命名)
        if (TextUtils.isEmpty(customFileName)) {
            // With no custom name, the output is the folder plus the current time with no
            // extension, e.g. /out/12345.
            outputPath = outputDir + File.separator + System.currentTimeMillis();
            if (TextUtils.equals(path, outputPath)) {
                outputPath = outputDir + File.separator + "c_" + System.currentTimeMillis() + "_" + trimIn + "_" + trimOut;
            }
        } else {
            // A custom name is used exactly as given, with no comparison against the input path.
            outputPath = outputDir + File.separator + customFileName;
        }

        // Negative trims fall back to 0 and the file duration. Unlike in ConvertFileForConfig,
        // they are passed on as they are rather than converted to seconds.
        long outIn = trimIn >= 0 ? trimIn : 0;
        long outOut = trimOut >= 0 ? trimOut : clipInfo.getFile_duration();
        // 开始转码，返回任务ID
        taskId = convertor.convertMeidaFile(path, outputPath, true, outIn, outOut, null);
        return true;
    }


    @Override
    public void onFinish(long taskId, String srcPath, String dstPath, int ret) {
        // Only a ret of 0 counts as success; any other value is reported through onFail.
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
                    // Progress arrives as a fraction and is scaled and truncated: 0.456 becomes
                    // 45.
                    callback.onProgress((int) (progress * 100));
                }
            }
        });
    }

    @Override
    public void notifyAudioMuteRage(long timestampUs, long startTimestampUs, long endTimestampUs) {
    }


    public void stop() {
        // Posts the same cancel message as cancel.
        cancel();
    }


    public void forceQuit() {
        // Set before anything else, so an onFinish that arrives during the force quit is ignored.
        cancelled = true;
        try {
            // Replaces the worker looper's mQueue field with a MessageQueue built through a
            // constructor that takes a boolean, passing true. Any reflection error is printed and
            // ignored. If a cancel has already cleared handler, the getLooper call throws here and
            // is caught too.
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
        // The force-quit message is sent whether or not the reflection step worked, unless handler
        // is null.
        if (handler != null) {
            handler.sendEmptyMessage(MSG_FORCE_QUIT);
        }
    }

    public void cancel() {
        try {
            // Nothing happens if no start has run or a cancel has already cleared the handler.
            if (handler != null) {
                handler.sendEmptyMessage(MSG_CANCEL);
            }
        } catch (Exception e) {

        }
    }


    /**
     * The cancel path: releases the convertor without calling cancelTask or deleting the output.
     * It clears handler, so later cancel and forceQuit calls send nothing.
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
            // converting is set before the message is sent, so a second start on the calling
            // thread returns at once.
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
        // A new thread and handler are made on each start, because both stop paths and
        // onConvertFinished quit the previous thread.
        cancelled = false;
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


    public void setCustomFileName(String customFileName) {
        this.customFileName = customFileName;
    }


    public boolean isConverting() {
        return converting;
    }


    public void setCallback(OnConvertCallback callback) {
        this.callback = callback;
    }


    /**
     * 完成回调
     */
    public interface OnConvertCallback {

        void onFail();

        void onProgress(int progress);

        void onSuccess(String s);
    }


    private void onConvertFinished(final String outputFilePath, boolean success) {
        // After any stop, no callback is posted, the thread is not quit here, and converting is
        // left as the stop path set it.
        if (cancelled) {
            return;
        }
        if (success) {
            // On success, the clip's path and, when the SDK returns file info, its duration take
            // the converted file's values before onSuccess is posted.
            clipInfo.setFilePath(outputFilePath); //合成新的片段路径
            // 获取文件信息
            NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(outputFilePath);
            if (null != info) {
                clipInfo.setDuration(info.getDuration()); // 记录duration
            }
            // 成功回调
            HanderUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(outputFilePath);
                    }
                }
            });
        } else {
            HanderUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            });
        }
        // Each reported result ends the worker thread, so another conversion needs a new start.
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
