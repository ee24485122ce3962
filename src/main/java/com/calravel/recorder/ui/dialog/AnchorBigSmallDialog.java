/*
 * Shows a three-choice picker and reports the chosen Anchor.BigSmall value to a single callback.
 * init registers the tvSmall, tvCenter and tvBig views for clicks. onClick maps the clicked view
 * id to BIG, CENTER or SMALL, and the dialog closes after every click. Set the callback with
 * setOnAbchorBigSmallCallback before the user taps, or the choice is dropped.
 */
package com.calravel.recorder.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.emu.Anchor;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;

@BindLayout(R.layout.dialog_anchor_big_small)
public class AnchorBigSmallDialog extends BaseDialog {
    private OnAbchorBigSmallCallback onAbchorBigSmallCallback;

    public AnchorBigSmallDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setCenter(0.75f);
        setOnClickListener(R.id.tvSmall);
        setOnClickListener(R.id.tvCenter);
        setOnClickListener(R.id.tvBig);
    }

    @Override
    public void onClick(View v) {
        // With no callback set, the tap still closes the dialog but reports nothing.
        if (onAbchorBigSmallCallback == null) {
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.tvBig:
                onAbchorBigSmallCallback.onSelect(Anchor.BigSmall.BIG);
                break;
            case R.id.tvCenter:
                onAbchorBigSmallCallback.onSelect(Anchor.BigSmall.CENTER);
                break;
            case R.id.tvSmall:
                onAbchorBigSmallCallback.onSelect(Anchor.BigSmall.SMALL);
                break;
        }
        // Every registered view reaches this line, so one tap gives at most one onSelect call and
        // then closes the dialog.
        dismiss();
    }

    public interface OnAbchorBigSmallCallback {
        void onSelect(Anchor.BigSmall bigSmall);
    }

    public void setOnAbchorBigSmallCallback(OnAbchorBigSmallCallback onAbchorBigSmallCallback) {
        this.onAbchorBigSmallCallback = onAbchorBigSmallCallback;
    }
}
