/*
 * Shows the small control window, starting it at a third of the screen height and restoring its
 * last position when it is shown again.
 */
package com.calravel.recorder.ui.window.window;

import android.content.Context;

import com.calravel.recorder.ui.window.view.SmallWindowControllView;
import com.syrifen.liblibrary.utils.ResourceUtils;

public class SmallWindow extends BaseWindow {

    @Override
    public void show(Context app) {
        if (view == null) {
            if (savedY == 0) {
                savedY = ResourceUtils.getScreenHeight() / 3;
            }
            view = new SmallWindowControllView(app);
            initLayoutParams();
            view.setParams(layoutParams);
            addToWindow();
        }
    }

    @Override
    public void remove() {
        // The position is saved before removal so that the next show places the window where it
        // was.
        savedX = layoutParams.x;
        savedY = layoutParams.y;
        super.remove();
    }

}
