/*
 * Acts as a process-wide front end for window requests. Each show, hide or switch call becomes an
 * integer event code posted on the default RxBus, and whatever listens there does the actual
 * window work. Switching to the big window first stores the given model, so a listener can read it
 * through getModel. Showing the camera may first run a camera permission request through an
 * attached permission view. The visible and enabled flags are plain state kept for callers.
 */
package com.calravel.recorder.ui.window;

import com.calravel.recorder.ui.window.model.SmallToBigModel;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.ui.permission.PermissionCallback;
import com.syrifen.liblibrary.ui.permission.PermissionUtils;
import com.syrifen.liblibrary.ui.permission.PermissonView;

/**
 * Forwards window requests as integer event codes over the RxBus.
 */
public class ScWindowManager implements WindowViewShow {

    /**
     * Created lazily by getInstance. It is volatile so the double-checked lock publishes a fully
     * constructed instance to other threads.
     */
    private static volatile ScWindowManager instance = null;
    private SmallToBigModel model;
    private PermissonView permissonView;
    private boolean enabled;

    private boolean visible;

    public static ScWindowManager getInstance() {
        if (instance == null) {
            synchronized (ScWindowManager.class) {
                if (instance == null) {
                    instance = new ScWindowManager();
                }
            }
        }

        return instance;
    }

    public void setPermissionView(PermissonView permissonView) {
        this.permissonView = permissonView;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void showSmallWindow() {
        // event code 1: show small window
        RxBus.getDefault().post(1);
    }

    @Override
    public void showCamera() {
        if (permissonView != null) {
            // Code 5 is posted only when the callback reports that every requested camera
            // permission was granted; a denial posts nothing.
            permissonView.subscribe(PermissionUtils.getCameraPermissions(), new PermissionCallback() {
                @Override
                public void onResult(boolean allPermission) {
                    if (allPermission) {
                        // event code 5: show camera
                        RxBus.getDefault().post(5);
                    }
                }
            });
        } else {
            // With no permission view attached, the camera event is posted without any permission
            // request.
            RxBus.getDefault().post(5);
        }
    }

    @Override
    public void hideSmallWindow() {
        // event code 2: hide small window
        RxBus.getDefault().post(2);
    }

    @Override
    public void hideBigWindow() {
        // event code 4: hide big window
        RxBus.getDefault().post(4);
    }

    public void removeBigWindow() {
        hideBigWindow();
    }

    public void showFloatWindow() {
        showSmallWindow();
    }

    @Override
    public void hideAllWindows() {
        // event code 99: hide all windows
        RxBus.getDefault().post(99);
    }

    public SmallToBigModel getModel() {
        return model;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void hideCamera() {
        // event code 6: hide camera
        RxBus.getDefault().post(6);
    }

    @Override
    public void toBigWindow() {
        // Passing null clears any model stored by an earlier switch, so getModel returns null
        // afterwards.
        toBigWindow(null);
    }

    @Override
    public void toBigWindow(SmallToBigModel model) {
        // Stored before the event is posted, so a listener reacting to code 3 can read it through
        // getModel.
        this.model = model;
        // event code 3: show big window
        RxBus.getDefault().post(3);
    }
}
