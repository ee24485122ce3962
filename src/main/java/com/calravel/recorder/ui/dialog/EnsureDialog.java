/*
 * Builds a confirm/cancel dialog with a title, content text and two buttons whose labels can be
 * changed. The setters store strings before the dialog is shown. init then finds the views, copies
 * any non-null strings onto them, registers both buttons and hooks a long press on the content. A
 * button tap may dismiss the dialog, then reports true for ensure and false for cancel to
 * whichever result listeners are set.
 */
package com.calravel.recorder.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;

@BindLayout(R.layout.dlg_ensure)
public class EnsureDialog extends BaseDialog {
    protected TextView mTvContent;

    private TextView mTvCancel;
    private TextView mTvEnsure;
    private TextView mTvTitle;
    private OnEnsureListener mListener;
    private OnEnsureContentLongListener onEnsureContentLongListener;
    private EnsureDialog.OnEnsureResultListener onEnsureResultListener;
    private String mRightBtnStr;
    private String mLeftBtnStr;
    private String titleStr;
    private String mContentStr;
    /**
     * When false, onClick leaves the dialog open and the caller must close it, for example from an
     * OnEnsureResultListener, which receives the dialog.
     */
    private boolean canDiss = true;

    public EnsureDialog(Context context) {
        super(context);
    }

    private void initData() {
        // Each null check keeps the layout's own text for any string the caller never set.
        if (mRightBtnStr != null) {
            mTvEnsure.setText(mRightBtnStr);
        }
        if (mLeftBtnStr != null) {
            mTvCancel.setText(mLeftBtnStr);
        }
        if (titleStr != null) {
            mTvTitle.setText(titleStr);
        }
        if (mContentStr != null)
            mTvContent.setText(mContentStr);
    }

    private void initEvent() {
        setOnClickListener(mTvCancel);
        setOnClickListener(mTvEnsure);

    }

    private void initView() {
        mTvTitle =  findViewById(R.id.tv_title);
        mTvContent =  findViewById(R.id.tv_content);
        mTvEnsure =  findViewById(R.id.tv_ensure);
        mTvCancel =  findViewById(R.id.tv_cancel);
        // Returns false so the long press is not reported as consumed. The content callback is
        // optional.
        mTvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view)
            {
                if (onEnsureContentLongListener != null) {
                    onEnsureContentLongListener.onContentLongClick();
                }
                return false;
            }
        });
    }

    @Override
    protected void init() {
        // Order matters: views must be found before initData writes to them and before initEvent
        // registers them.
        initView();
        initData();
        initEvent();
        setCenter(0.8f);
    }

    @Override
    public void onClick(View v) {
        // dismiss runs before the listeners, so when canDiss is true they are called with the
        // dialog already closing.
        if (canDiss) {
            dismiss();
        }
        if (mListener != null) {
            // Only tv_ensure yields true. The cancel button, the only other registered view,
            // yields false.
            mListener.onResult(v.getId() == R.id.tv_ensure);
        }
        if (onEnsureResultListener != null) {
            onEnsureResultListener.onEnsure(v.getId() == R.id.tv_ensure, this);
        }
    }

    public interface OnEnsureContentLongListener {
        void onContentLongClick();
    }

    public interface OnEnsureListener {
        void onResult(boolean rs);
    }

    public interface OnEnsureResultListener {
        /**
         * 使用该方法要在点击事件中dismiss（）
         */
        void onEnsure(boolean rs, EnsureDialog dialog);
    }

    public EnsureDialog setCanDiss(boolean bool) {
        canDiss = bool;
        return this;
    }

    public EnsureDialog setCancelText(String text) {
        mLeftBtnStr = text;
        return this;
    }

    /**
     * Unlike the other text setters, this one also updates the view once init has run, so the
     * content can change while the dialog is showing.
     */
    public EnsureDialog setContent(String content) {
        mContentStr = content;
        if (mTvContent != null)
            mTvContent.setText(mContentStr);
        return this;
    }

    public EnsureDialog setEnsureText(String text) {
        mRightBtnStr = text;
        return this;
    }

    public EnsureDialog setOnEnsureContentLongListener(OnEnsureContentLongListener onEnsureContentLongListener) {
        this.onEnsureContentLongListener = onEnsureContentLongListener;
        return this;
    }

    public EnsureDialog setSelectedListener(OnEnsureListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * The title is only stored; calling this after init leaves the shown title unchanged.
     */
    public EnsureDialog setTitle(String title) {
        titleStr = title;
        return this;
    }

    /**
     * Overloads the OnEnsureListener setter. Both listeners may be set and both fire,
     * OnEnsureListener first. A bare null argument does not compile because it matches both
     * overloads.
     */
    public EnsureDialog setSelectedListener(OnEnsureResultListener listener) {
        onEnsureResultListener = listener;
        return this;
    }

}
