/*
 * Records the screen to an MP4 file with video only: a MediaProjection virtual display draws into
 * the input surface of an H.264 encoder, and this thread drains the encoded output into a
 * MediaMuxer. startRec starts the thread. run prepares the encoder and muxer, creates the display,
 * then loops until quit() sets the shared atomic flag. The muxer's track is added, and the muxer
 * started, only when the encoder reports its output format; buffers that arrive before that are
 * dropped. Whatever the outcome, run releases codec, display and muxer and posts onStop with the
 * stored bean and state, so the callback, state and frame rate should be set before startRec.
 */
package com.calravel.recorder.m;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.calravel.recorder.bean.RecordBean;
import com.calravel.recorder.helper.RecorderHelper;
import com.calravel.recorder.m.r2.ScreenRecoderIml2;
import com.calravel.recorder.ui.emu.RecordState;
import com.syrifen.liblibrary.utils.HanderUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 录屏模块-没外部声音
 */
@SuppressWarnings("deprecation")
public class ScreenRecorderofNoVoice extends Thread implements ScreenRecoderIml2 {
    /**
     * Used both for the encoder format and for the fallback encoder lookup in getVideoCode.
     */
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    private static final int FRAME_RATE = 25; // 25 fps
    /**
     * The interval is in seconds, so at 25 fps a keyframe is requested about every 25 frames.
     */
    private static final int IFRAME_INTERVAL = 1; // 1 second between I-frames
    private static final String TAG = "JIYW-"+"ScrRecordNoVoice";

    private int mWidth;
    private int mHeight;
    private int mBitRate;
    private int mDpi;
    private String mDstPath;
    private MediaProjection mMediaProjection;
    private MediaCodec mVideoCodec;
    private MediaFormat mVideoFormat;
    private ByteBuffer[] mVideoInputBuffers;
    private ByteBuffer[] mVideoOutputBuffers;
    private VirtualDisplay mVirtualDisplay;
    /**
     * A value of -1 means no track yet; encodeStream drops buffers while it holds, and addTrack
     * sets it exactly once.
     */
    private int mVideoTrackIndex = -1;
    private boolean mMuxerStarted = false;
    private MediaMuxer mMuxer;
    /**
     * Atomic because quit() is called from another thread while the run loop reads the flag.
     */
    private AtomicBoolean mQuit = new AtomicBoolean(false);
    /**
     * Created in prepareEncoder and passed to createVirtualDisplay, so prepareEncoder must run
     * first.
     */
    private Surface mSurface;

    private Callback screenCallback;
    private RecordBean dbId;
    private RecordState recordState;

    @Override
    public void setScreenCallback(Callback screenCallback) {
        this.screenCallback = screenCallback;
    }

    /**
     * @param dstPath :保存路径
     */
    public ScreenRecorderofNoVoice(int width, int height, int bitrate, int dpi, MediaProjection mp, String dstPath, RecordBean entity) {
        super(TAG);
        mWidth = width;
        mHeight = height;
        mBitRate = bitrate;
        mDpi = dpi;
        mMediaProjection = mp;
        mDstPath = dstPath;
        dbId = entity;
    }

    @Override
    public String getSavedDesPath() {
        return mDstPath;
    }

    /**
     * The frame rate chosen in the quality settings (RecordCons.getFps); FRAME_RATE until set.
     */
    private int mFrameRate = FRAME_RATE;

    /**
     * Only prepareEncoder reads the frame rate, so a call made after the thread has configured the
     * encoder has no effect.
     */
    @Override
    public void setFrameRate(int fps) {
        mFrameRate = fps;
    }

