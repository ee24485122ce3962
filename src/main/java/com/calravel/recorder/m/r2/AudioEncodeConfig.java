/*
 * Immutable audio encoder settings. toFormat turns them into the MediaFormat the encoder is
 * configured with: sample rate, channel count, AAC profile and bit rate.
 */
package com.calravel.recorder.m.r2;

import android.media.MediaFormat;

/**
 * The settings of an audio encoder. An empty codecName means the default encoder for mimeType.
 */
public class AudioEncodeConfig {
    public final String codecName;
    final String mimeType;
    final int bitRate;
    final int sampleRate;
    final int channelCount;
    final int profile;

    public AudioEncodeConfig(String codecName, String mimeType, int bitRate, int sampleRate, int channelCount, int profile) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.profile = profile;
    }

    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        // KEY_AAC_PROFILE takes a MediaCodecInfo.CodecProfileLevel AAC object type value, such as
        // AACObjectLC. It is set whatever mimeType holds.
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, profile);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return format;
    }
}
