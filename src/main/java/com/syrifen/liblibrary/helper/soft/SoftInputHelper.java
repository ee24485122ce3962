/*
 * Both methods find the InputMethodManager through the view's own context.
 */
package com.syrifen.liblibrary.helper.soft;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard for a view.
 */
public class SoftInputHelper {

    public static void showSoftInput(View view) {
        // Focus comes first, since the keyboard is only shown for the view that has input focus.
        view.requestFocus();
        getManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(View view) {
        // Hiding goes by window token, so any view in the window will do.
        getManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager getManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
