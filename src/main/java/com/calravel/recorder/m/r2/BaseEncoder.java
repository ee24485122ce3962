/*
 * Owns one MediaCodec through its life. prepare creates, configures and starts it; stop halts it;
 * release frees it and clears the field, so a second release does nothing. The callback must be
 * set before prepare to hear of configuration errors.
 */
package com.calravel.recorder.m.r2;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;

import java.io.IOException;

/**
 * An encoder over one MediaCodec. The subclass gives the format; the codec is taken by name, or
 * by the format's MIME type when the name is empty.
 */
abstract class BaseEncoder implements Encoder {
    private final String mCodecName;
    private MediaCodec mEncoder;
    private Callback mCallback;

    BaseEncoder(String codecName) {
        mCodecName = codecName;
    }

    protected abstract MediaFormat createMediaFormat();

    @Override
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void prepare() throws IOException {
        MediaFormat format = createMediaFormat();
        if (TextUtils.isEmpty(mCodecName)) {
            mEncoder = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        } else {
            mEncoder = MediaCodec.createByCodecName(mCodecName);
        }
        // A configure or start failure is reported to the callback and then rethrown, so the
        // caller sees it too. The created codec stays in mEncoder until release.
        try {
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.start();
        } catch (RuntimeException e) {
            if (mCallback != null) {
                mCallback.onError(this, e);
            }
            throw e;
        }
    }

    @Override
    public void stop() {
        // Calling stop before prepare, or after release, does nothing, because mEncoder is null
        // then.
        if (mEncoder != null) {
            mEncoder.stop();
        }
    }

    @Override
    public void release() {
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
    }
}
