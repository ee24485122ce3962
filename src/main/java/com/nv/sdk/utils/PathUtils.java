package com.nv.sdk.utils;

import android.os.Environment;

import java.io.File;

/**
 * 路径工具：the editor's working folders on the storage.
 */
public class PathUtils {

    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "ClipMedia" + File.separator;
    /** Folder of the placeholder image that gives a music-only timeline its length. */
    public static String MUSIC_IMAGE_DIR = ROOT + "image" + File.separator;
    public static String MUSIC_IMAGE_NAME = "music.png";

    static {
        new File(MUSIC_IMAGE_DIR).mkdirs();
    }

    /** The name after the last separator, extension included. */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** Folder for voice-over recordings (created if missing). */
    public static String getRecordPath() {
        File dir = new File(ROOT + "record");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
