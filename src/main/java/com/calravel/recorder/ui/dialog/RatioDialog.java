/*
 * Offers three resolution choices and passes the chosen Ratio to a single callback. tv1080, tv720
 * and tv480 map to RATION_1080, RATION_720 and RATION_480.
 */
package com.calravel.recorder.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.emu.Ratio;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;

@BindLayout(R.layout.dialog_ratio)
public class RatioDialog extends BaseDialog {

    private RatioCallback ratioCallback;

    public RatioDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setCenter(0.75f);
        setOnClickListener(R.id.tv1080);
        setOnClickListener(R.id.tv720);
        setOnClickListener(R.id.tv480);
    }

    @Override
    public void onClick(View v) {
        // No branch calls dismiss, so the dialog stays showing after a pick. Each case checks the
        // callback for null and does nothing when it is unset.
        switch (v.getId()) {
            case R.id.tv1080:
                if (ratioCallback != null) {
                    ratioCallback.onSelect(Ratio.RATION_1080);
                }
                break;
            case R.id.tv720:
                if (ratioCallback != null) {
                    ratioCallback.onSelect(Ratio.RATION_720);
                }
                break;
            case R.id.tv480:
                if (ratioCallback != null) {
                    ratioCallback.onSelect(Ratio.RATION_480);
                }
                break;
        }
    }

    public interface RatioCallback {
        void onSelect(Ratio ratio);
    }

    /**
     * Replaces any previous callback. It can be set before or after the dialog is shown, since
     * onClick reads it at tap time.
     */
    public void setRatioCallback(RatioCallback ratioCallback) {
        this.ratioCallback = ratioCallback;
    }
}
