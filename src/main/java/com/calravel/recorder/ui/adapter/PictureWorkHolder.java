/*
 * Binds one saved picture into its row and handles the row's buttons. bindData fills the
 * thumbnail, title, update time and file size, and clears the time and size first because rows are
 * reused. onClick requires storage permission, then dispatches on the clicked view id to delete,
 * rename, share or open the picture. The delete and rename listeners it creates keep this holder
 * and read its item and workAdapter when their dialog closes.
 */
package com.calravel.recorder.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.bean.PictureBean;
import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.ui.activity.PictureShowActivity;
import com.calravel.recorder.ui.dialog.EnsureDialog;
import com.calravel.recorder.ui.dialog.RenameDialog;
import com.calravel.recorder.utils.FileNameUtils;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.permission.PermissionUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.lib.pay.ShareUtils;

import java.io.File;
import java.util.Date;

class PictureWorkHolder extends RvBaseHolder<PictureBean> {
    final PictureWorkAdapter workAdapter;
    ImageView photoView;
    TextView nameView;
    TextView timeView;
    TextView sizeView;

    PictureWorkHolder(PictureWorkAdapter workAdapter, View rootView) {
        super(rootView);
        this.workAdapter = workAdapter;
    }

    @Override
    public void initView() {
        photoView = (ImageView) findView(R.id.ivPhoto);
        nameView = (TextView) findView(R.id.tvName);
        timeView = (TextView) findView(R.id.tvTimeUpdate);
        sizeView = (TextView) findView(R.id.tvSize);
        bindClickById(R.id.ivRename);
        bindClickById(R.id.ivShare);
        bindClickById(R.id.ivDelete);
        // Each id bound here needs a case in onClick's switch; an id without one falls through the
        // switch and does nothing.
        bindClickById(R.id.rlShow);
    }

    @Override
    public void onClick(View v) {
        // Every button, including opening the viewer, is blocked without storage permission; the
        // adapter's callback is told if one is set.
        if (!PermissionUtils.hasStoragePermission()) {
            if (workAdapter.permissionCallback != null) {
                workAdapter.permissionCallback.onPermissionDenied();
            }
            return;
        }
        switch (v.getId()) {
            case R.id.ivDelete:
                // When isFileInsert passes, deletion waits for the user to confirm in the dialog;
                // otherwise the same three steps below run at once with no dialog.
                if (FileUtils.isFileInsert(item.path)) {
                    EnsureDialog ensureDialog = new EnsureDialog(context);
                    ensureDialog.setContent("是否删除此作品？");
                    ensureDialog.setEnsureText("删除");
                    ensureDialog.setCancelText("取消");
                    ensureDialog.setCanDiss(true);
                    ensureDialog.setSelectedListener(new PictureDeleteListener(this));
                    ensureDialog.show();
                } else {
                    // Same order as PictureDeleteListener: file first, then the database record,
                    // then the adapter row.
                    com.syrifen.liblibrary.utils.file.FileUtils.delete(new File(item.path));
                    DbHelper.getPictureDao().delete(item);
                    workAdapter.removeItem(item);
                }
                break;
            case R.id.ivRename:
                if (FileUtils.isFileInsert(item.path)) {
                    RenameDialog renameDialog = new RenameDialog(context);
                    // The dialog receives the picture folder and picture extension type and is
                    // prefilled with the current title.
                    renameDialog.setPathDir(FileNameUtils.pictureDir, RenameDialog.EXT_PICTURE);
                    renameDialog.setName(item.title);
                    renameDialog.mLeftBtnOnclickListener("取消", new PictureRenameCancelListener(this));
                    renameDialog.mRightBtnOnclickListener("保存", new PictureRenameConfirmListener(this));
                    renameDialog.show();
                } else {
                    ToastUtils.showShort("文件已被删除");
                }
                break;
            case R.id.ivShare:
                if (FileUtils.isFileInsert(item.path)) {
                    // Shares the file at item.path as it is; unlike video sharing, no reward or
                    // VIP check applies to pictures.
                    ShareUtils.shareFile(context, new File(item.path), false);
                } else {
                    ToastUtils.showShort("文件已被删除");
                }
                break;
            case R.id.rlShow:
                // The cast requires this holder to live under an Activity context; the whole item
                // is passed under the "data" extra.
                UiHelper.from((Activity) context).putExtra("data", item).start(PictureShowActivity.class);
                break;
        }
    }

    @Override
    public void bindData(PictureBean pictureBean, RvBaseAdapter adapter, int position) {
        ImageLoader.with(photoView).load(pictureBean.path);
        nameView.setText(pictureBean.title);
        // Cleared first because holders are reused; without this, a row with no updateTime would
        // keep the previous row's time.
        timeView.setText("");
        if (!TextUtils.isEmpty(pictureBean.updateTime)) {
            // updateTime is stored as a string of epoch milliseconds, which Long.valueOf turns
            // into the number Date expects.
            long updateTime = Long.valueOf(pictureBean.updateTime);
            String formatDateAll = workAdapter.dateFormat.format(new Date(updateTime));
            timeView.setText(formatDateAll);
        }

        // Also cleared first, so a missing file shows an empty size rather than a stale one from a
        // recycled row.
        sizeView.setText("");
        // Any exception while checking or measuring the file is swallowed and leaves the size
        // blank.
        try {
            File file = new File(pictureBean.path);
            if (file.exists()) {
                sizeView.setText(com.syrifen.liblibrary.utils.file.FileUtils.formatFileSize(file.length()));
            }
        } catch (Exception ignored) {
        }

    }
}
