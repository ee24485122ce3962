/*
 * Receives the events that an RxBusInit subscription delivers on the main thread.
 */
package com.syrifen.liblibrary.http.rx;

public interface RxBusCallback<T> {
    void rxBusNext(T value);
}
