package com.calravel.recorder.ui.cut.mvvm;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

/**
 * LiveData that also carries one-shot events. observe sees the latest value as usual;
 * observeEvent sees only values set after it was added, so a re-created screen does not replay an
 * old request. Values set with setValue reach both kinds of observer.
 */
public class MyLiveData<T> extends LiveData<T> {

    private int version;

    @Override
    protected void setValue(T value) {
        version++;
        super.setValue(value);
    }

    public void send(T value) {
        setValue(value);
    }

    public void sendEvent(T value) {
        send(value);
    }

    public void observeEvent(LifecycleOwner owner, final Observer<T> observer) {
        final int addedAt = version;
        observe(owner, new Observer<T>() {
            private int seen = addedAt;

            @Override
            public void onChanged(T t) {
                if (version > seen) {
                    seen = version;
                    observer.onChanged(t);
                }
            }
        });
    }
}
