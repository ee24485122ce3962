/*
 * Puts the text on the clipboard as plain text through the application context, replacing the
 * current primary clip.
 */
package com.syrifen.liblibrary.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.syrifen.liblibrary.utils.LibUtils;

/**
 * Copies text to the system clipboard.
 */
public class CoppyHelper {

    public static void copy(String text) {
        ClipboardManager manager = (ClipboardManager) LibUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
