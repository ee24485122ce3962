/*
 * Shows a progress dialog with a horizontal bar, a percentage label, a title and a button that
 * dismisses it and then calls an optional cancel callback. Callers set the button text with
 * setCancleTxt and open it with show(String), after which setProgress pushes percentages to the
 * views. initDialogData copies the stored title and button text into the views.
 */
package com.calravel.recorder.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;

@BindLayout(R.layout.dialog_save_process)
public class SaveProgressDialog extends BaseDialog {

    private ProgressDialogCallback callback;
    private ProgressBar progressHorizontalBar;
    private TextView tv_process;
    private TextView tv_title;
    private TextView tv_ensure;
    private String cancleTxt;
    private String txt;

    public SaveProgressDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        progressHorizontalBar = (ProgressBar) findViewById(R.id.progressHorizontalBar);
        tv_process = (TextView) findViewById(R.id.tv_process);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_ensure = (TextView) findViewById(R.id.tv_ensure);
        // tv_ensure is the only view given a click listener here, so onClick reacts to it alone.
        setOnClickListener(tv_ensure);
        setCenter(0.8f);
    }

    @Override
    protected void initDialogData() {
        tv_title.setText(txt);
        tv_ensure.setText(cancleTxt);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ensure) {
            dismiss();
            if (callback != null) {
                callback.cancel();
            }
        }
    }

    /**
     * Stores the title before show() so it is available when initDialogData fills the title view.
     */
    public void show(String txt) {
        this.txt = txt;
        show();
    }

    public void setCallback(ProgressDialogCallback callback) {
        this.callback = callback;
    }

    public void setCancleTxt(String cancleTxt) {
        this.cancleTxt = cancleTxt;
    }

    public interface ProgressDialogCallback {
        void cancel();
    }

    /**
     * Ignored while the inherited isCreate flag is false. Example: 42 sets the bar to 42 and the
     * label to "42%".
     */
    public void setProgress(int progress) {
        if(isCreate){
            progressHorizontalBar.setProgress(progress);
            tv_process.setText(progress + "%");
        }
    }
}
