/*
 * Shows the floating camera window, sizing it from the stored size and aspect settings, and
 * remembers its position across remove and show. It overrides addToWindow so that only the overlay
 * permission is checked.
 */
package com.calravel.recorder.ui.window.window;

import android.content.Context;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.window.view.CameraWindowControllView;
import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.windowpermission.PermissionManager;

public class CameraWindow extends BaseWindow {
    @Override
    public void show(Context app) {
        if (view == null) {
            // On first show, the window starts at a third of the screen height, which
            // initLayoutParams then divides by 3 again.
            if (savedY == 0) {
                savedY = ResourceUtils.getScreenHeight() / 3;
            }
            view = new CameraWindowControllView(app);

            initLayoutParams();

            // Runs after initLayoutParams so that these sizes replace the view's own.
            applyLayoutSize();

            view.setParams(layoutParams);
            addToWindow();
        }
    }

    private void applyLayoutSize() {
        // 100 dp is kept when the stored size matches none of the cases.
        int size = ResourceUtils.getDimensionPixelSize2(R.dimen.base100dp);
        switch (SpHelper.getVideoBigSmall()) {
            case SMALL:
                size = ResourceUtils.getDimensionPixelSize2(R.dimen.base50dp);
                break;
            case CENTER:
                size = ResourceUtils.getDimensionPixelSize2(R.dimen.base100dp);
                break;
            case BIG:
                size = ResourceUtils.getDimensionPixelSize2(R.dimen.base150dp);
                break;
        }

        switch (SpHelper.getVideoSize()) {
            case S34:
                layoutParams.width = size;
                // Multiplying before dividing keeps integer precision: a size of 100 gives
                // 100x133, and a size of 150 gives 150x200.
                layoutParams.height = size * 4 / 3;
                break;
            case S43:
                layoutParams.height = size;
                layoutParams.width = size * 4 / 3;
                break;
            case S11:
                layoutParams.width = size;
                layoutParams.height = size;
                break;
        }
    }

    @Override
    public void remove() {
        // The current position is saved before the base class clears the view, so the next show
        // reopens the window in the same place.
        savedX = layoutParams.x;
        savedY = layoutParams.y;
        super.remove();
    }

    @Override
    protected void addToWindow() {
        // Unlike the base version, the isVideoNeedXf setting is not checked here.
        if (PermissionManager.hasPermission(LibUtils.getContext())) {
            getWindowManager().addView(view, layoutParams);
        }
    }
}
