/*
 * Reads local videos and images from the MediaStore Files table. loadMedia runs query on a
 * ThreadPoolUtils worker and posts the list to the callback through HanderUtils; MediaUtils2 calls
 * query directly from its own worker. query turns the type into a selection, walks the cursor and
 * keeps only rows whose file still exists.
 */
package com.syrifen.liblibrary.utils.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.syrifen.liblibrary.run.ThreadPoolUtils;
import com.syrifen.liblibrary.utils.HanderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Local media from the MediaStore. Type 2 is videos, 3 images, 1 both.
 */
public class MediaUtils {

    /**
     * query reads these by position, 0 id through 8 height, so reordering them breaks every row.
     */
    private static final String[] COLUMNS = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.DATA,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT};

    /**
     * Queries on a worker thread and answers on the main thread, with an empty list when nothing is
     * found.
     */
    public static void loadMedia(final Activity activity, final int type, final LocalMediaCallback callback) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The activity is held until the query ends, since its resolver is used on the
                // worker.
                final List<MediaData> list = query(activity.getContentResolver(), type);
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both names get the same list, onMediaLoaded first.
                        callback.onMediaLoaded(list);
                        callback.onLoaded(list);
                    }
                });
            }
        });
    }

    public static void loadLocalMedia(Activity activity, int type, LocalMediaCallback callback) {
        loadMedia(activity, type, callback);
    }

    /**
     * The existing files of the type, newest first; size in bytes, duration in ms.
     */
    static List<MediaData> query(ContentResolver resolver, int type) {
        String video = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        String image = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] args;
        if (type == 2) {
            args = new String[]{video};
        } else if (type == 3) {
            args = new String[]{image};
        } else {
            // Any type other than 2 or 3 builds "media_type=? OR media_type=?" with both values.
            selection += " OR " + selection;
            args = new String[]{video, image};
        }
        List<MediaData> list = new ArrayList<>();
        // External volume, newest first by DATE_ADDED.
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"), COLUMNS, selection, args,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // A null cursor gives the empty list.
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(2);
            // Rows without a path or whose file is gone are skipped.
            if (path == null || !new File(path).exists()) {
                continue;
            }
            // Each item's type comes from its own row, so a mixed query still yields 2 or 3 per
            // item.
            boolean isVideo = cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            list.add(new MediaData(cursor.getInt(0), isVideo ? 2 : 3, path, path, cursor.getLong(3),
                    cursor.getLong(4), cursor.getString(5), false, cursor.getLong(6), cursor.getInt(7), cursor.getInt(8)));
        }
        cursor.close();
        return list;
    }
}
