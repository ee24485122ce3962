package com.syrifen.imageloader;

/**
 * Steps of one {@link ImageLoader} request, on the main thread: start, success or failed, finish.
 */
public interface ImageLoadProcessInterface {
    void onLoadStart();

    void onLoadFailed();

    void onLoadSuccess();

    void onLoadFinish();
}
