/*
 * Builds a loading dialog from one inflated layout: the Builder collects the message and cancel
 * options, and create() applies them to a new dialog.
 */
package com.syrifen.liblibrary.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrifen.liblibrary.R;

/**
 * A spinner with an optional message, made through its Builder.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        // Uses the library's dialog style, as BaseDialog does.
        super(context, R.style.dialog);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * By default the message line shows and back cancels, but a touch outside does not.
         */
        private boolean showMessage = true;
        private boolean cancelable = true;
        private boolean cancelOutside;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        /**
         * Without a message of its own the dialog shows the layout's "加载中".
         */
        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            // Inflated without a parent, so the dialog's window supplies the layout params.
            View view = LayoutInflater.from(context).inflate(R.layout.lib_dialog_loading, null);
            TextView tvMessage = view.findViewById(R.id.lib_loading_message);
            // Hiding wins over a message: after setShowMessage(false), a text given to setMessage
            // is never shown.
            if (!showMessage) {
                tvMessage.setVisibility(View.GONE);
            } else if (message != null) {
                tvMessage.setText(message);
            }
            dialog.setContentView(view);
            // Applied after setContentView; each create() makes a new dialog, so one builder can
            // be reused.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
