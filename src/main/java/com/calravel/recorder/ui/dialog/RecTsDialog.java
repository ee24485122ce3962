/*
 * Shows a recording-tips notice whose first and third sentences are drawn in the color_next color,
 * with an OK button that closes the dialog and then runs an optional RecTsCallback.
 */
package com.calravel.recorder.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.syrifen.liblibrary.utils.ResourceUtils;

@BindLayout(R.layout.dialog_rec_ts)
public class RecTsDialog extends BaseDialog {


    private RecTsCallback tsCallback;

    public RecTsDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setCenter(0.75f);
        TextView tvTs = (TextView) findViewById(R.id.tvTs);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The builder is still empty here, so length is 0 and the first highlight starts at the
        // very beginning of the text.
        int length = spannableStringBuilder.length();
        spannableStringBuilder.append("注意：录制时如需要更高的画质可在《设置-> 录屏画质-> 码率》调高码率来录制更清晰的视频！！！\n");
        int length2 = spannableStringBuilder.length();
        // Colors the first sentence, including its trailing newline; EXCLUSIVE_EXCLUSIVE keeps
        // text appended right after it from inheriting the color.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor2(R.color.color_next)), length, length2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("为了不影响您的录制体验，新用户第一次可先录制5秒视频，检查录制功能是否可用！");
        // The second sentence stays uncolored because the next span starts at this offset, after
        // it.
        int length3 = spannableStringBuilder.length();
        spannableStringBuilder.append("如遇录屏不可用情况,请在手机设置中检查文件读写权限，录音权限等录屏必须权限是否开启。");
        int length4 = spannableStringBuilder.length();

        // Highlights only the third sentence, between length3 and length4; the closing sentence
        // appended next stays plain.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor2(R.color.color_next)), length3, length4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(",有问题欢迎在用户交流群中进行反馈，感谢您的使用与支持！");
        tvTs.setText(spannableStringBuilder);
        setOnClickListener(R.id.tvTsOk);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvTsOk) {
            // The dialog is dismissed before the callback runs, so the callback sees it already
            // closed.
            dismiss();
            if (tsCallback != null) {
                tsCallback.callback();
            }
        }
    }

    /**
     * Returns this so the setter can be chained after the constructor.
     */
    public RecTsDialog setTsCallback(RecTsCallback tsCallback) {
        this.tsCallback = tsCallback;
        return this;
    }

    public interface RecTsCallback {
        void callback();
    }
}
