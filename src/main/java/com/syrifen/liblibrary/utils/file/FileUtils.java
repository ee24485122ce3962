/*
 * Static helpers for files: reading assets, splitting names, formatting sizes, checking free
 * space, asking the media scanner, renaming, and copying streams or files. The blocking copies
 * share the private copy, which closes both of its streams whatever happens, so callers hand over
 * the streams they pass in. copyFile alone runs in the background, doing the work on
 * ThreadPoolUtils and posting each callback through HanderUtils.
 */
package com.syrifen.liblibrary.utils.file;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.syrifen.liblibrary.run.ThreadPoolUtils;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.LibUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {

    /**
     * The text of an asset packaged with the app, or null when it cannot be read.
     */
    public static String readFileText(String name) {
        try {
            // LibUtils must already hold a context; the bytes are decoded as UTF-8, and any read
            // error gives null.
            InputStream in = LibUtils.getContext().getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * "dir/song.mp3" gives "song".
     */
    public static String getFileNameNoExtension(String name) {
        // getName drops the folders first, so a dot in a folder name is never taken: "a.b/c" gives
        // "c".
        String fileName = new File(name).getName();
        int dot = fileName.lastIndexOf('.');
        // Only the last dot counts: "x.tar.gz" gives "x.tar", and ".nomedia" gives "".
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    public static String getNameWithoutExt(String name) {
        return getFileNameNoExtension(name);
    }

    /**
     * "dir/song.mp3" gives "mp3" (no dot); "" when there is none.
     */
    public static String getExtension(String name) {
        String fileName = new File(name).getName();
        int dot = fileName.lastIndexOf('.');
        // Likewise "x.tar.gz" gives "gz", and "name." gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public static String getFileExtension(String path) {
        return getExtension(path);
    }

    public static String getSuffix(String path) {
        return getExtension(path);
    }

    public static boolean delete(File file) {
        return file.delete();
    }

    /**
     * Bytes as "512B", "1.50KB", "2.00MB", "1.25GB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // 1536 gives 1.5 and no loop step, so "1.50KB"; 3145728 gives 3072.0, one step, so
        // "3.00MB".
        double size = bytes / 1024.0;
        int unit = 0;
        // The unit stops at TB, so larger values show as a big TB number.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal sign whatever the device language.
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    /**
     * Whether external storage has at least this many bytes free.
     */
    public static boolean hasEnoughSpace(long bytes) {
        return Environment.getExternalStorageDirectory().getUsableSpace() >= bytes;
    }

    public static boolean hasFreeSpace(long bytes) {
        return hasEnoughSpace(bytes);
    }

    /**
     * Has the media scanner add the file to the media library.
     */
    public static void insertFile(Context context, String path) {
        scanFile(context, path);
    }

    public static void scanFile(Context context, String path) {
        // The application context keeps the scan from holding an activity; null MIME types let the
        // scanner tell the type, and no callback is given.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /**
     * Whether the file is (still) there.
     */
    public static boolean isFileInsert(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Renames the file within its folder to newName plus its old extension; gives the new path, or
     * the old one when the rename fails.
     */
    public static String renameKeepExtension(String path, String newName) {
        File file = new File(path);
        String ext = getExtension(file.getName());
        // An extension-less file takes newName as it is; "/a/b.mp3" with "c" becomes "/a/c.mp3".
        File dst = new File(file.getParentFile(), ext.isEmpty() ? newName : newName + "." + ext);
        return file.renameTo(dst) ? dst.getAbsolutePath() : path;
    }

    public static void writeStreamToFile(InputStream in, String path) throws IOException {
        OutputStream out;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            // copy never runs here, so the input is closed now; on success copy closes both
            // streams.
            close(in);
            throw e;
        }
        copy(in, out);
    }

    /**
     * Copies on a worker thread; the callback hears of it on the main thread.
     */
    public static void copyFile(final File src, final File dst, final FileStreamCallback callback) {
        // start is posted before the worker is handed its job.
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                callback.start();
            }
        });
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The total is read once up front; a missing source gives 0 and the open below
                // fails into the catch.
                final long total = src.length();
                boolean copied = false;
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(src);
                    out = new FileOutputStream(dst);
                    // One progress post per read of up to 64 KB, so a 1 MB file gives at least 16
                    // posts.
                    byte[] buffer = new byte[64 * 1024];
                    long done = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // Each post captures its own final copy of the running count.
                        final long size = done;
                        HanderUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.progress(size, total);
                            }
                        });
                    }
                    // Reached only when the whole stream was written without an IOException.
                    copied = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both files are closed even after a failure; errors while closing are ignored
                    // and do not undo copied.
                    close(in);
                    close(out);
                }
                final boolean ok = copied;
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // complete comes only after success, end every time, in that order.
                        if (ok) {
                            callback.complete(dst);
                        }
                        callback.end();
                    }
                });
            }
        });
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Closing in finally frees both streams even when a read or write throws.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
