package com.api.callback;

/**
 * Content of a file on the app's server; null when it could not be read.
 */
public interface FileDataCallback {
    void onFileData(String data);
}
