/*
 * Registers image and video files with the Android media store so gallery apps list them, and
 * removes or rescans such entries. Video entries come from addVideoToMediaStore, which reads
 * width, height and duration with MediaPlayer, or from addVideoWithDuration. Both end in
 * addVideoWithSize, which builds the shared columns through buildMediaValues, adds video columns,
 * inserts the row and then broadcasts a scan request. exportToAlbum first copies a file into a
 * camera folder on external storage, registers the copy once copying completes, and reports
 * progress through AlbumNotifyCallbak. Taken times are in milliseconds, and zero or less means
 * now.
 */
package com.calravel.recorder.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileStreamCallback;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.windowpermission.RomUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AlbumNotifyUtil {

    /**
     * Width and height are passed as 0, which addVideoWithSize treats as unknown and leaves out of
     * the row.
     */
    public static void addVideoWithDuration(Context context, String filePath, long takenAt, long duration) {
        addVideoWithSize(context, filePath, takenAt, 0, 0, duration);
    }

    /**
     * Asks the system media scanner to scan one path, using a broadcast with a file URI; the call
     * returns without waiting for the scan.
     */
    public static void scanFile(Context context, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }

    /**
     * 重新扫描文件
     */
    public static void rescanFile(Context context, String filePath) {
        // Delegates to sendScanBroadcast, which sends the same scan broadcast as scanFile.
        sendScanBroadcast(context, filePath);
    }

    public static void sendScanBroadcast(Context context, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }

    /**
     * 添加图片到系统相册的某个时间点（修改DATE_TAKEN字段值）
     */
    public static void addImageAtTime(Context context, String absoluteImagePath, long takenAt) {
        // Passing 0 for width and height makes addImageWithSize omit both columns.
        addImageWithSize(context, absoluteImagePath, takenAt, 0, 0);
    }

    /**
     * 添加视频到媒体数据库
     *
     * @param absoluteVideoPath 视频绝对路径
     **/
    public static void addVideoToMediaStore(Context context, String absoluteVideoPath) {
        // An empty path or a missing file returns without touching the media store.
        if (TextUtils.isEmpty(absoluteVideoPath)) {
            return;
        }

        File videoFile = new File(absoluteVideoPath);
        if (!videoFile.exists()) {
            return;
        }

        int w = 0;
        int h = 0;
        long duration = 0;

        // 读取视频时长和宽高
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(absoluteVideoPath);
            player.prepare();

            duration = player.getDuration();

            w = player.getVideoWidth();
            h = player.getVideoHeight();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // release runs in finally, so the player is freed whether or not probing succeeded.
            player.release();
        }

        // The current time becomes the taken time, so the clip sorts as new in the gallery
        // whenever it was recorded.
        addVideoWithSize(context, absoluteVideoPath, System.currentTimeMillis(), w, h, duration);

    }

    /**
     * 获取视频的mimeType
     */
    private static String getVideoMimeType(String filePath) {
        // Matches by suffix only: "clip.MP4" lowercases to "clip.mp4" and gives video/mp4, "a.3gp"
        // gives video/3gp, and any other suffix, such as ".mkv", also falls back to video/mp4.
        final String filePathLower = filePath.toLowerCase();
        if (filePathLower.endsWith("mp4") || filePathLower.endsWith("mpeg4")) {
            return "video/mp4";
        } else if (filePathLower.endsWith("3gp")) {
            return "video/3gp";
        }
        return "video/mp4";
    }

    /**
     * 删除视频的媒体库记录，并通知系统相册
     */
    public static void deleteVideosAndScan(Context context, List<String> filePaths) {
        // A null context, a null list or an empty list does nothing.
        if (context == null || filePaths == null || filePaths.isEmpty()) {
            return;
        }

        // Rows are matched where the _data column equals each exact path. An exception on one path
        // jumps to the catch, so the remaining paths are not deleted, though the rescan below
        // still covers all of them.
        try {
            final ContentResolver resolver = context.getContentResolver();
            for (String path : filePaths) {
                resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{
                        path});
            }

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        // 刷新媒体库
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            String[] pathArrays = new String[filePaths.size()];
            String[] mimeTypes = new String[filePaths.size()];
            for (int i = 0; i < filePaths.size(); i++) {
                pathArrays[i] = filePaths.get(i);
                mimeTypes[i] = getVideoMimeType(filePaths.get(i));
            }
            MediaScannerConnection.scanFile(context, pathArrays, mimeTypes, new MediaScannerConnection
                    .OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });
        } else {
            // Older versions instead send a media-mounted broadcast for the whole external storage
            // root.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment
                    .getExternalStorageDirectory())));
        }

    }

    /**
     * DATE_MODIFIED and DATE_ADDED both get the value that ends up in DATE_TAKEN, in seconds. A takenAt
     * of 0 or less becomes the current time.
     */
    private static ContentValues buildMediaValues(String filePath, long takenAt) {
        ContentValues values = new ContentValues();
        File file = new File(filePath);

        final long currentTime = resolveTakenTime(takenAt);

        values.put(MediaStore.MediaColumns.TITLE, file.getName()); // 标题
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName()); // 文件名称
        // Media store date columns are in seconds, so the millisecond time is divided by 1000:
        // 90,500 ms gives 90 s.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, currentTime / 1000); // 最近修改时间
        values.put(MediaStore.MediaColumns.DATE_ADDED, currentTime / 1000); // 最近添加时间
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath()); // 文件绝对路径
        // File.length returns 0 for a file that does not exist, so SIZE is 0 in that case.
        values.put(MediaStore.MediaColumns.SIZE, file.length()); // 文件大小 Byte

        return values;
    }

    /**
     * 添加图片到系统相册的某个时间点，附带宽高（修改DATE_TAKEN字段值）
     */
    public static void addImageWithSize(Context context, String absoluteImagePath, long takenAt, int width, int height) {
        // The time is resolved here as well as inside buildMediaValues. This makes DATE_TAKEN
        // (milliseconds) and the date columns (seconds) come from one instant, because a second
        // call on a positive value returns it unchanged.
        final long currentTime = resolveTakenTime(takenAt);
        ContentValues values = buildMediaValues(absoluteImagePath, currentTime);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, currentTime); // 拍摄时间

        // 旋转角度
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);

        // Width and height are written only above Jelly Bean, and only when positive; 0 means
        // unknown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (width > 0) {
                values.put(MediaStore.Images.Media.WIDTH, width); // 添加图片的宽
            }
            if (height > 0) {
                values.put(MediaStore.Images.Media.HEIGHT, height); // 添加图片的高
            }
        }

        values.put(MediaStore.Images.Media.MIME_TYPE, getImageMimeType(absoluteImagePath));

        // The insert goes through the application context's resolver. Unlike the video path, no
        // scan broadcast follows.
        context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media
                .EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 添加视频到系统相册的某个时间点，附带宽高（修改DATE_TAKEN字段值）
     */
    public static void addVideoWithSize(Context context, String filePath, long takenAt, int width, int height, long duration) {
        final long currentTime = resolveTakenTime(takenAt);
        ContentValues values = buildMediaValues(filePath, currentTime);
        // DATE_TAKEN is stored in milliseconds, unlike the second-based date columns set in
        // buildMediaValues.
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, currentTime);

        // Duration is in milliseconds and is omitted when unknown (0).
        if (duration > 0) {
            values.put(MediaStore.Video.Media.DURATION, duration);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (width > 0) {
                values.put(MediaStore.Video.Media.WIDTH, width); // 添加视频的宽
            }
            if (height > 0) {
                values.put(MediaStore.Video.Media.HEIGHT, height); // 添加视频的高
            }
        }

        values.put(MediaStore.Video.Media.MIME_TYPE, getVideoMimeType(filePath));
        // After the row is inserted, a scan broadcast is sent for the same path.
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        scanFile(context, filePath);
    }

    private static String getImageMimeType(String filePath) {
        final String filePathLower = filePath.toLowerCase();
        // Suffix match after lowercasing: "photo.JPEG" gives image/jpeg, "a.png" gives image/png,
        // and any unlisted suffix falls back to image/jpeg.
        if (filePathLower.endsWith("jpg") || filePathLower.endsWith("jpeg")) {
            return "image/jpeg";
        } else if (filePathLower.endsWith("png")) {
            return "image/png";
        } else if (filePathLower.endsWith("gif")) {
            return "image/gif";
        }
        return "image/jpeg";
    }

    private static long resolveTakenTime(long validTakenTime) {
        // Zero or a negative value means no time was given, and the current clock in milliseconds
        // replaces it.
        if (validTakenTime <= 0) {
            return System.currentTimeMillis();
        }

        return validTakenTime;
    }

    /**
     * True only when both RomUtils checks return false.
     */
    private static boolean isStandardRom() {
        return !RomUtils.isRootCameraDirRom() && !RomUtils.isNonStandardRom();
    }

    /**
     * 导出到相册
     * @param filePath 文件路径
     */
    public static void exportToAlbum(final Context context, final String filePath, final AlbumNotifyCallbak callbak) {
        // path stays null when external storage is not mounted; the file is then registered where
        // it is and no copy is made.
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // ROMs matched by RomUtils.isRootCameraDirRom get a top-level folder under the storage
            // root, and all others get DCIM/Camera. The trailing separator lets the file name be
            // appended directly.
            if (RomUtils.isRootCameraDirRom()) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "相机" + File.separator;
            } else {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
            }
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        if (path == null) {
            addVideoToMediaStore(context, filePath);
            // On this branch the callback is never invoked; only the toast reports the result.
            ToastUtils.showShort("已为您导出到相册");
            return;
        }
        // The copy keeps the source file's name inside the target folder.
        String newFilePath = path + new File(filePath).getName();
        final File newFile = new File(newFilePath);
        final File oldFile = new File(filePath);
        // FileUtils.copyFile drives the callbacks below. Progress becomes a percentage from 0 to
        // 100: 3,000 of 12,000 bytes gives 300,000 / 12,000 = 25, with size*100 computed as a long
        // before the int cast.
        FileUtils.copyFile(oldFile, newFile, new FileStreamCallback() {
            @Override
            public void progress(long size, long maxSize) {
                if(callbak != null){
                    callbak.onProgress((int) (size * 100/ maxSize));
                }
            }

            @Override
            public void end() {
                if(callbak != null){
                    callbak.onEnd();
                }
            }

            @Override
            public void start() {
                if(callbak != null){
                    callbak.onStart();
                }
            }

            @Override
            public void complete(File file) {
                // On completion the copy, not the original, is probed and inserted into the media
                // store, before onSuccess and the toast.
                addVideoToMediaStore(context, file.getAbsolutePath());
                if(callbak != null){
                    callbak.onSuccess();
                }
                ToastUtils.showShort("已为您导出到相册");
            }
        });
    }

    /**
     * Callers may pass null for this callback; each use inside exportToAlbum checks for null
     * first.
     */
    public interface AlbumNotifyCallbak{
        /**
         * 开始
         */
        void onStart();

        /**
         * 进度显示
         * @param progress 进度 0-100
         */
        void onProgress(int progress);

        /**
         * 导出成功
         */
        void onSuccess();

        /**
         * 结束
         */
        void onEnd();
    }
}
