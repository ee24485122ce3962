/*
 * Declares an encoder lifecycle of prepare, stop and release, with failures reported to a
 * Callback.
 */
package com.calravel.recorder.m.r2;

import java.io.IOException;

interface Encoder {
    void setCallback(Callback callback);

    void prepare() throws IOException;

    void stop();

    void release();

    interface Callback {
        void onError(Encoder encoder, Exception exception);
    }
}
