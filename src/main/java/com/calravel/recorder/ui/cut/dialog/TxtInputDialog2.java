/*
 * Bottom dialog for editing caption text, shown through showTxt, which stores the text, resets
 * isOk and then calls show. Every edit reports live through onTextInput(text, true). Confirming
 * reports the trimmed text and, when isAdd is set, also calls onTextAdd. Dismissing without
 * confirming reports the original showTxt with isEnd false, so the caller can restore it. The
 * placeholder "请点击输入文本" is swapped for an empty field while isFirstShowInNewUi is true, and the
 * first text change clears that flag.
 */
package com.calravel.recorder.ui.cut.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.click.LibTextWatcher;
import com.syrifen.liblibrary.helper.soft.SoftInputHelper;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.ToastUtils;

@BindLayout(R.layout.dialog_txt2)
public class TxtInputDialog2 extends BaseDialog {
    public interface TxtInputCallback {
        void onTextInput(String txt, boolean isEnd);

        void onTextAdd(String tag);//这个只在点击确认  input__isAdd()== true  时调用
    }

    /**
     * Created in init; showTxt only touches it once isCreate is set.
     */
    private EditText et_input;
    /**
     * Set only by a successful confirm. It decides whether the dismiss listener reverts the caller
     * to showTxt.
     */
    private boolean  isOk   = false;
    private boolean  isAdd  = false;
    /**
     * 字幕显示为 "请点击输入文本" 时,打开输入框会清空
     */
    private boolean isFirstShowInNewUi = true;
    private String showTxt;


    public TxtInputDialog2(@NonNull Context context) {
        super(context);
    }


    @Override
    protected void hindSoft() {
        SoftInputHelper.hideSoftInput(et_input);
    }


    @Override
    protected void init() {
        et_input = findViewById(R.id.et_input);
        //Auto clear input when it equals the placeholder "请点击输入文本"
        if (isFirstShowInNewUi && TextUtils.equals("请点击输入文本", showTxt)) {
            et_input.setText("");
            if (txtInputCallback != null) {
                txtInputCallback.onTextInput("", true);
            }
        } else {
            et_input.setText(showTxt);
        }
        // Puts the cursor after the last character.
        et_input.setSelection(et_input.length());
        setOnClickListener(R.id.tv_ok);
        setOnClickListener(R.id.ivDeleteInput);
        et_input.addTextChangedListener(new LibTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit, including setText calls made later from showTxt, stops the placeholder
                // from being cleared on later opens.
                isFirstShowInNewUi = false;
                if (txtInputCallback != null) {
                    txtInputCallback.onTextInput(editable.toString(), true);
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancelling or closing without confirm sends back the text the dialog was opened
                // with, marked as not final.
                if (!isOk) {
                    if (txtInputCallback != null) {
                        txtInputCallback.onTextInput(showTxt, false);
                    }
                }
            }
        });
        showSoft();
        setBottom();
    }

    private void showSoft() {
        // Runs 500 ms later, so the request comes after the setBottom and show calls that follow
        // it.
        HanderUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftInputHelper.showSoftInput(et_input);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                // Trimmed first, so whitespace-only input is rejected with a toast and the dialog
                // stays open.
                String show = et_input.getText().toString().trim();
                if (TextUtils.isEmpty(show)) {
                    ToastUtils.showShort("输入内容不能为空！");
                    return;
                }
                // Must be set before dismiss, or the dismiss listener would revert to the old
                // showTxt after this confirm.
                isOk = true;
                if (txtInputCallback != null) {
                    txtInputCallback.onTextInput(show, true);
                    if (isAdd) {
                        txtInputCallback.onTextAdd(show);
                    }
                }
                dismiss();
                break;
            case R.id.ivDeleteInput:
                // Clearing goes through the watcher, so the caller sees an empty live update.
                et_input.setText("");
                break;
        }
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public void setFirstShowInNewUi(boolean firstShowInNewUi) {
        isFirstShowInNewUi = firstShowInNewUi;
    }


    private TxtInputCallback txtInputCallback;

    public void setTxtInputCallback(TxtInputCallback txtInputCallback) {
        this.txtInputCallback = txtInputCallback;
    }

    public void showTxt(String showTxt) {
        this.showTxt = showTxt;
        isOk = false;
        // Once created, init will not run again, so the field is refreshed here. Because the
        // watcher is attached by now, each setText also calls onTextInput and clears
        // isFirstShowInNewUi. In the placeholder case the caller therefore receives "" twice.
        if (isCreate) {
            //Auto clear input when it equals the placeholder "请点击输入文本"
            if (isFirstShowInNewUi && TextUtils.equals("请点击输入文本", this.showTxt)) {
                et_input.setText("");
                if (txtInputCallback != null) {
                    txtInputCallback.onTextInput("", true);
                }
            } else {
                et_input.setText(showTxt);
            }
            et_input.setSelection(et_input.length());
            showSoft();
        }
        show();
    }

}
