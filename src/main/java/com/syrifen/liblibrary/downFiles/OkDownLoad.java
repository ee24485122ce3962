package com.syrifen.liblibrary.downFiles;

/**
 * File downloader; the app uses only its callback type.
 */
public class OkDownLoad {

    public interface OkDownCallback2 {
        void downStart(String url);

        void downProgress(int progress, String url);

        void downErre(String url);

        void downSuccess(String url, String savePath);
    }
}
