/*
 * Handles the rename dialog's left button for a video row by only dismissing the dialog, leaving
 * the file, record and row unchanged.
 */
package com.calravel.recorder.ui.adapter;

import com.calravel.recorder.ui.dialog.RenameDialog;

class VideoRenameCancelListener implements RenameDialog.mLeftBtnOnclickListener {
    final VideoWorkHolder holder;

    VideoRenameCancelListener(VideoWorkHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCancel(RenameDialog renameDialog) {
        renameDialog.dismiss();
    }
}
