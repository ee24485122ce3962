/*
 * Groups the same MediaStore query that MediaUtils runs into folder buckets. loadMedia queries on
 * a ThreadPoolUtils worker, builds the buckets there and posts them through HanderUtils.
 */
package com.syrifen.liblibrary.utils.media;

import android.app.Activity;

import com.syrifen.liblibrary.run.ThreadPoolUtils;
import com.syrifen.liblibrary.utils.HanderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Local media from the MediaStore by folder (mediaType 1 videos and images, 2 videos, 3 images).
 */
public class MediaUtils2 {

    /**
     * Answers on the main thread with a first bucket "全部" holding everything, then one bucket per
     * folder (path = the folder); an empty list when nothing is found.
     */
    public static void loadMedia(final Activity activity, final int mediaType, final LocalMediaCallback2 callback) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<MediaData> all = MediaUtils.query(activity.getContentResolver(), mediaType);
                final List<BucketBean> buckets = new ArrayList<>();
                // With no media no bucket is made at all, which also keeps bucket from reading an
                // empty list.
                if (!all.isEmpty()) {
                    buckets.add(bucket("全部", "全部", all));
                    // LinkedHashMap keeps folders in order of first appearance; as the list is
                    // newest first, the folder of the newest file comes first.
                    Map<String, List<MediaData>> folders = new LinkedHashMap<>();
                    for (MediaData data : all) {
                        String folder = new File(data.getPath()).getParent();
                        if (!folders.containsKey(folder)) {
                            folders.put(folder, new ArrayList<MediaData>());
                        }
                        folders.get(folder).add(data);
                    }
                    for (Map.Entry<String, List<MediaData>> entry : folders.entrySet()) {
                        // The name is the folder's last segment: "/sdcard/DCIM/Camera" gives
                        // "Camera".
                        buckets.add(bucket(entry.getKey(), new File(entry.getKey()).getName(), entry.getValue()));
                    }
                }
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMediaLoaded(buckets);
                    }
                });
            }
        });
    }

    private static BucketBean bucket(String path, String name, List<MediaData> list) {
        BucketBean bucket = new BucketBean();
        bucket.setPath(path);
        bucket.setName(name);
        // The list is newest first, so the cover is its newest item.
        bucket.setCover(list.get(0).getPath());
        bucket.setCount(list.size());
        // The list is stored as is, not copied; the first bucket holds the query result itself.
        bucket.setMediaList(list);
        return bucket;
    }
}
