/*
 * Converts the file of a ClipInfo between its trim points with NvFileConvertProcess, without a
 * thread of its own. start builds the process and config, then opens and starts the conversion on
 * the calling thread. The SDK reports progress and completion through the two notify methods,
 * which post the matching OnConvertCallback calls through HanderUtils. converting is set only
 * after Start succeeds and blocks a second start; completion or cancel clears it. On success the
 * clip's file path is replaced by the path the SDK reports.
 */
package com.nv.sdk.clip;

import android.text.TextUtils;

import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.LogUtils;
import com.meicam.nvconvertorlib.NvFileConvertConfig;
import com.meicam.nvconvertorlib.NvFileConvertProcess;
import com.nv.sdk.dataInfo.ClipInfo;

import java.io.File;

public class ConvertFileForConfig implements NvFileConvertProcess.NvFileConvertProcessNotify,
        NvFileConvertProcess.NvFileConvertProgressNotify {

    private NvFileConvertProcess convertProcess;
    private NvFileConvertConfig convertConfig;
    /**
     * Set by cancel and reset by prepareConvert; while it is set, convertComplete drops the
     * result.
     */
    private boolean cancelled = false;
    private boolean converting = false;
    private OnConvertCallback callback;
    private ClipInfo clipInfo;
    private String outputDir;  // 输出路径


    public ConvertFileForConfig(ClipInfo clipInfo, String outputDir) {
        this.clipInfo = clipInfo;
        this.outputDir = outputDir;
    }


    private void startConvert() {

        LogUtils.debug("ConvertFileForConfig ==> convertFile");
        File dir = new File(outputDir);    //创建输出文件夹，用于输出视频的转码结果
        if (!dir.exists()) {
            dir.mkdirs();
        }

        long trimIn = clipInfo.getTrimIn();
        long trimOut = clipInfo.getTrimOut();
        //输入文件路径
        String path = clipInfo.getFilePath();
        // 输出文件路径 (输出目录下以当前时间戳命名)
        String goalPath = outputDir + File.separator + System.currentTimeMillis();
        //与输入路径相同时改用其他文件名
        if (TextUtils.equals(path, goalPath)) {
            // The output name has no extension, e.g. /out/12345. The fallback adds a c_ prefix and
            // the trim points.
            goalPath = outputDir + File.separator + "c_" + System.currentTimeMillis() + "_" + trimIn + "_" + trimOut;
        }

        // Negative trim points mean whole-file bounds. trimIn -1 becomes 0 and trimOut -1 becomes
        // the file duration, e.g. 5000000 gives convertStart 5.0f and convertEnd 0f in this
        // config's reversed order.
        long outIn = trimIn >= 0 ? trimIn : 0;
        long outOut = trimOut >= 0 ? trimOut : clipInfo.getFile_duration();
        convertConfig.convertStart = toSeconds(outOut);
        convertConfig.convertEnd = toSeconds(outIn);
        convertConfig.gopsize = 5;  // GOP size表示两个关键帧的间隔

        //调用方法开始转码
        int ret = convertProcess.Open(path, goalPath, convertConfig);  //告诉sdk要输入和输出的是什么文件，输出文件的分辨率等在convertConfig里指定
        // On an Open failure the error is posted and converting stays false, so start may be
        // called again.
        if (0 > ret) {
            HanderUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
            return;
        }

        int resultStart = convertProcess.Start();
        // A nonzero Start result closes and drops the process before the error is reported.
        if (resultStart != 0) {
            convertProcess.Close();
            convertProcess = null;
            HanderUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
            return;
        }
        // Set only after a successful Start; start ignores calls while it is true.
        converting = true;
    }


    /**
     * 转码参数配置
     */
    private void prepareConvert() {
        LogUtils.debug("ConvertFileForConfig ==> convertPrePare");
        // Reset here so that a restart after cancel is not dropped by convertComplete.
        cancelled = false;

        convertProcess = new NvFileConvertProcess(this);
        convertProcess.SetProgressNotify(this);
        convertConfig = new NvFileConvertConfig();
        convertConfig.videoResolution = 4; // 输出分辨率
        convertConfig.convertStart = 0f;
        convertConfig.convertEnd = 2.1474836E09F; //足够大，为了转完整个视频
        // 交换起始时间戳与终止时间戳的值
        float tmp = convertConfig.convertStart;
        convertConfig.convertStart = convertConfig.convertEnd;
        convertConfig.convertEnd = tmp;
    }


    /**
     * Stops, closes and discards the running process, swallowing any exception from the SDK calls.
     * With no process, only the flags change.
     */
    public void cancel() {
        converting = false;
        cancelled = true;
        try {
            if (convertProcess != null) {
                convertProcess.cancle();
                convertProcess.Close();
                convertProcess = null;
            }
        } catch (Exception e) {
        }
    }

    public void start() {
        if (converting) {
            return;
        }
        prepareConvert();
        startConvert();
    }


    @Override
    public void convertComplete(String s) {
        // Cleared before the cancelled check, so a late completion after cancel still leaves the
        // object startable.
        converting = false;
        if (cancelled) {
            return;
        }
        // The process is closed and dropped here, so the next start builds a fresh one.
        if (convertProcess != null) {
            convertProcess.Close();
            convertProcess = null;
        }
        //记录转码后的文件路径
        clipInfo.setFilePath(s);

        // complete carries no path; callers read it from the ClipInfo updated just above.
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.complete();
                }
            }
        });
    }

    @Override
    public void convertProgress(final int progress) {
        LogUtils.debug("ConvertFileForConfig ==> convertProgress:" + progress);
        // Every progress report is forwarded as its own posted call.
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }
        });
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

        void onError();

        void onProgress(int progress);

        void complete();
    }


    private String buildOutputPath(String filePath) {
        String end = "_01";
        // Drops the extension: /a/v.mp4 becomes /a/v_01.
        return filePath.substring(0, filePath.lastIndexOf(".")) + end;
    }


    private String buildSegmentPath(String filePath, long TrimIn, long TrimOut) {
        // Unlike BaseConvert, an underscore separates the name from the trim points: /a/v.mp4 with
        // 100 and 200 gives /a/v_100_200.mp4.
        return filePath.substring(0, filePath.lastIndexOf(".")) + "_" + TrimIn + "_" + TrimOut + filePath.substring(filePath.lastIndexOf("."), filePath.length());
    }


    private float toSeconds(long lTime) {
        // Same microsecond-to-second scaling as BaseConvert: 1500000 gives 1.5f.
        return (float) lTime / 1000000f;
    }

}
