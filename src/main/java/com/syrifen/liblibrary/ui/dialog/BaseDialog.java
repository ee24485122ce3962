package com.syrifen.liblibrary.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.syrifen.liblibrary.R;
import com.syrifen.liblibrary.anotate.AnotateHelper;

/**
 * A dialog with the layout of its @BindLayout (else getLayout()). init() runs once, at the first
 * show, after the layout is set; initDialogData() runs on every show.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    /**
     * The context given to the constructor, e.g. the activity.
     */
    protected Context mContext;
    /**
     * True once the dialog is created and init() has run.
     */
    protected boolean isCreate;

    public BaseDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutId = AnotateHelper.getLayoutId(getClass());
        setContentView(layoutId != 0 ? layoutId : getLayout());
        init();
        isCreate = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        initDialogData();
    }

    @Override
    public void dismiss() {
        hindSoft();
        super.dismiss();
    }

    protected int getLayout() {
        return 0;
    }

    protected abstract void init();

    protected void initDialogData() {
    }

    /**
     * Hides the soft keyboard before the dialog closes.
     */
    protected void hindSoft() {
    }

    @Override
    public void onClick(View v) {
    }

    protected void setOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    protected void setOnClickListener(@IdRes int id) {
        setOnClickListener(findViewById(id));
    }

    /**
     * Back and touches outside close the dialog only when cancelable.
     */
    public void cancelable(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Centred, as wide as the given share of the screen width.
     */
    public void setCenter(float widthRatio) {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthRatio);
        window.setAttributes(params);
    }

    /**
     * At the bottom, the full screen width.
     */
    public void setBottom() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * Slides in from the bottom and out again.
     */
    public void setBottomIn() {
        getWindow().setWindowAnimations(R.style.lib_dialog_bottom_in);
    }
}
