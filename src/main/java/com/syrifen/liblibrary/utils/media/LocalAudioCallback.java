package com.syrifen.liblibrary.utils.media;

import java.util.List;

/**
 * The local audio found by {@link AudioUtils#queryLocalAudio}, on the main thread. The query calls
 * {@link #onResult}, which hands the list to the two names the screens implement (onAudioLoaded,
 * onLoaded); a screen overrides the one it uses.
 */
public interface LocalAudioCallback {

    default void onResult(List<MusicInfo> list) {
        onAudioLoaded(list);
        onLoaded(list);
    }

    default void onAudioLoaded(List<MusicInfo> list) {
    }

    default void onLoaded(List<MusicInfo> list) {
    }
}
