/*
 * Row holder for saved video works in EditWorkAdapter. It shows a thumbnail, title, update time,
 * duration, quality with bitrate and file size, and turns six buttons into actions on the bound
 * RecordBean. Every click first checks storage permission; if it is missing, the holder only
 * notifies the adapter's permission callback. Cut, export, rename and share first confirm the file
 * still exists. Cut then opens the editor through NvSdk, delete removes the file, database row and
 * list item, rename updates path and title in place, and the row body opens a preview.
 */
package com.calravel.recorder.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.bean.RecordBean;
import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.activity.VideoWorkShowActivity;
import com.calravel.recorder.ui.cut.activity.VideoEditorActivity;
import com.calravel.recorder.ui.dialog.EnsureDialog;
import com.calravel.recorder.ui.dialog.RenameDialog;
import com.calravel.recorder.ui.emu.Ratio;
import com.calravel.recorder.utils.AlbumNotifyUtil;
import com.calravel.recorder.utils.FileNameUtils;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.permission.PermissionUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.MediaData;
import com.lib.pay.ShareUtils;
import com.nv.sdk.NvSdk;
import com.nv.sdk.utils.ParameterSettingValues;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class WorkViewHolder extends RvBaseHolder<RecordBean> {
    ImageView photoView;
    TextView durationView;
    TextView nameView;
    TextView updateTimeView;
    TextView sizeView;
    TextView bitrateView;
    /**
     * Owning adapter, used for its shared fields and to remove or refresh rows after delete and
     * rename.
     */
    final EditWorkAdapter workAdapter;

    WorkViewHolder(EditWorkAdapter workAdapter, View itemView) {
        super(itemView);
        this.workAdapter = workAdapter;
    }

    @Override
    public void initView() {
        photoView = (ImageView) findView(R.id.ivPhoto);
        durationView = (TextView) findView(R.id.tvTimeLenth);
        nameView = (TextView) findView(R.id.tvName);
        updateTimeView = (TextView) findView(R.id.tvTimeUpdate);
        sizeView = (TextView) findView(R.id.tvSize);
        bitrateView = (TextView) findView(R.id.tvFblv);
        // Clicks on these six views arrive in onClick below, told apart by view id.
        bindClickById(R.id.ivShare);
        bindClickById(R.id.ivDelete);
        bindClickById(R.id.ivCut);
        bindClickById(R.id.ivRename);
        bindClickById(R.id.ivExport);
        bindClickById(R.id.rlShow);

        // The cut button is visible unless SpHelper.isDisabledFeature() returns true.
        // Otherwise it is GONE.
        if (!SpHelper.isDisabledFeature()) {
            findView(R.id.ivCut).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.ivCut).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // This gate covers every button, including the preview, so without permission no action
        // runs.
        if (!PermissionUtils.hasStoragePermission()) {
            if (workAdapter.permisionCallback != null) {
                workAdapter.permisionCallback.onPermissionDenied();
            }
            return;
        }
        switch (v.getId()) {
            case R.id.ivCut:
                // Each file-based action stops with a toast if the file at item.path is gone.
                if (!FileUtils.isFileInsert(item.path)) {
                    ToastUtils.showShort("文件已被删除");
                    return;
                }
                List<MediaData> data = new ArrayList<>();
                MediaData bean = new MediaData();
                bean.setPath(item.path);
                bean.setWidth(item.width);
                bean.setHeight(item.height);
                // duration is a string; if it fails to parse, the clip keeps MediaData's default
                // duration.
                try {
                    bean.setDuration(Long.valueOf(item.duration));
                } catch (Exception e) {
                }
                data.add(bean);
                // The stored bitrate is divided by a million, so 6000000 becomes 6.0, and that
                // value is set as the compile bitrate.
                float bit = item.bitras / 1000f / 1000f;
                ParameterSettingValues.instance().setCompileBitrate(bit);
                // The SDK is reset before the one-clip list is set, and then the editor opens with
                // the record as the bean extra.
                NvSdk.reset();
                NvSdk.setMediaDataList(data);
                // This cast requires the adapter's context to be an Activity.
                UiHelper.with((Activity) context)
                        .putExtra("bean", item)
                        .startActivity(VideoEditorActivity.class);
                break;
            case R.id.ivDelete:
                EnsureDialog dialog = new EnsureDialog(context);
                dialog.setContent("是否删除此作品？");
                dialog.setEnsureText("删除");
                dialog.setCancelText("取消");
                dialog.setCanDiss(true);
                // Only a confirmed result acts. Delete does not check that the file exists, so a
                // work whose file is gone can still be removed from the database and the list.
                dialog.setSelectedListener(new EnsureDialog.OnEnsureListener() {
                    @Override
                    public void onResult(boolean isTrue) {
                        if (isTrue) {
                            FileUtils.delete(new File(item.path));
                            DbHelper.getInstance().delete(item);
                            workAdapter.removeItem(item);
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.ivExport:
                if (!FileUtils.isFileInsert(item.path)) {
                    ToastUtils.showShort("文件已被删除");
                    return;
                }
                // The callback may be null if the adapter's setter was never called.
                AlbumNotifyUtil.exportToAlbum(context, item.path, workAdapter.albumNotifyCallback);
                break;
            case R.id.ivRename:
                if (!FileUtils.isFileInsert(item.path)) {
                    ToastUtils.showShort("文件已被删除");
                    return;
                }
                RenameDialog renameDialog = new RenameDialog(context);
                // The dialog is scoped to the video edit directory and video extension, and
                // prefilled with the current title.
                renameDialog.setPathDir(FileNameUtils.videoEditDir, RenameDialog.EXT_VIDEO);
                renameDialog.setName(item.title);
                renameDialog.mLeftBtnOnclickListener("取消", new RenameDialog.mLeftBtnOnclickListener() {
                    @Override
                    public void onCancel(RenameDialog dialogRe) {
                        dialogRe.dismiss();
                    }
                });
                renameDialog.mRightBtnOnclickListener("保存", new RenameDialog.mRightBtnOnclickListener() {
                    @Override
                    public void onConfirm(String newName, RenameDialog dialogRe) {
                        dialogRe.dismiss();
                        // The item is changed in place, so the database update and the row refresh
                        // both see the new title and path.
                        String newPath = FileUtils.renameKeepExtension(item.path, newName);
                        item.title = newName;
                        item.path = newPath;
                        DbHelper.getInstance().update(item);
                        workAdapter.refreshItem(item);
                    }
                });
                renameDialog.show();
                break;
            case R.id.ivShare:
                if (!FileUtils.isFileInsert(item.path)) {
                    ToastUtils.showShort("文件已被删除");
                    return;
                }
                ShareUtils.shareFile(context, new File(item.path), true);
                break;
            // The preview opens with the record as the data extra and needs no file check.
            case R.id.rlShow:
                UiHelper.with((Activity) context)
                        .putExtra("data", item)
                        .startActivity(VideoWorkShowActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void bindData(RecordBean bean, RvBaseAdapter adapter, int position) {
        // The thumbnail is requested at the recorded width and height from the video path.
        ImageLoader.with(photoView).width(bean.width).height(bean.height).load(bean.path);
        nameView.setText(bean.title);
        // updateTime is parsed as epoch milliseconds; when it is empty the text is cleared, so a
        // recycled row shows nothing stale.
        if (!TextUtils.isEmpty(bean.updateTime)) {
            long time = Long.valueOf(bean.updateTime);
            String updateTimeText = workAdapter.dateFormat.format(new Date(time));
            updateTimeView.setText(updateTimeText);
        } else {
            updateTimeView.setText("");
        }

        // An isOver value of 100 hides duration and bitrate; any other value shows them.
        if (bean.isOver != 100) {
            long duration = 0;
            if (!TextUtils.isEmpty(bean.duration)) {
                duration = Long.valueOf(bean.duration);
            }
            // The duration is divided by 1000 for formatElapsedTime, which takes seconds, so
            // 125000 becomes 125 and shows as 02:05.
            String content = DateUtils.formatElapsedTime(null, duration / 1000);
            durationView.setText(content);

            // The label starts at the highest tier and is lowered only for RATION_480 or
            // RATION_720; type must name a Ratio constant.
            String qulityText = "超清";
            if (!TextUtils.isEmpty(bean.type)) {
                Ratio type = Ratio.valueOf(bean.type);
                switch (type) {
                    case RATION_480:
                        qulityText = "标清";
                        break;
                    case RATION_720:
                        qulityText = "高清";
                        break;
                    default:
                        break;
                }
            }
            float bit = bean.bitras / 1000f / 1000f;
            String qulityBitText;
            // Below 2 the float is printed as is, so 1500000 gives 1.5Mbps; from 2 up it is
            // truncated, so 8500000 gives 8Mbps.
            if (bit < 2) {
                qulityBitText = qulityText + "  " + bit + "Mbps";
            } else {
                qulityBitText = qulityText + "  " + (int) bit + "Mbps";
            }
            bitrateView.setText(qulityBitText);
        } else {
            durationView.setText("");
            bitrateView.setText("");
        }
        // Errors while reading the file size are swallowed, and the size text is left empty.
        sizeView.setText("");
        try {
            // The size is shown only when isOver is above zero and the file exists.
            if (bean.isOver > 0) {
                File file = new File(bean.path);
                if (file.exists()) {
                    String size = FileUtils.formatFileSize(file.length());
                    sizeView.setText(size);
                }
            }
        } catch (Exception e) {
        }
    }
}
