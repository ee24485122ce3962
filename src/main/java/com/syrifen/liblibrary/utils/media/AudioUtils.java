/*
 * Finds audio on shared storage and turns audio files into MusicInfo records. queryLocalAudio runs
 * a MediaStore Files query on ThreadPoolUtils, keeps rows whose path exists and has a known audio
 * extension, fills in each record with MediaMetadataRetriever, and passes the list to the callback
 * through HanderUtils.post. getMusicInfoFromPath builds a single record directly from a file's
 * metadata. Both store the millisecond duration multiplied by 1000, set trim in to 0 and set every
 * trim out to that duration.
 */
package com.syrifen.liblibrary.utils.media;

import android.app.Activity;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.syrifen.liblibrary.run.ThreadPoolUtils;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * songs
 */
public class AudioUtils {

    //查询的列
    private static final String[] COLUMNS = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.TITLE,
            MediaStore.Audio.AudioColumns.ARTIST};


    /**
     * Yields "500 <= duration and duration <= 9223372036854775807"; Math.max keeps the minimum at
     * 0 or above, and a minimum of exactly 0 would switch to the strict form 0 < duration.
     */
    private static String buildMinDurationClause() {
        final int minDurationMs = Math.max(500, 0);
        return String.format(Locale.CHINA, "%d <%s duration and duration <= %d",
                minDurationMs, minDurationMs == 0 ? "" : "=", Long.MAX_VALUE);
    }

    /**
     * Full WHERE clause: the media type is bound to the one selection argument, size must be above
     * 0, and the duration range follows, so the provider drops empty and very short files.
     */
    private static String buildMediaSelection(String minDurationClause) {
        return MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " AND " + MediaStore.MediaColumns.SIZE + ">0 AND " + minDurationClause;
    }

    /**
     * True only for a file that exists and whose lower-cased path ends in one of five extensions,
     * so Song.MP3 passes; a null or empty path gives false.
     */
    private static Boolean isAudioFile(String path) {
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            if (file.exists()) {
                return (path.toLowerCase().endsWith(".mp3") ||
                        path.toLowerCase().endsWith(".m4a") ||
                        path.toLowerCase().endsWith(".aac") ||
                        path.toLowerCase().endsWith(".wav") ||
                        path.toLowerCase().endsWith(".flac"));
            }
        }
        return false;
    }


    public static void queryLocalAudio(Activity activity, LocalAudioCallback callback) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Queries the general Files table, and the MEDIA_TYPE argument narrows it to
                // audio, newest _ID first.
                Uri file_uri = MediaStore.Files.getContentUri("external");
                String selection = AudioUtils.buildMediaSelection(AudioUtils.buildMinDurationClause());
                String[] selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)};
                Cursor cursor = activity.getContentResolver().query(file_uri, AudioUtils.COLUMNS, selection, selectionArgs, BaseColumns._ID + " DESC");
                final List<MusicInfo> musicList = new ArrayList<>();
                // When the query returns a null cursor, the callback is never invoked.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // One retriever is reused for every row and released after the loop.
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        String artistName;
                        do {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(COLUMNS[1]));
                            Log.e("aaaaa", "path-" + path);
                            if (AudioUtils.isAudioFile(path)) {
                                //文件mimeType
                                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(COLUMNS[2]));
                                //持续时间（以毫秒为单位）
                                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMNS[5]));
                                Log.e("===>", "sd: mp3 duration: " + duration);
                                //文件大小
                                int size = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMNS[6]));
                                //标题
                                String title = cursor.getString(cursor.getColumnIndexOrThrow(COLUMNS[7]));
                                //艺术家
                                artistName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMNS[8]));
                                // The file's own artist tag replaces the MediaStore artist, and an
                                // empty tag becomes the text "null"; if the file cannot be opened,
                                // the MediaStore artist is kept.
                                try {
                                    mmr.setDataSource(path);
                                    artistName = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                                    if (artistName == null || artistName.isEmpty()) {
                                        artistName = "null";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String fileNameNoExtension = FileUtils.getFileNameNoExtension(new File(path).getName());
                                // The title always ends up as the file name without its extension:
                                // a different title is replaced, and an equal one already matches.
                                if (!TextUtils.equals(fileNameNoExtension, title)) {
                                    title = fileNameNoExtension;
                                }
                                MusicInfo info = new MusicInfo();
                                info.setFilePath(path);
                                info.setExoplayerPath(path);
                                // MediaStore gives milliseconds, so a 3000 ms track is stored as
                                // 3000000, and the trim fields below copy that scaled value.
                                info.setDuration(duration * 1000L);
                                info.setTitle(title);
                                info.setArtist(artistName);
                                info.setMimeType(1);
                                info.setTrimIn(0);
                                info.setTrimOut(info.getDuration());
                                info.setOldTrimOut(info.getDuration());
                                info.setCutTrimout(info.getDuration());
                                musicList.add(info);
                            }
                        } while (cursor.moveToNext());
                        try {
                            mmr.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    cursor.close();
                    // The list is delivered through HanderUtils.post even when it is empty.
                    HanderUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(musicList);
                        }
                    });
                }
            }
        });
    }


    /**
     * If the retriever cannot open the path or the duration tag is missing, the catch skips the
     * rest, leaving the title and duration unset, and the trim fields copy whatever getDuration
     * then returns.
     */
    public static MusicInfo getMusicInfoFromPath(String path) {
        MusicInfo info = new MusicInfo();
        info.setFilePath(path);
        info.setExoplayerPath(path);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            //歌曲名
            String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

            //持续时间，注意是毫秒
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            info.setDuration(Integer.valueOf(duration) * 1000L);
            info.setTitle(title);
        } catch (Exception e) {
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The artist is always empty here, unlike in queryLocalAudio, which reads the tag.
        info.setArtist("");
        info.setMimeType(1);
        info.setTrimIn(0);
        info.setTrimOut(info.getDuration());
        info.setOldTrimOut(info.getDuration());
        info.setCutTrimout(info.getDuration());
        return info;
    }
}
