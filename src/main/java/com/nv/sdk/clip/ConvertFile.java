/*
 * Converts the file of one RecordClip between its trim points and writes the outcome back into
 * that clip. start records the clip's hash and builds the conversion objects before the base class
 * posts the start message. doConvert then opens and starts the SDK conversion on the worker
 * thread. onConvertFinished updates the clip's path, duration and success flag, and posts the clip
 * to the callback.
 */
package com.nv.sdk.clip;

import android.text.TextUtils;

import com.syrifen.liblibrary.utils.HanderUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;
import com.nv.sdk.utils.PathUtils;

import java.io.File;

/**
 * 转码录制文件
 */
public class ConvertFile extends BaseConvert {

    /**
     * Hash of the clip taken at start; results are applied only while the clip still matches it.
     */
    private int clipHash;
    private ConvertFileCallback callback;
    private RecordClip clip;


    public ConvertFile(String outputPath) {
        super(outputPath);
    }


    /**
     * 开始转码, 参数设置 ➠ 父类 ➠ 最终调用 ➠ doConvert
     */
    @Override
    public void start() {
        if (clip != null) {
            clipHash = clip.hashCode();
        }
        // Must run before super.start, because doConvert on the worker thread reads convertProcess
        // and convertConfig.
        initConvertProcess();
        super.start();
    }


    public RecordClip getClip() {
        return clip;
    }

    public void setClip(RecordClip clip) {
        this.clip = clip;
    }

    public void setCallback(ConvertFileCallback callback) {
        this.callback = callback;
    }


    /**
     * 执行转码
     *
     * @return
     */
    @Override
    public boolean doConvert() {

        //输入文件路径
        String path = clip.getFilePath();
        // 输出文件路径 (输出目录下以当前时间戳命名，沿用原扩展名)
        String goalPath = outputPath + File.separator + System.currentTimeMillis() + path.substring(path.lastIndexOf("."));
        //与输入路径相同时改用其他文件名
        if (TextUtils.equals(path, goalPath)) {
            goalPath = outputPath + File.separator + "c_" + PathUtils.getFileName(path);
        }
        // Example: path /x/v.mp4, outputPath /out and time 12345 give /out/12345.mp4. A leftover
        // file at the goal path is removed before the SDK writes there.
        File goalFile = new File(goalPath);
        if (goalFile.exists()) {
            goalFile.delete();
        }

        // The trim points go in reversed, following the convention in BaseConvert: trim-out
        // seconds into convertStart and trim-in seconds into convertEnd.
        convertConfig.convertStart = toSeconds(clip.getTrimOut());
        convertConfig.convertEnd = toSeconds(clip.getTrimIn());
        convertConfig.gopsize = 5;  // GOP size表示两个关键帧的间隔

        //调用方法开始转码
        int ret = convertProcess.Open(path, goalPath, convertConfig);  //告诉sdk要输入和输出的是什么文件，输出文件的分辨率等在convertConfig里指定
        // A negative Open result returns false, so the base handler reports failure and quits the
        // thread.
        if (0 > ret) {
            return false;
        }
        convertProcess.Start();

        return true;
    }


    /**
     * 完成转码
     *
     * @param path
     * @param success
     */
    @Override
    protected void onConvertFinished(String path, boolean success) {

        // 结束文件转换
        convertProcess.Close();
        // 片段已不是开始转码时的片段则不处理
        if (clip.hashCode() != clipHash)
            return;

        // Reached only for the same clip. On failure the file path below stays the original one.
        clip.setIsConvertSuccess(success);
        // 拍摄 or 录制
        boolean isCaptureVideo = clip.isCaptureVideo();
        // 路径 (转换后新路径 or 原路径)
        clip.setFilePath(success ? path : clip.getFilePath());
        //默认沿用原时长
        long duration = clip.getDuration();
        // On success the duration is read from the converted file. If the SDK returns no info, the
        // previous duration is kept.
        if (success) {
            //转码成功，那么调用getAVFileInfo来获取转码后媒体文件的时长信息
            NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(path);
            if (null != info) {
                duration = info.getDuration();
            }
        }
        clip.setDuration(duration);
        // isCaptureVideo is read before the path and duration setters and written back after them,
        // so those setters cannot leave it changed.
        clip.setCaptureVideo(isCaptureVideo); //恢复是否为拍摄视频
        if (!isCaptureVideo) {
            //如果转码失败，那么使用之前的截点
            if (!success) {
                // Each getter's value is passed straight back to its setter, so the stored trim
                // points are re-applied as they are.
                clip.setTrimIn(clip.getTrimIn());
                clip.setTrimOut(clip.getTrimOut());
            }
        }
        // Speed-based duration, speed and rotation are re-applied the same way for every result,
        // success or failure.
        clip.setDurationBySpeed(clip.getDurationBySpeed());
        clip.setSpeed(clip.getSpeed());
        clip.setRotateAngle(clip.getRotateAngle());

        // The callback is posted through HanderUtils rather than called on the thread that
        // delivered the result.
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onClipConverted(clip);
                }
            }
        });
    }


    public interface ConvertFileCallback {
        void onClipConverted(RecordClip clip);
    }

}
