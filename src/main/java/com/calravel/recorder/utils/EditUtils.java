/*
 * Builds InputFilter objects for text fields and appends them to a field's existing filters. Each
 * filter either rejects an incoming chunk, by returning an empty string and showing a toast, or
 * accepts it unchanged by returning null, as the InputFilter contract defines.
 */
package com.calravel.recorder.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditUtils {

    /**
     * 添加过滤器
     */
    public static void addFilters(EditText editText, InputFilter[] filters) {
        // Existing filters come first, followed by the new ones in the given order; a null or
        // empty array leaves the field unchanged.
        if(editText != null && filters != null && filters.length > 0){
            InputFilter[] filterArray = editText.getFilters();
            InputFilter[] newFilters = new InputFilter[filterArray.length + filters.length];
            System.arraycopy(filterArray, 0, newFilters, 0, filterArray.length);
            System.arraycopy(filters, 0, newFilters, filterArray.length, filters.length);
            editText.setFilters(newFilters);
        }
    }

    /**
     * 创造不含空格的过滤器
     */
    public static InputFilter createNoSpaceFilter() {
        InputFilter noSpaceFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only a chunk that is exactly one space is rejected; pasted text such as "a b"
                // passes, because the whole source is compared.
                if (" ".equals(source.toString())) {
                    ToastUtils.showShort(R.string.inout_no_kg);
                    return "";
                }
                return null;
            }
        };
        return noSpaceFilter;
    }

    /**
     * 创造不含表情的过滤器
     */
    public static InputFilter createEmojiFilter() {

        InputFilter emojiFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Shows a length hint when the insertion point is offset 14 with no selection, as
                // when typing after the 14th character; this check alone never blocks input.
                if (dstart == 14 && dend == 14) {
                    ToastUtils.showShort(R.string.name_max_hint);
                }
                Pattern emoji = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]|[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]");
                // Spaces are removed before matching, so they alone never cause a rejection; one
                // match anywhere rejects the whole chunk.
                String s = String.valueOf(source).replaceAll(" ", "");
                Matcher emojiMatcher = emoji.matcher(s);
                if (emojiMatcher.find()) {
                    ToastUtils.showShort(R.string.inout_no_emoj);
                    return "";
                }
                return null;
            }
        };
        return emojiFilter;
    }

    public static InputFilter createAlphanumericFilter(){

        InputFilter alphaNumericFilter = new InputFilter() {
            // Compiled once per filter instance; it matches any character outside ASCII letters,
            // digits, underscore and the CJK ideograph range.
            Pattern p = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                String s = String.valueOf(source).replaceAll(" ", "");
                Matcher emojiMatcher = p.matcher(s);
                // Any disallowed character rejects the whole chunk: "ab-c" is dropped entirely,
                // while "ab_c" is kept.
                if(emojiMatcher.find()){
                    ToastUtils.showShort(R.string.inout_no_emoj);
                    return "";
                }
                return null;
            }
        };
        return alphaNumericFilter;
    }
}
