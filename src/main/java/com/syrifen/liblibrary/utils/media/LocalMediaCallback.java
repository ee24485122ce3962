package com.syrifen.liblibrary.utils.media;

import java.util.List;

/**
 * The local media found by {@link MediaUtils}, on the main thread. The loader calls both names the
 * screens implement; a screen overrides the one it uses.
 */
public interface LocalMediaCallback {

    default void onMediaLoaded(List<MediaData> list) {
    }

    default void onLoaded(List<MediaData> list) {
    }
}
