package com.calravel.recorder.ui.adapter;

import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.dialog.RenameDialog;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.lib.pay.um.MobclickHelper;

class VideoRenameConfirmListener implements RenameDialog.mRightBtnOnclickListener {
    final VideoWorkHolder holder;

    VideoRenameConfirmListener(VideoWorkHolder holder) {
        this.holder = holder;
    }

    /**
     * Logs the rename, then renames the file but keeps its extension. It then stores the new title
     * and path, persists the record and redraws its row.
     */
    @Override
    public void onConfirm(String rename, RenameDialog renameDialog) {
        MobclickHelper.onEvent(holder.context, UmHelper.startWorkRename);
        renameDialog.dismiss();
        String dstPath = FileUtils.renameKeepExtension(holder.item.path, rename);
        holder.item.title = rename;
        holder.item.path = dstPath;
        DbHelper.getRecordDao().update(holder.item);
        holder.workAdapter.refreshItem(holder.item);
    }
}
