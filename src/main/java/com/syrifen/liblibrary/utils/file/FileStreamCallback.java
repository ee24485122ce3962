package com.syrifen.liblibrary.utils.file;

import java.io.File;

/**
 * Progress of {@link FileUtils#copyFile}, on the main thread: start, progress..., complete (with the
 * copy), then end, which comes after a failure too.
 */
public interface FileStreamCallback {
    void start();

    void progress(long size, long maxSize);

    void end();

    void complete(File file);
}
