/*
 * Runs one module request on the io scheduler and counts it among the view model's running
 * requests. Its outcome is posted back through HanderUtils, and the Disposable joins the model's
 * set so onCleared ends it.
 */
package com.syrifen.liblibrary.mvvm;

import com.syrifen.liblibrary.utils.HanderUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * A module request that runs nothing until {@link #enqueue}: then its first value (or its error)
 * comes back on the main thread, unless the owning view model has been cleared.
 */
public class ModuleCall<T> {

    private final Observable<T> observable;
    private final BaseViewModel viewModel;

    ModuleCall(Observable<T> observable, BaseViewModel viewModel) {
        this.observable = observable;
        this.viewModel = viewModel;
    }

    public void enqueue(final ModuleCallback<T> callback) {
        // The start is counted through HanderUtils, the same way deliver counts the end.
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                viewModel.requestStarted();
            }
        });
        // firstOrError keeps only the first value, and an Observable that completes empty becomes
        // a NoSuchElementException failure.
        viewModel.addDisposable(observable.firstOrError()
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T t) {
                        deliver(callback, ModuleResult.success(t));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        deliver(callback, ModuleResult.<T>fail(throwable));
                    }
                }));
    }

    private void deliver(final ModuleCallback<T> callback, final ModuleResult<T> result) {
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                // The end is counted even for a cleared model, so each started request is
                // balanced; only the callback is skipped.
                viewModel.requestEnded();
                if (!viewModel.isCleared()) {
                    callback.onModuleCallback(result);
                }
            }
        });
    }
}