    private void prepareEncoder() throws IOException {
        mVideoFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        // With COLOR_FormatSurface the encoder takes frames from mSurface, so input byte buffers
        // are never filled.
        mVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // 比特率
        mVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        // 每秒多少个帧
        mVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        // 帧之间多久
        mVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        try {
            mVideoCodec = getVideoCode();
        } catch (Exception e) {
            throw new IOException(e);
        }
        // MediaCodec requires configure, then createInputSurface, then start, in this order.
        mVideoCodec.configure(mVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mSurface = mVideoCodec.createInputSurface();
        mVideoCodec.start();

        /**
         * Android feature:同步帧
         */
        Bundle params = new Bundle();
        // Asks the encoder to emit a sync frame soon, so the file opens with a keyframe.
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        mVideoCodec.setParameters(params);
    }

    @Override
    public boolean isQuit() {
        return mQuit.get();
    }

    private MediaCodec getVideoCode() throws IOException {
        // An empty name, or a failure creating that codec, falls back to the platform's default
        // encoder for MIME_TYPE; a failure there propagates.
        String videoCodecName = RecorderHelper.getInstance().getVideoEncoderName();
        try {
            if (!TextUtils.isEmpty(videoCodecName)) {
                return MediaCodec.createByCodecName(videoCodecName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MediaCodec.createEncoderByType(MIME_TYPE);
    }

    @Override
    public final void quit() {
        // Only sets the flag; the loop sees it after its current dequeue, which waits at most 10
        // ms, and run then releases everything.
        mQuit.set(true);
    }

    /**
     * Writes an encoded video buffer to the muxer, skipping codec config data.
     *
     * @param result the encoded buffer
     * @param info   the metadata for this buffer
     */
    private void encodeStream(ByteBuffer result, MediaCodec.BufferInfo info) {
        int track;//写入到的轨道索引
        if (mVideoTrackIndex == -1) {
            Log.d(TAG, "pumpStream video but muxer is not start.ignore..");
            return;
        }
        track = mVideoTrackIndex;

        //如果是codec配置类型，无需写入到muxter，muxter中自带的让视频播放的配置；而且写入会出错
        // Adjust the ByteBuffer values to match BufferInfo.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size != 0) {
            result.position(info.offset);
            result.limit(info.offset + info.size);

            mMuxer.writeSampleData(track, result, info);//写入到muxer意味着会保存到结果文件
            // The timestamp is shown in milliseconds, for example 40000 µs logs as 40.
            Log.d(TAG, String.format("sent video [" + info.size + "] with timestamp:[%d] to muxer", info.presentationTimeUs / 1000));
        }

        // Only logged; the loop ends on mQuit, not on end of stream.
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Log.d(TAG, "BUFFER_FLAG_END_OF_STREAM received");
        }
    }

    @Override
    public void run() {
        // 提高线程的优先级，以便在录制时具有更高的CPU优先级
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        try {
            try {
                prepareEncoder();
                // The muxer is opened only after the encoder is ready, so a failure in
                // prepareEncoder leaves mMuxer null.
                mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                // Rewrapped so the Exception handler below releases resources and reports this
                // cause through onStop.
                throw new RuntimeException(e);
            }
            // The display uses the encoder's size, so each frame it renders goes straight into the
            // encoder.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG + "-display", mWidth, mHeight, mDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    mSurface, null, null);
            //录制虚拟显示器
            recordVirtualDisplay();
        } catch (final Exception e) {
            // release null-checks each resource, so a partial setup is cleaned up too.
            release();
            if (screenCallback != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        screenCallback.onStop(e,dbId,recordState);
                    }
                };
                // onStop is posted through HanderUtils instead of being called on the recording
                // thread.
                HanderUtils.post(runnable);
            }
            return;
        } catch (Throwable t) {
            // For Errors the callback gets a null exception, and the Throwable is rethrown after
            // cleanup.
            release();
            if (screenCallback != null) {
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        screenCallback.onStop(null,dbId,recordState);
                    }
                });
            }
            throw t;
        }
        // A normal stop after quit(): release first, then report with a null exception.
        release();
        if (null == screenCallback) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                screenCallback.onStop(null,dbId,recordState);
            }
        };
        HanderUtils.post(runnable);	
    }

    /**
     * 添加视频轨道并启动muxer
     *
     * @param format
     */
    private void addTrack(MediaFormat format) {
        // A second format change throws, and run's handler turns that into a stop with the
        // exception.
        if (mVideoTrackIndex == -1) {
            int track = mMuxer.addTrack(format);
            this.mVideoFormat = format;
            mVideoTrackIndex = track;
            // writeSampleData is valid only after start, and start is valid only after every track
            // is added.
            mMuxer.start();//从muxer中封装数据给到mp4文件
            mMuxerStarted = true; //在encoder output format可获得时才调用，因为需要需要这些参数初始化muxer
        } else {
            throw new RuntimeException("already add all tracks");
        }
    }

    private void recordVirtualDisplay() {
        mVideoInputBuffers = mVideoCodec.getInputBuffers();
        // The array is used only below Lollipop and is refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
        mVideoOutputBuffers = mVideoCodec.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (true) {
            // The timeout is 10000 µs (10 ms), which bounds how long the loop takes to notice
            // quit().
            int index = mVideoCodec.dequeueOutputBuffer(bufferInfo, 10000);
            // This is INFO_TRY_AGAIN_LATER: no output is ready yet, so the loop just checks the
            // flag.
            if (-1 == index) {//没有可用的转码器不要惊慌，编码生成需要一些时间，这个时候会返回-1
            } else if (MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED == index) {
                // not expected for an encoder
                mVideoOutputBuffers = mVideoCodec.getOutputBuffers();
            } else if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == index) {
                // should happen before receiving buffers, and updates of format.
                addTrack(mVideoCodec.getOutputFormat());
            } else if (index < 0) {
                // not expected result
            } else {
                ByteBuffer encodeData;
                // API 21 and later fetch the buffer by index; older releases index the cached
                // array.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    encodeData = mVideoCodec.getOutputBuffer(index);
                else
                    encodeData = mVideoOutputBuffers[index];

                //修改偏移量和长度
                encodeData.position(bufferInfo.offset);
                encodeData.limit(bufferInfo.offset + bufferInfo.size);
                encodeStream(encodeData, bufferInfo);//写入到媒体数据

                // Every dequeued buffer must go back to the codec, or it runs out of output
                // buffers; false means nothing is rendered.
                mVideoCodec.releaseOutputBuffer(index, false);                  // 回收缓冲区
            }
            // Checked on every pass, so the loop exits even when no output arrives.
            if (mQuit.get()) {
                break;
            }
        }
    }

    private void release() {
        try {
            if (mVideoCodec != null) {
                try {
                    // A stop failure is logged, so release still runs.
                    mVideoCodec.stop();
                } catch (Exception e) {
                    Log.e(TAG, "video codec stop failed", e);
                }
                mVideoCodec.release();
                mVideoCodec = null;
            }
            // The display is released after the codec, and its field is left non-null.
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }
        } catch (Exception e) {
            Log.e(TAG, "release codec or display failed", e);
        }
        try {
            // stop throws if the muxer never started, for example when no format change arrived;
            // finally still releases it and the exception is dropped.
            if (mMuxer != null) {
                try {
                    mMuxer.stop();
                } finally {
                    mMuxer.release();
                    mMuxer = null;
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setRecordState(RecordState recordState) {
        this.recordState = recordState;
    }

    @Override
    public void startRec() {
        // Runs run() on a new thread; like any Thread, it can be started only once.
        start();
    }
}
