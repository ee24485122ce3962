/*
 * Records the screen and the microphone into one MP4 file on a dedicated thread. MediaProjection
 * mirrors the screen into a VirtualDisplay whose surface is the input of an H.264 MediaCodec. The
 * recording thread drains that encoder and feeds microphone PCM from AudioRecord into an AAC
 * encoder. AudioWriterThread drains the AAC output in parallel. Both threads add their track and
 * write samples through the synchronized addTrack and encodeStream, and the MediaMuxer starts once
 * both tracks exist. quit() sets a shared flag that ends both loops; run() then releases
 * everything and posts onStop to the callback.
 */
package com.calravel.recorder.m;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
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
 * 录屏的方案二，使用MediaCodec
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ScreenRecorder extends Thread implements ScreenRecoderIml2 {
    private static final String TAG = "JIYW-ScreenRecorder2";
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 25;
    private static final int IFRAME_INTERVAL = 1;
    /**
     * Audio bit rate in bits per second.
     */
    private static int AUDIO_BIT_RATE = 64000;
    private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    private static final int AUDIO_SAMPLE_RATE = 44100;
    /**
     * Passed to AudioRecord.read as a byte count, so each read takes at most 1024 bytes, which is
     * 512 mono 16-bit samples.
     */
    public static final int SAMPLES_PER_FRAME = 1024;
    private static final int AUDIO_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private MediaCodec mAudioCodec;
    private MediaCodec mVideoCodec;
    private MediaFormat mVideoFormat;
    private MediaFormat mAudioFormat;
    private AudioRecord mAudioRecord;
    private int mWidth;
    private int mHeight;
    private int mBitRate;
    private int mDpi;
    /**
     * The stop flag is shared by the recording thread, the audio writer thread and whichever
     * thread calls quit(), which is why it is atomic.
     */
    private AtomicBoolean mQuit = new AtomicBoolean(false);
    private MediaProjection mMediaProjection;
    private Surface mSurface;
    private MediaMuxer mMuxer;
    private String mDstPath;
    /**
     * A value of -1 means the track has not been added yet; encodeStream drops every sample until
     * both indexes are set.
     */
    private int mVideoTrackIndex = -1;
    private int mAudioTrackIndex = -1;
    private boolean mMuxerStarted = false;
    private VirtualDisplay mVirtualDisplay;
    private ByteBuffer[] mVideoInputBuffers;
    private ByteBuffer[] mVideoOutputBuffers;
    private ByteBuffer[] mAudioInputBuffers;
    private ByteBuffer[] mAudioOutputBuffers;
    private Thread mAudioWriter;

    /**
     * Returned unchanged to the callback in onStop.
     */
    private RecordBean dbId;

    private RecordState recordState;
    private Callback screenCallback;

    public ScreenRecorder(int width, int height, int bitrate, int dpi, MediaProjection mp,
                          String dstPath, RecordBean dbId) {
        super(TAG);
        mWidth = width;
        mHeight = height;
        mBitRate = bitrate;
        mDpi = dpi;
        mMediaProjection = mp;
        mDstPath = dstPath;
        this.dbId = dbId;
    }

    /**
     * Called once per encoder, on INFO_OUTPUT_FORMAT_CHANGED, from two different threads. The
     * synchronized lock makes sure that whichever call comes second is the one that starts the
     * muxer. A third call throws.
     */
    private synchronized void addTrack(MediaFormat format, boolean isVideo) {
        // now that we have the Magic Goodies, start the muxer
        if (mAudioTrackIndex != -1 && mVideoTrackIndex != -1) {
            throw new RuntimeException("already add all tracks");
        }
        int track = mMuxer.addTrack(format);
        if (isVideo) {
            mVideoFormat = format;
            mVideoTrackIndex = track;
            if (mAudioTrackIndex != -1) {
                mMuxer.start();
                mMuxerStarted = true;
            }
        } else {
            mAudioFormat = format;
            mAudioTrackIndex = track;
            if (mVideoTrackIndex != -1) {
                mMuxer.start();
                mMuxerStarted = true;
            }
        }
    }

    /**
     * Runs under the same lock as addTrack, so a write cannot interleave with a track being added
     * or the muxer starting.
     */
    private synchronized void encodeStream(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo, boolean isVideo) {
        if (mAudioTrackIndex == -1 || mVideoTrackIndex == -1) {
            Log.d(TAG, String.format("pumpStream [%s] but muxer is not start.ignore..", isVideo ? "video" : "audio"));
            return;
        }

        // Codec-config buffers are skipped because the muxer takes that data from the output
        // format that was passed to addTrack.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The codec config data was pulled out and fed to the muxer when we got
            // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
        } else if (bufferInfo.size != 0) {
            if (!mMuxerStarted) {
                Log.d(TAG, "muxer hasn't started");
                return;
            }

            // A sample earlier than the last one written on its track is dropped.
            if (!isBufferOrderRight(bufferInfo.presentationTimeUs, isVideo)) {
                Log.d(TAG, "presentationTimeUs not in order: isVideo" + isVideo);
                return;
            }
            // adjust the ByteBuffer values to match BufferInfo
            encodedData.position(bufferInfo.offset);
            encodedData.limit(bufferInfo.offset + bufferInfo.size);
            mMuxer.writeSampleData(isVideo ? mVideoTrackIndex : mAudioTrackIndex, encodedData, bufferInfo);
            Log.d(TAG, String.format("sent %s [" + bufferInfo.size + "] with timestamp:[%d] to muxer", isVideo ? "video" : "audio", bufferInfo.presentationTimeUs / 1000));
        }

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Log.d(TAG, "BUFFER_FLAG_END_OF_STREAM received");
        }
    }

    /**
     * Tries the encoder named by RecorderHelper first; if the name is empty or creation throws, it
     * falls back to the default AAC encoder, which is the only step that can throw IOException.
     */
    private MediaCodec getAudioCode() throws IOException {
        MediaCodec inCodec = null;
        String name = RecorderHelper.getInstance().getAudioEncoderName();
        try {
            if (!TextUtils.isEmpty(name)) {
                inCodec = MediaCodec.createByCodecName(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (inCodec == null) {
            inCodec = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
        }
        return inCodec;
    }

    /**
     * Same choice as getAudioCode, falling back to the default AVC encoder.
     */
    private MediaCodec getVideoCode() throws IOException {
        MediaCodec inCodec = null;
        String vName = RecorderHelper.getInstance().getVideoEncoderName();
        try {
            if (!TextUtils.isEmpty(vName)) {
                inCodec = MediaCodec.createByCodecName(vName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (inCodec == null) {
            inCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        }
        return inCodec;
    }

    /**
     * Both values are reset to 0 in run() before recording starts.
     */
    private long lastVideoPresentationTimeUs = 0;
    private long lastAudioPresentationTimeUs = 0;

    /**
     * Equal timestamps pass; for example, with the last video time at 5000 µs, a 5000 is accepted
     * and a 4000 is rejected, leaving the stored value at 5000.
     */
    private boolean isBufferOrderRight(long presentationTimeUs, boolean isVideo) {
        if (isVideo) {
            if (presentationTimeUs < lastVideoPresentationTimeUs) {
                return false;
            }
            lastVideoPresentationTimeUs = presentationTimeUs;
        } else {
            if (presentationTimeUs < lastAudioPresentationTimeUs) {
                return false;
            }
            lastAudioPresentationTimeUs = presentationTimeUs;
        }
        return true;
    }

    /**
     * The frame rate chosen in the quality settings (RecordCons.getFps); FRAME_RATE until set.
     */
    private int mFrameRate = FRAME_RATE;

    /**
     * Must be called before startRec, because prepareEncoder reads mFrameRate on the recording
     * thread.
     */
    @Override
    public void setFrameRate(int fps) {
        mFrameRate = fps;
    }

    /**
     * createInputSurface has to come between configure and start, as MediaCodec requires.
     */
    private void prepareEncoder() throws IOException {
        mVideoFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        mVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        mVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        // One key frame per second.
        mVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        mVideoCodec = getVideoCode();
        mVideoCodec.configure(mVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mSurface = mVideoCodec.createInputSurface();
        mVideoCodec.start();

        Bundle params = new Bundle();
        // Asks for a sync frame right away so the first video output is a key frame.
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        mVideoCodec.setParameters(params);

        int minBufferSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AUDIO_CHANNEL_CONFIG, AUDIO_FORMAT);
        // The default buffer is 25600 bytes; if the device minimum is larger, say 30000, the size
        // becomes ((30000/1024)+1)*1024*2 = 61440.
        int bufferSize = SAMPLES_PER_FRAME * 25;
        if (bufferSize < minBufferSize){
            bufferSize = ((minBufferSize / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;
        }

        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_SAMPLE_RATE, AUDIO_CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);
        mAudioCodec = getAudioCode();
        mAudioFormat = new MediaFormat();
        mAudioFormat.setString(MediaFormat.KEY_MIME, AUDIO_MIME_TYPE);
        mAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
        mAudioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, AUDIO_SAMPLE_RATE);
        mAudioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        mAudioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mAudioCodec.configure(mAudioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mAudioCodec.start();
    }

    /**
     * Starts the audio writer before recording begins, then loops until mQuit is set.
     */
    private void recordVirtualDisplay() {
        mVideoInputBuffers = mVideoCodec.getInputBuffers();
        mVideoOutputBuffers = mVideoCodec.getOutputBuffers();

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        mAudioWriter = new AudioWriterThread();
        mAudioWriter.start();
        mAudioRecord.startRecording();

        mAudioInputBuffers = mAudioCodec.getInputBuffers();
        long lastSubmittedAudioPresentationTimeUs = 0;
        do {
            // 我们不用等音频的队列，直接先处理视频这边的
            int index = mVideoCodec.dequeueOutputBuffer(bufferInfo, 10000);
            if (-1 != index) {
                if (MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED == index) {
                    mVideoOutputBuffers = mVideoCodec.getOutputBuffers();
                } else if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == index) {
                    // should happen before receiving buffers, and should only happen once
                    addTrack(mVideoCodec.getOutputFormat(), true);
                } else if (index >= 0) {
                    // now the index is the index of one valid video frame, and further processing
                    ByteBuffer buffer;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        buffer = mVideoCodec.getOutputBuffer(index);
                    } else {
                        buffer = mVideoOutputBuffers[index];
                    }

                    encodeStream(buffer, bufferInfo, true);
                    mVideoCodec.releaseOutputBuffer(index, false);
                }
            }
            // pump in data
            index = mAudioCodec.dequeueInputBuffer(1000);
            if (index >= 0) {
                mAudioInputBuffers[index].clear();
                int read = mAudioRecord.read(mAudioInputBuffers[index], SAMPLES_PER_FRAME);
                // The audio timestamp is the monotonic clock in microseconds, taken after the read
                // returns.
                long presentationTimeUs = System.nanoTime() / 1000;
                Log.i(TAG, String.format("audio: %d [%d] ", presentationTimeUs, presentationTimeUs - lastSubmittedAudioPresentationTimeUs));
                lastSubmittedAudioPresentationTimeUs = presentationTimeUs;

                // A negative read is an error code, so an empty buffer is queued to give the index
                // back to the codec.
                if (read < 0) {
                    mAudioCodec.queueInputBuffer(index, 0, 0, presentationTimeUs, 0);
                } else {
                    mAudioCodec.queueInputBuffer(index, 0, read, presentationTimeUs, 0);
                }
            }
        } while (!mQuit.get());
    }

    /**
     * Drains the AAC encoder's output until mQuit is set, handing each encoded buffer to
     * encodeStream as audio.
     */
    private class AudioWriterThread extends Thread {
        AudioWriterThread() {

        }

        @Override
        public void run() {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Before Lollipop, output buffers are reached through the array, which must be fetched
            // again on INFO_OUTPUT_BUFFERS_CHANGED.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mAudioOutputBuffers = mAudioCodec.getOutputBuffers();
            }

            ByteBuffer buffer = ByteBuffer.allocate(20480);
            do {
                int index = mAudioCodec.dequeueOutputBuffer(bufferInfo, 10000);
                if (MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED == index) {
                    mAudioOutputBuffers = mAudioCodec.getOutputBuffers();
                } else if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == index) {
                    // should happen before receiving buffers, and should only happen once
                    addTrack(mAudioCodec.getOutputFormat(), false);
                } else if (MediaCodec.INFO_TRY_AGAIN_LATER == index) {
                    Log.d(TAG, "No buffer available...");
                } else if (index >= 0) {
                    buffer.clear();

                    ByteBuffer bb;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        bb = mAudioCodec.getOutputBuffer(index);
                    } else {
                        bb = mAudioOutputBuffers[index];
                    }

                    encodeStream(bb, bufferInfo, false);
                    mAudioCodec.releaseOutputBuffer(index, false);
                }
            } while (!mQuit.get());
        }
    }



    @Override
    public String getSavedDesPath() {
        return mDstPath;
    }

    @Override
    public boolean isQuit() {
        return mQuit.get();
    }

    /**
     * Tears down in order: the encoders, the microphone, the virtual display and then the muxer.
     * Each step sits in its own try so that one failure does not skip the rest.
     */
    private void release() {
        // The audio writer drains mAudioCodec until quit, so it is ended before the codec goes.
        mQuit.set(true);
        try {
            if (mAudioWriter != null) {
                mAudioWriter.join();
            }
        } catch (InterruptedException e) {

        }
        try {
            if (mVideoCodec != null) {
                try {
                    mVideoCodec.stop();
                } catch (Exception e) {
                    Log.e(TAG, "video codec stop failed", e);
                }
                mVideoCodec.release();
                mVideoCodec = null;
            }
        } catch (Exception e) {

        }
        try {
            if (mAudioCodec != null) {
                try {
                    mAudioCodec.stop();
                } catch (Exception e) {
                    Log.e(TAG, "audio codec stop failed", e);
                }
                mAudioCodec.release();
                mAudioCodec = null;
            }
        } catch (Exception e) {

        }
        try {
            if (mAudioRecord != null) {
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
        } catch (Exception e) {

        }
        try {
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }
        } catch (Exception e) {

        }
        try {
            // The finally block releases the muxer even when stop throws.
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

    /**
     * Only sets the flag; each loop sees it after its current dequeue times out, and the teardown
     * then runs on the recording thread.
     */
    @Override
    public final void quit() {
        mQuit.set(true);
    }

    /**
     * An IOException from setup is wrapped so it reaches the Exception branch, which releases
     * resources and reports the error through onStop. A non-Exception Throwable is reported as
     * onStop(null) and rethrown. A normal exit releases resources and then reports onStop(null).
     */
    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        try {
            try {
                prepareEncoder();
                mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            lastVideoPresentationTimeUs = 0;
            lastAudioPresentationTimeUs = 0;
            // The virtual display renders into the encoder's input surface at the encoder's size,
            // so every drawn frame goes straight into the video codec.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG + "-display",
                    mWidth, mHeight, mDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    mSurface, null, null);
            recordVirtualDisplay();
        } catch (final Exception e) {
            release();
            if (screenCallback != null) {
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        screenCallback.onStop(e, dbId,recordState);
                    }
                });
            }
            return;
        } catch (Throwable t) {
            release();
            if (screenCallback != null) {
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        screenCallback.onStop(null, dbId,recordState);
                    }
                });
            }
            throw t;
        }
        release();
        if (screenCallback != null) {
            HanderUtils.post(new Runnable() {
                @Override
                public void run() {
                    screenCallback.onStop(null, dbId,recordState);
                }
            });
        }
    }

    @Override
    public void setRecordState(RecordState state) {
        this.recordState = state;
    }

    @Override
    public void setScreenCallback(Callback callback) {
        this.screenCallback = callback;
    }

    /**
     * This is Thread.start, so it can be called only once per instance.
     */
    @Override
    public void startRec() {
        start();
    }
}
