/*
 * Shows four frame-rate choices and passes the picked FPS value to a single callback. tv15, tv30
 * and tv60 map to FPS15, FPS30 and FPS60, and tvZD maps to FPS_DEFULT.
 */
package com.calravel.recorder.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.emu.FPS;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;

@BindLayout(R.layout.dialog_fps)
public class FpsDialog extends BaseDialog {
    private FpsCallback fpsCallback;

    public FpsDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setCenter(0.75f);
        setOnClickListener(R.id.tv60);
        setOnClickListener(R.id.tv30);
        setOnClickListener(R.id.tv15);
        setOnClickListener(R.id.tvZD);
    }

    @Override
    public void onClick(View v) {
        // Without a callback, the tap is ignored and the dialog stays open, because this return
        // skips dismiss.
        if (fpsCallback == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv15:
                fpsCallback.onSelect(FPS.FPS15);
                break;
            case R.id.tv30:
                fpsCallback.onSelect(FPS.FPS30);
                break;
            case R.id.tv60:
                fpsCallback.onSelect(FPS.FPS60);
                break;
            case R.id.tvZD:
                fpsCallback.onSelect(FPS.FPS_DEFULT);
                break;
        }
        // Closes the dialog only after the callback has received the choice.
        dismiss();
    }

    public interface FpsCallback {
        void onSelect(FPS fps);
    }

    public void setFpsCallback(FpsCallback fpsCallback) {
        this.fpsCallback = fpsCallback;
    }
}
