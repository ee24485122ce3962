/*
 * Shows the large control window, choosing its view by whether the recorder service is recording
 * when the window is first shown.
 */
package com.calravel.recorder.ui.window.window;

import android.content.Context;

import com.calravel.recorder.helper.RecorderHelper;
import com.calravel.recorder.ui.window.model.SmallToBigModel;
import com.calravel.recorder.ui.window.view.BigWindowControllRecordView;
import com.calravel.recorder.ui.window.view.BigWindowControllUnRecordView;

public class BigWindow extends BaseWindow {
    private SmallToBigModel model;

    public void setModel(SmallToBigModel model) {
        this.model = model;
    }

    @Override
    public void show(Context app) {
        // The recording check runs only when the view is created; to reflect a later change in
        // recording state, the window must be removed and shown again.
        if (view == null) {
            if (RecorderHelper.getInstance().isServiceRecording()) {
                view = new BigWindowControllRecordView(app, model);
            } else {
                view = new BigWindowControllUnRecordView(app, model);
            }

            initLayoutParams();

            view.setParams(layoutParams);
            addToWindow();
        }
    }

}
