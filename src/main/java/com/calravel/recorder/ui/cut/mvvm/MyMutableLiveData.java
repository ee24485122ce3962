/*
 * Overrides postValue and setValue only to pass them straight to MyLiveData, adding nothing of its
 * own.
 */
package com.calravel.recorder.ui.cut.mvvm;

public class MyMutableLiveData<T> extends MyLiveData<T> {

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
