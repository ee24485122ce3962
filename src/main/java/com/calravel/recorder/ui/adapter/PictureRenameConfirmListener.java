/*
 * Applies a confirmed picture rename: closes the dialog, renames the file through
 * renameKeepExtension, then copies the typed name into title and the returned path into path
 * before saving the record and redrawing the row.
 */
package com.calravel.recorder.ui.adapter;

import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.ui.dialog.RenameDialog;
import com.syrifen.liblibrary.utils.file.FileUtils;

class PictureRenameConfirmListener implements RenameDialog.mRightBtnOnclickListener {
    final PictureWorkHolder holder;

    PictureRenameConfirmListener(PictureWorkHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onConfirm(String rename, RenameDialog renameDialog) {
        renameDialog.dismiss();
        String dstPath = FileUtils.renameKeepExtension(holder.item.path, rename);
        holder.item.title = rename;
        holder.item.path = dstPath;
        DbHelper.getPictureDao().update(holder.item);
        holder.workAdapter.refreshItem(holder.item);
    }
}
