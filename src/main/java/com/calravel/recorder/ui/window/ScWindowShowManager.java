/*
 * Performs the actual window work. It holds one small, one big and one camera window object, shows
 * them against the application context and removes them. bindWindowService binds the window
 * service only when it is not already running. Once connected, the service reference is kept and
 * ScWindowManager is asked to show the small window, which posts event 1 on the RxBus instead of
 * calling this class directly. Switching to the big window hands the model to the big window
 * before showing it.
 */
package com.calravel.recorder.ui.window;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.WindowManager;

import com.calravel.recorder.ui.service.WindowService;
import com.calravel.recorder.ui.window.model.SmallToBigModel;
import com.calravel.recorder.ui.window.window.BigWindow;
import com.calravel.recorder.ui.window.window.CameraWindow;
import com.calravel.recorder.ui.window.window.SmallWindow;
import com.syrifen.liblibrary.helper.AppHelper;
import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.LogUtils;

public class ScWindowShowManager implements WindowViewShow {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private static volatile ScWindowShowManager instance;

    /**
     * Set only in onServiceConnected, so it stays null until the service connects and keeps its
     * value after a disconnect.
     */
    private WindowService windowService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.debug("ScWindowShowManager Manager Service: connected");
            windowService = ((WindowService.WindowBind) service).getService();
            // The small window is requested through the bus singleton rather than by calling
            // showSmallWindow on this object.
            ScWindowManager.getInstance().showSmallWindow();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.debug("ScWindowShowManager Manager Service: disConnected");
        }
    };

    private WindowManager windowManager;

    private SmallWindow smallWindow = new SmallWindow();
    private BigWindow bigWindow = new BigWindow();
    private CameraWindow cameraWindow = new CameraWindow();

    /**
     * Private, so instances come only from getInstance.
     */
    private ScWindowShowManager() {

    }

    public static ScWindowShowManager getInstance() {

        if (instance == null) {
            synchronized (ScWindowShowManager.class) {
                if (instance == null) {
                    instance = new ScWindowShowManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void hideCamera() {
        cameraWindow.remove();
    }

    @Override
    public void showSmallWindow() {
        smallWindow.show(LibUtils.getContext());
    }

    @Override
    public void showCamera() {
        cameraWindow.show(LibUtils.getContext());
    }

    @Override
    public void hideSmallWindow() {
        smallWindow.remove();
    }

    @Override
    public void hideBigWindow() {
        bigWindow.remove();
    }

    @Override
    public void hideAllWindows() {
        // Removes the big and small windows only; the camera window is left as it is.
        bigWindow.remove();
        smallWindow.remove();
    }

    public WindowManager getWindowManager() {
        // Looked up from the application context on first use and reused on later calls.
        if (windowManager == null) {
            windowManager =
                    (WindowManager) LibUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public void bindWindowService(Context context) {
        // The running check uses the service's fully qualified class name. When the service is
        // already running, no binding is made, so this connection's callback does not fire and the
        // small window is not shown from here.
        if (!AppHelper.isServiceRunning(context, "com.calravel.recorder.ui.service.WindowService")) {
            context.bindService(new Intent(context, WindowService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void toBigWindow() {
        toBigWindow(null);
    }

    @Override
    public void toBigWindow(SmallToBigModel model) {
        // Set before show is called; the no-argument toBigWindow passes null here.
        bigWindow.setModel(model);
        bigWindow.show(LibUtils.getContext());
    }
}
