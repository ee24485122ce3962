/*
 * Holds observable state for the video editor as final MyMutableLiveData fields: playback
 * position, play type, UI and size changes, scale and pan, reset times, timeline state and play
 * clicks. Writers set values on the fields directly. Play type also has the playTypeChange helper.
 * VipTypeShow only defines two int codes.
 */
package com.calravel.recorder.ui.cut.mvvm;

import android.arch.lifecycle.MutableLiveData;

import com.calravel.recorder.ui.cut.VideoReSetTimeInfo;
import com.calravel.recorder.ui.cut.VideoTimeInfo;
import com.syrifen.liblibrary.mvvm.BaseViewModel;

public class VideoShareViewModel extends BaseViewModel {

    public class VipTypeShow {
        public static final int VIP_SHOW = 1;
        public static final int VIP_UN_SHOW = 2;
    }


    /**
     * The fields are final, so each one is the same holder object for the life of the ViewModel,
     * and observers attached once keep getting updates.
     */
    public final MyMutableLiveData<VideoTimeInfo> playPositionMutable = new MyMutableLiveData<>();

    public final MyMutableLiveData<Integer> playTypeMutable = new MyMutableLiveData<>();

    public final MyMutableLiveData<Integer> videoUiChange = new MyMutableLiveData<>();
    public final MyMutableLiveData<Integer> videoSizeChange = new MyMutableLiveData<>();
    public final MyMutableLiveData<Boolean> showScaleModel = new MyMutableLiveData<>();
    public final MyMutableLiveData<Float> showScaleChange = new MyMutableLiveData<>();
    public final MyMutableLiveData<Float[]> showPanChange = new MyMutableLiveData<>();

    public final MyMutableLiveData<VideoReSetTimeInfo> videoReSetTime = new MyMutableLiveData<>();

    public final MyMutableLiveData<Integer> timelineConect = new MyMutableLiveData<>();


    public final MyMutableLiveData<Boolean> playClick = new MyMutableLiveData<>();



    /**
     * Writes through setValue, not postValue, so the new type goes straight to MyLiveData's
     * setValue.
     */
    public void playTypeChange(int type) {
        playTypeMutable.setValue(type);
    }
}
