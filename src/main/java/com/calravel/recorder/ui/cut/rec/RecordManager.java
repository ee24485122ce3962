package com.calravel.recorder.ui.cut.rec;

import android.media.MediaRecorder;

import com.syrifen.liblibrary.ui.permission.PermissionUtils;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.LogUtils;

import java.io.File;

/**
 * Microphone recorder for the voice-over. startRecord writes an AAC file (.m4a) into the given
 * folder and reports it through onRecordStart; disabling recording stops the take and reports
 * onRecordEnd. Both callbacks run on the main thread.
 */
public class RecordManager {

    private static RecordManager instance;

    private OnRecordStartListener listener;
    private MediaRecorder recorder;
    private boolean recordEnabled;

    public static RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /**
     * Microphone check for devices without runtime permissions.
     */
    public static boolean hasRecordPermission() {
        return PermissionUtils.canRecordAudio();
    }

    public void setRecordStartListener(OnRecordStartListener listener) {
        this.listener = listener;
    }

    /**
     * True allows the next startRecord; false ends the take in progress.
     */
    public void setRecordEnabled(boolean enabled) {
        recordEnabled = enabled;
        if (!enabled) {
            stopRecord();
        }
    }

    public void startRecord(String dir) {
        if (!recordEnabled || recorder != null) {
            return;
        }
        final long id = System.currentTimeMillis();
        File folder = new File(dir);
        folder.mkdirs();
        final String path = new File(folder, id + ".m4a").getAbsolutePath();
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            LogUtils.error("RecordManager start: " + e);
            mediaRecorder.release();
            return;
        }
        recorder = mediaRecorder;
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordStart(id, path);
                }
            }
        });
    }

    private void stopRecord() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop right after start has no data to write
            LogUtils.error("RecordManager stop: " + e);
        }
        recorder.release();
        recorder = null;
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordEnd();
                }
            }
        });
    }

    public interface OnRecordStartListener {
        void onRecordStart(Long id, String path);

        void onRecordEnd();
    }
}
