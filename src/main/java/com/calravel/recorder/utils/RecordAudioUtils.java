package com.calravel.recorder.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Tries the microphone in the format the recorder uses (44.1 kHz, mono, 16-bit).
 */
public class RecordAudioUtils {

    /**
     * @return 1 when the microphone delivers sound, 0 when it exists but is busy or silent (record
     * without sound), -1 when it cannot be opened at all
     */
    public static int getAudioState() {
        int sampleRate = 44100;
        int channel = AudioFormat.CHANNEL_IN_MONO;
        int format = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, format);
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channel, format, bufferSize);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                return -1;
            }
            recorder.startRecording();
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return 0;
            }
            int read = recorder.read(new byte[bufferSize], 0, bufferSize);
            recorder.stop();
            return read > 0 ? 1 : 0;
        } catch (Exception e) {
            return -1;
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
    }
}
