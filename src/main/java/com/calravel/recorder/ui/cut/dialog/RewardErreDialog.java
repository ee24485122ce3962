/*
 * Non-cancelable dialog with one button, whose click is forwarded to an optional
 * RewardErreCallback. The click handler never calls dismiss. Together with cancelable(false), that
 * leaves closing the dialog to whatever the callback does.
 */
package com.calravel.recorder.ui.cut.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;

@BindLayout(R.layout.dialog_reward_err)
public class RewardErreDialog extends BaseDialog {
    public RewardErreDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setOnClickListener(R.id.tvToCutVideo);
        // Keeps the dialog from being cancelled, so the button is the intended way forward.
        cancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvToCutVideo:
                // With no callback set, the button does nothing and the dialog stays on screen.
                if (rewardErreCallback != null) {
                    rewardErreCallback.onCutVideo();
                }
                break;
        }
    }

    private RewardErreCallback rewardErreCallback;

    /**
     * Returns this so the callback can be chained onto construction. It must be set before the
     * click, since it is read at click time.
     */
    public RewardErreDialog setRewardErreCallback(RewardErreCallback rewardErreCallback) {
        this.rewardErreCallback = rewardErreCallback;
        return this;
    }

    public interface RewardErreCallback {
        void onCutVideo();
    }
}
