/*
 * Runs one file conversion on its own HandlerThread, which the constructor creates. start() posts
 * a start message, and the handler answers it by calling the subclass's doConvert. cancel() posts
 * a cancel message that cancels and closes the shared convertProcess. Subclasses must call
 * initConvertProcess before start, so that convertProcess and convertConfig exist when doConvert
 * runs. When the SDK reports completion, convertComplete renames the produced file to a "_01" name
 * and passes it to onConvertFinished; a failed doConvert reports (null, false) instead. Every
 * ending quits the thread, so an instance converts at most once.
 */
package com.nv.sdk.clip;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.syrifen.liblibrary.utils.LogUtils;
import com.meicam.nvconvertorlib.NvFileConvertConfig;
import com.meicam.nvconvertorlib.NvFileConvertProcess;

import java.io.File;

/**
 * 转码 base, 继承 NvFileConvertProcess.NvFileConvertProcessNotify,
 * NvFileConvertProcess.NvFileConvertProgressNotify, 主要是回调
 */
public abstract class BaseConvert implements NvFileConvertProcess.NvFileConvertProcessNotify,
        NvFileConvertProcess.NvFileConvertProgressNotify {

    /**
     * Message codes handled by the worker thread's handler.
     */
    private final static int MSG_START = 0x1;
    private final static int MSG_CANCEL = 0x2;
    protected NvFileConvertProcess convertProcess;
    protected NvFileConvertConfig convertConfig;
    private HandlerThread convertThread;
    private Handler handler;
    protected String outputPath; //输出文件路径
    protected boolean cancelled = false; // 是否取消


    public BaseConvert(String outputPath) {
        this.outputPath = outputPath;
        // The thread is named only by the instance's hash code, and it lives until one of the quit
        // calls below.
        convertThread = new HandlerThread("" + hashCode());
        convertThread.start();
        handler = new Handler(convertThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_START:
                        // False means the conversion never started, so failure is reported here
                        // and the thread is quit. On true the thread stays alive for the SDK
                        // callbacks, and convertComplete quits it.
                        if (!doConvert()) {
                            onConvertFinished(null, false);
                            convertThread.quit();
                        }
                        break;
                    case MSG_CANCEL:
                        // convertProcess is null if initConvertProcess never ran; in that case
                        // only the thread is stopped.
                        if (convertProcess != null) {
                            convertProcess.cancle();
                            convertProcess.Close();
                        }
                        if (convertThread != null) {
                            convertThread.quit();
                        }
                        break;
                }
            }
        };
    }


    /**
     * 转码参数 配置
     */
    protected void initConvertProcess() {

        convertProcess = new NvFileConvertProcess(this);
        convertProcess.SetProgressNotify(this);
        convertConfig = new NvFileConvertConfig();
        convertConfig.videoResolution = 4;
        convertConfig.convertStart = 0f;  // 注意：convertStart为此次转码终止的时间戳，convertEnd为此次转码起始的时间戳
        convertConfig.convertEnd = 2.1474836E09F; //足够大，为了转完整个视频
        //交换起始时间戳与终止时间戳的值
        float tmp = convertConfig.convertStart;
        convertConfig.convertStart = convertConfig.convertEnd;
        convertConfig.convertEnd = tmp;
    }


    /**
     * 完成转码
     *
     * @param path
     * @param success
     */
    protected abstract void onConvertFinished(String path, boolean success);


    /**
     * 执行转码操作，并返回是否执行成功
     *
     * @return
     */
    protected abstract boolean doConvert();


    public boolean isCancelled() {
        return cancelled;
    }


    /**
     * 转码完成 回调, 等转码结束后，重命名转码文件
     *
     * @param outputFilePath
     */
    @Override
    public void convertComplete(String outputFilePath) {
        // After cancel the result is dropped: there is no rename and no onConvertFinished call,
        // and the cancel message has already quit the thread.
        if (cancelled) {
            return;
        }
        convertProcess.Close();
        // Example: an SDK output of /out/123.mp4 becomes /out/123_01.mp4. Any file already at that
        // name is deleted so the rename can take its place.
        String goalFilePath = buildOutputPath(outputFilePath);
        File goalFile = new File(goalFilePath);
        if (goalFile.exists()) {
            goalFile.delete();
        }
        new File(outputFilePath).renameTo(goalFile);
        onConvertFinished(goalFilePath, true);
        if (convertThread != null) {
            convertThread.quit();
        }
    }


    @Override
    public void convertProgress(int progress) {
        LogUtils.debug("convertProgress => " + progress);
    }


    /**
     * 取消转码, 发送消息 => 取消转码
     */
    public void cancel() {
        // The cancel message is sent only on the first call. The flag is set afterwards, so
        // repeated calls do nothing.
        if (!cancelled) {
            handler.sendEmptyMessage(MSG_CANCEL);
        }
        this.cancelled = true;
    }


    /**
     * 开始转码, 发送消息 => 开始转码
     */
    public void start() {
        // Once cancelled, the instance cannot be restarted, because its thread has been or is
        // being quit.
        if (cancelled) {
            return;
        }
        handler.sendEmptyMessage(MSG_START);
    }


    /**
     * 重新生成转码文件路径
     *
     * @param filePath
     * @return
     */
    protected String buildOutputPath(String filePath) {
        String end = "_01";
        // Inserts _01 before the last dot, e.g. /a/v.mp4 becomes /a/v_01.mp4. A path with no dot
        // makes lastIndexOf return -1, and substring then throws.
        return filePath.substring(0, filePath.lastIndexOf(".")) + end + filePath.substring(filePath.lastIndexOf("."), filePath.length());
    }


    /**
     * 构建媒体片段路径
     *
     * @param filePath
     * @param TrimIn
     * @param TrimOut
     * @return
     */
    protected String buildSegmentPath(String filePath, long TrimIn, long TrimOut) {
        // Appends the trim points directly after the base name with no separator, e.g. /a/v.mp4
        // with 100 and 200 gives /a/v100_200.mp4.
        return filePath.substring(0, filePath.lastIndexOf(".")) + TrimIn + "_" + TrimOut + filePath.substring(filePath.lastIndexOf("."), filePath.length());
    }


    /**
     * 转换成秒
     *
     * @param lTime
     * @return
     */
    protected float toSeconds(long lTime) {
        // Divides by one million, treating the value as microseconds: 2500000 becomes 2.5f.
        return (float) lTime / 1000000f;
    }

}
