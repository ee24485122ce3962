package com.calravel.recorder.ui.adapter;

import com.calravel.recorder.R;
import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.dialog.RenameDialog;
import com.calravel.recorder.utils.FileNameUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.lib.pay.um.MobclickHelper;

import java.io.File;

class VideoRenameConfirmListener implements RenameDialog.mRightBtnOnclickListener {
    final VideoWorkHolder holder;

    VideoRenameConfirmListener(VideoWorkHolder holder) {
        this.holder = holder;
    }

    /**
     * Refuses a name whose un-exported form is already in the record folder (the dialog has
     * checked the exported ".mp4" form).
     * Logs the rename, then renames the file but keeps its extension. It then stores the new title
     * and path, persists the record and redraws its row.
     */
    @Override
    public void onConfirm(String rename, RenameDialog renameDialog) {
        if (new File(FileNameUtils.recordDir, rename).exists()) {
            ToastUtils.showLong(R.string.file_exit_hint);
            return;
        }
        MobclickHelper.onEvent(holder.context, UmHelper.startWorkRename);
        renameDialog.dismiss();
        String dstPath = FileUtils.renameKeepExtension(holder.item.path, rename);
        holder.item.title = rename;
        holder.item.path = dstPath;
        DbHelper.getRecordDao().update(holder.item);
        holder.workAdapter.refreshItem(holder.item);
    }
}
