/*
 * Presents eight Bits options and forwards the tapped one to a single callback. init registers
 * tv1_2 through tv25 plus tvZD. onClick maps each id to B_1_2, B2, B5, B10, B16, B20, B25 or BZD
 * and then closes the dialog. Unlike the anchor pickers, this dialog does not close on a tap when
 * no callback is set.
 */
package com.calravel.recorder.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.emu.Bits;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;

@BindLayout(R.layout.dialog_bits)
public class BitsDialog extends BaseDialog {

    private OnBitsCallback bitsCallback;

    public BitsDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setCenter(0.75f);
        setOnClickListener(R.id.tv1_2);
        setOnClickListener(R.id.tv2);
        setOnClickListener(R.id.tv5);
        setOnClickListener(R.id.tv10);
        setOnClickListener(R.id.tv16);
        setOnClickListener(R.id.tv20);
        setOnClickListener(R.id.tv25);
        setOnClickListener(R.id.tvZD);
    }

    @Override
    public void onClick(View v) {
        // With no callback, the method returns before dismiss, so the dialog stays showing and the
        // tap has no effect.
        if (bitsCallback == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv1_2:
                bitsCallback.onSelect(Bits.B_1_2);
                break;
            case R.id.tv2:
                bitsCallback.onSelect(Bits.B2);
                break;
            case R.id.tv5:
                bitsCallback.onSelect(Bits.B5);
                break;
            case R.id.tv10:
                bitsCallback.onSelect(Bits.B10);
                break;
            case R.id.tv16:
                bitsCallback.onSelect(Bits.B16);
                break;
            case R.id.tv20:
                bitsCallback.onSelect(Bits.B20);
                break;
            case R.id.tv25:
                bitsCallback.onSelect(Bits.B25);
                break;
            case R.id.tvZD:
                bitsCallback.onSelect(Bits.BZD);
                break;
        }
        // Reached only when a callback exists, so the callback sees the choice before the dialog
        // closes.
        dismiss();
    }

    public interface OnBitsCallback {
        void onSelect(Bits bits);
    }

    /**
     * Set this before the dialog is tapped, because taps made while it is null are ignored.
     */
    public void setBitsCallback(OnBitsCallback bitsCallback) {
        this.bitsCallback = bitsCallback;
    }
}
