/*
 * Runs when the delete confirmation for a picture row closes: on confirm it removes the image
 * file, then its database record, then the adapter row, and on cancel it does nothing.
 */
package com.calravel.recorder.ui.adapter;

import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.ui.dialog.EnsureDialog;
import com.syrifen.liblibrary.utils.file.FileUtils;

import java.io.File;

class PictureDeleteListener implements EnsureDialog.OnEnsureListener {
    final PictureWorkHolder holder;

    PictureDeleteListener(PictureWorkHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onResult(boolean confirm) {
        if (confirm) {
            FileUtils.delete(new File(holder.item.path));
            DbHelper.getPictureDao().delete(holder.item);
            holder.workAdapter.removeItem(holder.item);
        }
    }
}
