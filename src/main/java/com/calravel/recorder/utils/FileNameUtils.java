/*
 * Builds absolute paths for recordings, pictures, edit outputs and camera files on external
 * storage, creating the target folder first where needed. Every directory string is fixed once at
 * class load, so each getter only joins a name onto one of them. Most getters return null when
 * storage is not mounted or the folder cannot be made, but the music and edit getters still return
 * a path when storage is unmounted.
 */
package com.calravel.recorder.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.windowpermission.RomUtils;

import java.io.File;

public class FileNameUtils {

    /**
     * Each app directory below is built on this root and ends with a separator, so a file name can
     * be appended directly.
     */
    private static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "RecordZz" + File.separator;
    public static String recordDir = rootDir + "record" + File.separator;
    public static String pictureDir = rootDir + "picture" + File.separator;
    public static String videoEditDir = rootDir + "edit/video" + File.separator;
    public static String draftDir = rootDir + "edit/draft" + File.separator;
    public static String musicDir = rootDir + "edit/music" + File.separator;
    public static String UPEND_DIR = rootDir + "edit/upend" + File.separator;
    /**
     * Set by the static block below, outside the app root, according to
     * RomUtils.useRootCameraDir().
     */
    public static String cameraDir;

    static {
        // some ROMs keep camera files in a "相机" folder at the storage root
        if(RomUtils.useRootCameraDir()){
            cameraDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "相机"+ File.separator;;
        } else {
            cameraDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
        }
    }

    /**
     * Creates the camera folder if absent, then joins the name; e.g. "clip" with isVideo true
     * gives .../DCIM/Camera/clip.mp4 on the default layout, while a non-video name is used as
     * given, extension included.
     */
    public static String getCameraFilePath(String fileName, boolean isVideo) {
        String filePath;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Falls back to the record folder if no camera folder was assigned.
            if (cameraDir == null) {
                return getRecordFilePath(fileName, isVideo);
            }
            File tf = new File(cameraDir);
            if (!tf.exists()) {
                if (!tf.mkdirs()) {
                    return null;
                }
            }
            if (isVideo) {
                filePath = new File(tf, fileName + ".mp4").getAbsolutePath();
            } else {
                filePath = new File(tf, fileName).getAbsolutePath();
            }

        } else {
            return null;
        }
        return filePath;
    }

    /**
     * True only when the extension from FileUtils equals "mp4" exactly; null or empty input is
     * false.
     */
    public static boolean isMp4File(String url) {
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        String fileType = FileUtils.getFileExtension(url);
        if(TextUtils.equals(fileType, "mp4")) {
            return true;
        }
        return false;
    }

    /**
     * Matches by substring, so any path that contains the camera folder path counts.
     */
    public static boolean isCameraFile(String url) {
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        if(url.contains(cameraDir)) {
            return true;
        }
        return false;
    }

    /**
     * Same steps as getCameraFilePath, but under the record folder.
     */
    public static String getRecordFilePath(String fileName, boolean isVideo) {
        String filePath;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File tf = new File(recordDir);
            if (!tf.exists()) {
                if (!tf.mkdirs()) {
                    return null;
                }
            }
            if (isVideo) {
                filePath = new File(tf, fileName + ".mp4").getAbsolutePath();
            } else {
                filePath = new File(tf, fileName).getAbsolutePath();
            }

        } else {
            return null;
        }
        return filePath;
    }

    /**
     * Temp names get ".m4a.dat" and any existing file there is deleted, so the caller writes into
     * an empty slot; other names are returned as musicDir plus the name, with no extension added.
     */
    public static String getMusicFilePath(String fileName, boolean isTemp) {
        File tf;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            tf = new File(musicDir);
            if (!tf.exists()) {
                if (!tf.mkdirs()) {
                    return null;
                }
            }
        }
        // Reached even when storage is unmounted, in which case the path is returned without the
        // folder being created.
        if (isTemp) {
            String dfilePath = musicDir + fileName + ".m4a.dat";
            File dfile = new File(dfilePath);
            if (dfile.exists()) {
                dfile.delete();
            }
            return dfilePath;
        } else {
            String dfilePath = musicDir + fileName;
            return dfilePath;
        }
    }

    /**
     * Mirrors getMusicFilePath for the edit video folder, using ".mp4.dat" for temp files.
     */
    public static String getVideoEditFilePath(String fileName, boolean isTemp) {
        File tf;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            tf = new File(videoEditDir);
            if (!tf.exists()) {
                if (!tf.mkdirs()) {
                    return null;
                }
            }
        }
        if (isTemp) {
            String dfilePath = videoEditDir + fileName + ".mp4.dat";
            File dfile = new File(dfilePath);
            if (dfile.exists()) {
                dfile.delete();
            }
            return dfilePath;
        } else {
            String dfilePath = videoEditDir + fileName;
            return dfilePath;
        }
    }

    /**
     * Always appends ".png", e.g. "shot" becomes .../RecordZz/picture/shot.png.
     */
    public static String getPictureFilePath(String fileName) {
        String filePath;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File tf = new File(pictureDir);
            if (!tf.exists()) {
                if (!tf.mkdirs()) {
                    return null;
                }
            }
            filePath = new File(tf, fileName + ".png").getAbsolutePath();
        } else {
            return null;
        }
        return filePath;
    }
}
