/*
 * Runs when the delete confirmation for a video row closes. On confirm it logs the event, deletes
 * the file and its record, and passes the removed path to AlbumNotifyUtil for the media library.
 * It then removes the row last, after every read of holder.item is done.
 */
package com.calravel.recorder.ui.adapter;

import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.dialog.EnsureDialog;
import com.calravel.recorder.utils.AlbumNotifyUtil;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.lib.pay.um.MobclickHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class VideoDeleteListener implements EnsureDialog.OnEnsureListener {
    final VideoWorkHolder holder;

    VideoDeleteListener(VideoWorkHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onResult(boolean confirm) {
        if (confirm) {
            MobclickHelper.onEvent(holder.context, UmHelper.startWorkDelete);
            FileUtils.delete(new File(holder.item.path));
            DbHelper.getRecordDao().delete(holder.item);
            // deleteVideosAndScan takes a list, so the single path is wrapped in a one-element
            // list.
            List<String> list = new ArrayList<>();
            list.add(holder.item.path);
            AlbumNotifyUtil.deleteVideosAndScan(holder.context, list);
            holder.workAdapter.removeItem(holder.item);
        }
    }
}
