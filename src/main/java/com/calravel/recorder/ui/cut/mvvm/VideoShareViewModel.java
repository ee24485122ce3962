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


    public final MyMutableLiveData<VideoTimeInfo> playPositionMutable = new MyMutableLiveData<>();

    public final MyMutableLiveData<Integer> playTypeMutable = new MyMutableLiveData<>();

    public final MyMutableLiveData<Integer> videoUiChange = new MyMutableLiveData<>();
    public final MyMutableLiveData<Integer> videoSizeChange = new MyMutableLiveData<>();
    public final MutableLiveData<Boolean> showScaleModel = new MutableLiveData<>();
    public final MutableLiveData<Float> showScaleChange = new MutableLiveData<>();
    /**
     * LiveData keeps the array reference it is given. Changing the array after setting it changes
     * what observers read.
     */
    public final MutableLiveData<Float[]> showPanChange = new MutableLiveData<>();

    public final MutableLiveData<VideoReSetTimeInfo> videoReSetTime = new MutableLiveData<>();

    public final MutableLiveData<Integer> timelineConect = new MutableLiveData<>();


    public final MutableLiveData<Boolean> playClick = new MutableLiveData<>();



    /**
     * Delivers the type through setValue rather than postValue. The int is boxed to Integer.
     */
    public void playTypeChange(int type) {
        playTypeMutable.setValue(type);
    }
}
