package com.syrifen.liblibrary.utils.media;

import java.util.List;

/**
 * The local media found by {@link MediaUtils2}, by folder, on the main thread.
 */
public interface LocalMediaCallback2 {
    void onMediaLoaded(List<BucketBean> buckets);
}
