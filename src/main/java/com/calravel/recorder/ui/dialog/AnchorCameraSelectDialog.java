/*
 * Lets the user pick one of the two Anchor.Camera values and hands the pick to a single callback.
 * onClick turns tvPre into PREPOSE and tvPos into POSTPOSITION, calls the callback once and then
 * closes the dialog.
 */
package com.calravel.recorder.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.emu.Anchor;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;

@BindLayout(R.layout.dialog_anchor_camera)
public class AnchorCameraSelectDialog extends BaseDialog {

    private OnAnchorCameraCallback onAnchorCameraCallback;

    public AnchorCameraSelectDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setCenter(0.75f);
        setOnClickListener(R.id.tvPre);
        setOnClickListener(R.id.tvPos);
    }

    @Override
    public void onClick(View v) {
        // When no callback is set, the tap still closes the dialog and the pick is discarded.
        if (onAnchorCameraCallback == null) {
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.tvPos:
                onAnchorCameraCallback.onSelect(Anchor.Camera.POSTPOSITION);
                break;
            case R.id.tvPre:
                onAnchorCameraCallback.onSelect(Anchor.Camera.PREPOSE);
                break;
        }
        dismiss();
    }

    public interface OnAnchorCameraCallback {
        void onSelect(Anchor.Camera camera);
    }

    /**
     * Replaces any earlier callback. Passing null makes later taps only close the dialog.
     */
    public void setOnAnchorCameraCallback(OnAnchorCameraCallback onAnchorCameraCallback) {
        this.onAnchorCameraCallback = onAnchorCameraCallback;
    }
}
