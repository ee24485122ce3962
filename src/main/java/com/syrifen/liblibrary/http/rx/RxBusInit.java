package com.syrifen.liblibrary.http.rx;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import com.syrifen.liblibrary.utils.HanderUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * A subscription to the {@link RxBus} events of one type, delivered to the callback on the main
 * thread. With an owner it ends when the owner is destroyed, without one at {@link #onDestroy}.
 */
public class RxBusInit<T> implements LifecycleObserver {

    private final Disposable disposable;

    public RxBusInit(Class<T> type, LifecycleOwner owner, RxBusCallback<T> callback) {
        this(type, callback);
        owner.getLifecycle().addObserver(this);
    }

    public RxBusInit(Class<T> type, final RxBusCallback<T> callback) {
        disposable = RxBus.getInstance().toObservable(type).subscribe(new Consumer<T>() {
            @Override
            public void accept(final T value) {
                if (HanderUtils.isMainThread()) {
                    callback.rxBusNext(value);
                    return;
                }
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposable.isDisposed()) {
                            callback.rxBusNext(value);
                        }
                    }
                });
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        disposable.dispose();
    }
}
