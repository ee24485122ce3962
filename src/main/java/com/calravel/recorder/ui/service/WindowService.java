/*
 * Each Integer code that arrives on the bus is turned into one ScWindowShowManager call in
 * rxBusNext. The subscription lives from onCreate to onDestroy. Bound clients reach this instance
 * through WindowBind.getService. The smallShown and cameraShown flags record only what this
 * service showed itself.
 */
package com.calravel.recorder.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calravel.recorder.ui.window.ScWindowManager;
import com.calravel.recorder.ui.window.ScWindowShowManager;
import com.syrifen.liblibrary.http.rx.RxBusCallback;
import com.syrifen.liblibrary.http.rx.RxBusInit;

/**
 * Performs the window requests that ScWindowManager posts as event codes (1-6, 99) through
 * ScWindowShowManager, for as long as it is bound.
 */
public class WindowService extends Service implements RxBusCallback<Integer> {

    public class WindowBind extends Binder {
        public WindowService getService() {
            return WindowService.this;
        }
    }

    private final IBinder binder = new WindowBind();
    private RxBusInit<Integer> rxBusInit;
    /**
     * The small and camera windows can only be removed once they have been shown.
     */
    private boolean smallShown;
    private boolean cameraShown;

    @Override
    public void onCreate() {
        super.onCreate();
        // This object is the callback, so codes are delivered to rxBusNext once this subscription
        // exists; it is closed again in onDestroy.
        rxBusInit = new RxBusInit<Integer>(Integer.class, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void rxBusNext(Integer code) {
        ScWindowShowManager manager = ScWindowShowManager.getInstance();
        // Codes outside 1-6 and 99 match no case and change neither the windows nor the flags.
        switch (code) {
            case 1:
                manager.showSmallWindow();
                smallShown = true;
                break;
            case 2:
                // A second hide, or a hide before any show, finds the flag false and is ignored.
                if (smallShown) {
                    manager.hideSmallWindow();
                    smallShown = false;
                }
                break;
            case 3:
                manager.toBigWindow(ScWindowManager.getInstance().getModel());
                break;
            case 4:
                manager.hideBigWindow();
                break;
            case 5:
                manager.showCamera();
                cameraShown = true;
                break;
            case 6:
                if (cameraShown) {
                    manager.hideCamera();
                    cameraShown = false;
                }
                break;
            // With the small window up, everything is hidden and smallShown is cleared; otherwise
            // only the big window is hidden.
            case 99:
                if (smallShown) {
                    manager.hideAllWindows();
                    smallShown = false;
                } else {
                    manager.hideBigWindow();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The subscription is closed before super.onDestroy, so teardown runs in the reverse order
        // of onCreate.
        rxBusInit.onDestroy();
        super.onDestroy();
    }
}
