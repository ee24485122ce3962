/*
 * Asks for a file name: the field is prefilled with a preset name or a 14-digit timestamp,
 * filtered as the user types, and checked on confirm. Confirm rejects a blank trimmed name and any
 * name whose file pathDir/name+pathExt already exists, then hands the trimmed name and the dialog
 * itself to the confirm listener. The dialog does not dismiss itself on confirm or cancel, so
 * listeners must close it. setName, setTitle, setPathDir and the two button setters only take
 * effect if called before init reads their fields.
 */
package com.calravel.recorder.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.utils.EditUtils;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@BindLayout(R.layout.dlg_rename)
public class RenameDialog extends BaseDialog {

    /**
     * pathExt starts as EXT_VIDEO; setPathDir can switch it to one of these or any other suffix.
     */
    public static String EXT_VIDEO = ".mp4";
    public static String EXT_MUSIC = ".m4a";
    public static String EXT_PICTURE = ".png";

    private ImageView mIvDelete;
    private TextView mRightBtn;
    private TextView mLeftBtn;
    private TextView dlgTitle;

    private mRightBtnOnclickListener yesOnclickListener;//确定按钮被点击了监听
    private mLeftBtnOnclickListener noOnclickListener;//取消按钮被点击了监听

    private EditText etName;

    private String nameStr;//重命名默认值
    private String titleStr;//标题
    private String mRightBtnStr;
    private String mLeftBtnStr;//按钮的文字

    /**
     * 文件保存的文件夹路径
     */
    private String pathDir;
    private String pathExt = EXT_VIDEO;

    /**
     * Captured once when the dialog is constructed, not when it is shown, so reopening the same
     * instance reuses the same timestamp.
     */
    private final String mDefaultName = new SimpleDateFormat("yyyyMMddHHmmss")
            .format(new Date());


    public RenameDialog(Context context) {
        super(context);
    }

    /**
     * Overrides the layout's texts only for values that were set; a null field leaves the layout
     * text in place.
     */
    private void initData() {
        // 显示确定按钮的文字
        if (mRightBtnStr != null) {
            mRightBtn.setText(mRightBtnStr);
        }
        // 显示取消按钮的文字
        if (mLeftBtnStr != null) {
            mLeftBtn.setText(mLeftBtnStr);
        }

        if (titleStr != null) {
            dlgTitle.setText(titleStr);
        }
    }


    /**
     * 初始化监听器
     */
    private void initEvent() {
        setOnClickListener(mRightBtn);
        setOnClickListener(mLeftBtn);
        setOnClickListener(mIvDelete);
    }

    /**
     * 初始化视图
     */
    private void initView() {

        mIvDelete = (ImageView) findViewById(R.id.iv_delete);
        mRightBtn = (TextView) findViewById(R.id.dlg_right_btn);
        mLeftBtn = (TextView) findViewById(R.id.dlg_left_btn);
        dlgTitle = (TextView) findViewById(R.id.dlg_title);
        etName = (EditText) findViewById(R.id.etName);

        // Both branches put the cursor after the prefilled text so typing appends to it.
        if (TextUtils.isEmpty(nameStr)) {
            etName.setText(mDefaultName);
            etName.setSelection(etName.length());
        } else {
            etName.setText(nameStr);
            etName.setSelection(etName.length());
        }

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.debug("onTextChanged ==> " + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear icon visible only while there is text to clear.
                if (TextUtils.isEmpty(s.toString())) {
                    mIvDelete.setVisibility(View.GONE);
                } else {
                    mIvDelete.setVisibility(View.VISIBLE);
                }
            }
        });

        // The LengthFilter caps the name at 30 characters; the other three filters come from
        // EditUtils and are applied together to every edit.
        InputFilter[] inputFilters = {EditUtils.createNoSpaceFilter(), EditUtils.createEmojiFilter(), EditUtils.createAlphanumericFilter(), new InputFilter.LengthFilter(30)};

        EditUtils.addFilters(etName, inputFilters);

    }

    @Override
    protected void init() {
        // ADJUST_RESIZE makes the window resize when the soft keyboard opens, so the name field
        // stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
        initData();
        initEvent();
        cancelable(false);
        setCenter(0.75f);
    }

    /**
     * 取消按钮被点击了的回调
     *
     * @param str                 按钮的文字
     * @param onNoOnclickListener 取消按钮监听
     */
    public void mLeftBtnOnclickListener(String str, mLeftBtnOnclickListener
            onNoOnclickListener) {
        if (str != null) {
            mLeftBtnStr = str;
        }
        this.noOnclickListener = onNoOnclickListener;
    }

    /**
     * 确定按钮被点击了的回调
     *
     * @param str                  按钮的文字
     * @param onYesOnclickListener 确定按钮监听
     */
    public void mRightBtnOnclickListener(String str, mRightBtnOnclickListener
            onYesOnclickListener) {
        if (str != null) {
            mRightBtnStr = str;
        }
        this.yesOnclickListener = onYesOnclickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_right_btn:
                // Trimming first means a name of only spaces, such as "   ", is rejected like an
                // empty one.
                if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                    ToastUtils.showLong(R.string.name_empty);
                    return;
                }
                if (yesOnclickListener != null) {
                    // The existence check runs only when a confirm listener is set, so with none,
                    // confirm does nothing. Example: name " clip " with pathExt ".mp4" checks
                    // pathDir/clip.mp4; with a null pathDir, java.io.File resolves the child name
                    // on its own.
                    final File file = new File(pathDir, etName.getText().toString()
                            .trim() + pathExt);
                    if (file.exists()) {
                        ToastUtils.showLong(R.string.file_exit_hint);
                        return;
                    }
                    // The listener receives the same trimmed name that was checked, plus this
                    // dialog, so it can dismiss or keep it open.
                    yesOnclickListener
                            .onConfirm(etName.getText().toString().trim(), this);

                }
                break;
            case R.id.dlg_left_btn:
                if (noOnclickListener != null) {
                    noOnclickListener.onCancel(this);
                }
                break;
            case R.id.iv_delete:
                // Clearing the text triggers afterTextChanged, which hides the delete icon again.
                etName.setText("");
                break;
            default:
                break;
        }
    }

    public void setName(String name) {
        this.nameStr = name;
    }

    /**
     * Both values feed the duplicate-file check on confirm; pathExt is appended directly to the
     * name, so it should include its leading dot.
     */
    public void setPathDir(String pathDir, String pathExt) {
        this.pathDir = pathDir;
        this.pathExt = pathExt;
    }
    public void setTitle(String title) {
        this.titleStr = title;
    }

    /**
     * Does nothing until initView has found etName; after that it focuses the field and asks the
     * input method to show the keyboard.
     */
    public void showKeyboard() {
        if (etName != null) {
            etName.setFocusable(true);
            etName.setFocusableInTouchMode(true);
            etName.requestFocus();
            InputMethodManager imm = (InputMethodManager) etName.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etName, 0);
        }
    }

    /**
     * 当点击的时候利用接口回掉
     */
    public interface mRightBtnOnclickListener {
        void onConfirm(String name, RenameDialog dialog);
    }

    public interface mLeftBtnOnclickListener {
        void onCancel(RenameDialog dialog);
    }


}
