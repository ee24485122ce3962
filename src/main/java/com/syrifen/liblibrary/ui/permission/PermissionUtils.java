/*
 * Static helpers that return the permission arrays used in requests and check storage, audio and
 * storage app-op access. Each get method builds a new array, so callers may change it.
 */
package com.syrifen.liblibrary.ui.permission;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;

public final class PermissionUtils {

    public static String[] getCameraPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    public static String[] getStoragePermissions(){
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String[] getPhonePermissions(){
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    public static String[] getLocationPermissions(){
        return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    }

    public static boolean hasStoragePermission(){
         return PermissionsChecker.getDeniedPermissions(getStoragePermissions()).isEmpty();
    }

    public static boolean hasRecordAudioPermission(){
        return PermissionsChecker.getDeniedPermissions(Manifest.permission.RECORD_AUDIO).isEmpty();
    }

    /**
     * Tests microphone access by actually starting a 22050 Hz mono 16-bit recording and checking
     * that it did not stay stopped. The recorder is released on every path, and any exception
     * thrown while creating or starting it yields false.
     */
    public static boolean canRecordAudio() {
        AudioRecord recorder = null;
        try {
            int sampleRate = 22050;
            int record = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            int audio = AudioFormat.ENCODING_PCM_16BIT;
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate, record, audio);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, record, audio, bufferSize);

            recorder.startRecording();
            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                recorder.release();
                return false;
            } else {
                recorder.release();
                return true;
            }

        } catch (Exception e) {
            if (null != recorder) {
                recorder.release();
            }
            return false;
        }
    }

    /**
     * Only an explicit MODE_IGNORED for the write-storage app-op counts as disallowed; below
     * Android 6.0, or without an AppOpsManager, the answer is true. Binder.getCallingUid is this
     * process's own uid unless called while handling an incoming binder call.
     */
    public static boolean isWriteStorageAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager != null && appOpsManager.checkOp(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_IGNORED) {
                return false;
            }
        }
        return true;
    }
}
