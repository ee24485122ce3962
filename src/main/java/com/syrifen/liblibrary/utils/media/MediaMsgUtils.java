/*
 * Reads metadata with MediaMetadataRetriever and builds a MediaData for a video file or a
 * MusicInfo for an audio asset or file. Each method opens its own retriever and releases it in
 * finally. A missing file, or an exception during extraction, ends in a null result rather than a
 * thrown error.
 */
package com.syrifen.liblibrary.utils.media;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;

import java.io.File;
import java.io.IOException;

public class MediaMsgUtils {
    /**
     * @param path 地址
     * @return 视频数据
     * @throws IOException 异常
     */
    public static MediaData createMediaData(String path) throws IOException {
        // Returns null at once for a missing path, and also when any step below throws, because
        // mediaData is assigned only at the end.
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        MediaData mediaData = null;
        try {
            try {
                mmr.setDataSource(path);
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // An absent width or height tag gives 0.
                int width = TextUtils.isEmpty(widthStr) ? 0 : Integer.valueOf(widthStr);
                int height = TextUtils.isEmpty(heightStr) ? 0 : Integer.valueOf(heightStr);
                // The rotation key exists only from API 17, so older devices keep the unrotated
                // size.
                if (Build.VERSION.SDK_INT >= 17) {
                    // 旋转90或270度时交换宽高，否则保持原值
                    String degreesString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    // A 1920x1080 stream tagged "90" or "270" becomes width 1080 and height 1920; any
                    // other value, including null, keeps the stream's width and height.
                    if ("90".equals(degreesString) || "270".equals(degreesString)) {
                        int rotatedWidth = height;
                        height = width;
                        width = rotatedWidth;
                    }
                }
                // The duration stays in milliseconds here, unlike in the MusicInfo builders; the
                // size is in whole kilobytes, so 1500 bytes give 1.
                mediaData = new MediaData(0, 2, path, path,
                        Integer.valueOf(TextUtils.isEmpty(duration) ? "0" : duration).longValue(),
                        0L, file.getName(), false, file.length() / 1024, width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            mmr.release();
        }
        return mediaData;
    }


    public static MusicInfo getMusicInfoFromAssets(String fileName) throws IOException {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        AssetFileDescriptor descriptor = null;
        try {
            // LibUtils.getContext() supplies the context; a missing asset makes openFd throw, and
            // the method then returns null.
            descriptor = LibUtils.getContext().getAssets().openFd(fileName);
            mediaMetadataRetriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String title = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            MusicInfo musicInfo = new MusicInfo();
            musicInfo.setFilePath(fileName);
            // A missing duration tag makes parseLong throw, so the method returns null; a duration
            // of 245000 ms is stored as 245000000.
            musicInfo.setDuration(Long.parseLong(durationStr) * 1000L);
            // Without a title tag, the asset name without its extension is used.
            musicInfo.setTitle(TextUtils.isEmpty(title) ? FileUtils.getFileNameNoExtension(fileName) : title);
            musicInfo.setArtist(artist);
            musicInfo.setMimeType(1);
            musicInfo.setTrimIn(0);
            musicInfo.setTrimOut(musicInfo.getDuration());
            musicInfo.setOldTrimOut(musicInfo.getDuration());
            musicInfo.setCutTrimout(musicInfo.getDuration());
            return musicInfo;
        } catch (Exception e) {

        } finally {
            mediaMetadataRetriever.release();
            if (descriptor != null) {
                // Closing the descriptor can throw IOException, which propagates out of finally
                // and is why the method declares it.
                descriptor.close();
            }
        }
        return null;
    }


    public static MusicInfo getMusicInfoFromFile(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // Read before extraction and stored in the record together with the absolute path.
            long lastModified = file.lastModified();
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String title = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            MusicInfo musicInfo = new MusicInfo();
            musicInfo.setFilePath(file.getAbsolutePath());
            // Same scaling as for assets: a missing duration makes parseLong throw, so the method
            // returns null.
            musicInfo.setDuration(Long.parseLong(durationStr) * 1000L);
            // Without a title tag, the file name without its extension is used.
            musicInfo.setTitle(TextUtils.isEmpty(title) ? FileUtils.getFileNameNoExtension(file.getName()) : title);
            musicInfo.setArtist(artist);
            musicInfo.setMimeType(1);
            musicInfo.setTrimIn(0);
            musicInfo.setTrimOut(musicInfo.getDuration());
            musicInfo.setOldTrimOut(musicInfo.getDuration());
            musicInfo.setCutTrimout(musicInfo.getDuration());
            musicInfo.setLastModifiedTime(lastModified);
            return musicInfo;
        } catch (Exception e) {

        } finally {
            mediaMetadataRetriever.release();
        }
        return null;
    }
}
