/*
 * Handles the rename dialog's left button for a picture row by only dismissing the dialog, so the
 * file, record and row stay as they were.
 */
package com.calravel.recorder.ui.adapter;

import com.calravel.recorder.ui.dialog.RenameDialog;

class PictureRenameCancelListener implements RenameDialog.mLeftBtnOnclickListener {
    final PictureWorkHolder holder;

    PictureRenameCancelListener(PictureWorkHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCancel(RenameDialog renameDialog) {
        renameDialog.dismiss();
    }
}
