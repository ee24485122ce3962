/*
 * Picks one of three Anchor.Size values and reports it through a single callback. init registers
 * tv34, tv43 and tv11, and onClick maps them by view id to S34, S43 and S11. The layout ids and
 * the cases here must stay in step. Each tap reports once and closes the dialog.
 */
package com.calravel.recorder.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.emu.Anchor;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;

@BindLayout(R.layout.dialog_anchor_size)
public class AnchorSizeDialog extends BaseDialog {

    private OnAnchorSizeCallback onAnchorSizeCallback;

    public AnchorSizeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setCenter(0.75f);
        setOnClickListener(R.id.tv34);
        setOnClickListener(R.id.tv43);
        setOnClickListener(R.id.tv11);
    }

    @Override
    public void onClick(View v) {
        // A null callback turns a tap into a plain close with no selection reported.
        if (onAnchorSizeCallback == null) {
            dismiss();
            return;
        }
        switch (v.getId()){
            case R.id.tv11:
                onAnchorSizeCallback.onSelect(Anchor.Size.S11);
                break;
            case R.id.tv43:
                onAnchorSizeCallback.onSelect(Anchor.Size.S43);
                break;
            case R.id.tv34:
                onAnchorSizeCallback.onSelect(Anchor.Size.S34);
                break;
        }
        // Any click, matched by a case or not, ends with the dialog closed.
        dismiss();
    }

    public interface OnAnchorSizeCallback {
        void onSelect(Anchor.Size size);
    }

    public void setOnAnchorSizeCallback(OnAnchorSizeCallback onAnchorSizeCallback) {
        this.onAnchorSizeCallback = onAnchorSizeCallback;
    }
}
