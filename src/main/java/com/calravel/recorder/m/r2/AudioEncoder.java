/*
 * Audio encoder whose codec name and MediaFormat both come from one AudioEncodeConfig, handed to
 * BaseEncoder.
 */
package com.calravel.recorder.m.r2;

import android.media.MediaFormat;

class AudioEncoder extends BaseEncoder {

    private final AudioEncodeConfig mConfig;

    AudioEncoder(AudioEncodeConfig config) {
        super(config.codecName);
        mConfig = config;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return mConfig.toFormat();
    }
}
