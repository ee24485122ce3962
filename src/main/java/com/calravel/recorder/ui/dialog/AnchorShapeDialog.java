/*
 * Offers a rectangle or circle choice and passes the selected Anchor.Shape to a single callback.
 * tvRec maps to RECTANGLE and tvCir maps to CIRCLE. Each tap reports at most once and then closes
 * the dialog.
 */
package com.calravel.recorder.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.emu.Anchor;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;

@BindLayout(R.layout.dialog_anchor_shap)
public class AnchorShapeDialog extends BaseDialog {

    private OnAnchorShapCallback onAnchorShapCallback;

    public AnchorShapeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setCenter(0.75f);
        setOnClickListener(R.id.tvRec);
        setOnClickListener(R.id.tvCir);
    }

    @Override
    public void onClick(View v) {
        // Without a callback, the tap only closes the dialog.
        if (onAnchorShapCallback == null) {
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.tvCir:
                onAnchorShapCallback.onSelect(Anchor.Shape.CIRCLE);
                break;
            case R.id.tvRec:
                onAnchorShapCallback.onSelect(Anchor.Shape.RECTANGLE);
                break;
        }
        // dismiss runs after the callback returns, so the callback runs while the dialog is still
        // showing.
        dismiss();
    }

    public interface OnAnchorShapCallback {
        void onSelect(Anchor.Shape shape);
    }

    public void setOnAnchorShapCallback(OnAnchorShapCallback onAnchorShapCallback) {
        this.onAnchorShapCallback = onAnchorShapCallback;
    }
}
