/*
 * Binds one recorded video into its row and handles the row's buttons. bindData shows the
 * thumbnail, length, title, update time and a quality label with bitrate, and shows the file size
 * once isOver is positive; it hides export for paths isMp4File accepts. After the storage
 * permission check, onClick deletes through VideoDeleteListener, loads the clip into NvSdk for the
 * editor, renames through the rename listeners, exports by appending ".mp4" and registering the
 * file with the media store, shares, or opens the viewer. Export and share may first show a reward
 * dialog, decided by SpHelper flags and VipManager state.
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
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.activity.VideoWorkShowActivity;
import com.calravel.recorder.ui.cut.activity.VideoEditorActivity;
import com.calravel.recorder.ui.cut.dialog.NeadRewardDialog;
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
import com.lib.pay.um.MobclickHelper;
import com.login.VipManager;
import com.nv.sdk.NvSdk;
import com.nv.sdk.utils.ParameterSettingValues;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class VideoWorkHolder extends RvBaseHolder<RecordBean> {
    final VideoWorkAdapter workAdapter;
    ImageView photoView;
    TextView timeLengthView;
    TextView nameView;
    TextView timeView;
    TextView sizeView;
    TextView bitrateView;
    TextView exportView;
    View cutView;


    VideoWorkHolder(VideoWorkAdapter workAdapter, View rootView) {
        super(rootView);
        this.workAdapter = workAdapter;
    }

    @Override
    public void initView() {
        photoView = (ImageView) findView(R.id.ivPhoto);
        timeLengthView = (TextView) findView(R.id.tvTimeLenth);
        nameView = (TextView) findView(R.id.tvName);
        timeView = (TextView) findView(R.id.tvTimeUpdate);
        sizeView = (TextView) findView(R.id.tvSize);
        bitrateView = (TextView) findView(R.id.tvFblv);
        // exportView is a TextView even though its id reads ivExport; bindData shows or hides it
        // per row.
        exportView = (TextView) findView(R.id.ivExport);
        cutView = findView(R.id.ivCut);
        bindClickById(R.id.ivShare);
        bindClickById(R.id.ivDelete);
        bindClick(cutView);
        bindClickById(R.id.ivRename);
        bindClick(exportView);
        bindClickById(R.id.rlShow);
        // The cut button shows unless isDisabledFeature() is true. This is decided once per
        // holder, not on each bind.
        if (!SpHelper.isDisabledFeature()) {
            cutView.setVisibility(View.VISIBLE);
        } else {
            cutView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (!PermissionUtils.hasStoragePermission()) {
            if (workAdapter.permissionCallback != null) {
                workAdapter.permissionCallback.onPermissionDenied();
            }
            return;
        }
        switch (v.getId()) {
            case R.id.ivDelete:
                // Unlike pictures, videos always go through the confirmation dialog; the actual
                // removal happens in VideoDeleteListener.
                EnsureDialog ensureDialog = new EnsureDialog(context);
                ensureDialog.setContent("是否删除此作品？");
                ensureDialog.setEnsureText("删除");
                ensureDialog.setCancelText("取消");
                ensureDialog.setCanDiss(true);
                ensureDialog.setSelectedListener(new VideoDeleteListener(this));
                ensureDialog.show();
                break;
            case R.id.ivCut:
                if (FileUtils.isFileInsert(item.path)) {
                    MobclickHelper.onEvent(context, UmHelper.startWorkCut);
                    // The clip is packed as a one-element MediaData list and set into NvSdk, after
                    // any previous list is cleared. The editor activity then starts with the
                    // record under "bean".
                    List<MediaData> datas = new ArrayList<>();
                    MediaData mediaData = new MediaData();
                    mediaData.setPath(item.path);
                    mediaData.setWidth(item.width);
                    mediaData.setHeight(item.height);

                    // An empty or non-numeric duration makes Long.valueOf throw; the clip is then
                    // passed without a duration instead of aborting the cut.
                    try {
                        mediaData.setDuration(Long.valueOf(item.duration));
                    } catch (Exception ignored) {
                    }
                    datas.add(mediaData);
                    // bitras is treated as bits per second, so dividing twice by 1000 gives Mbps;
                    // for example, 4,000,000 becomes 4.0 for the compile bitrate setting.
                    double birtrate = item.bitras / 1000f / 1000f;
                    ParameterSettingValues.instance().setCompileBitrate(birtrate);
                    NvSdk.clearMediaData();
                    NvSdk.setMediaData(datas);
                    UiHelper.from((Activity) context).putExtra("bean", item).start(VideoEditorActivity.class);
                } else {
                    ToastUtils.showShort("文件已被删除");
                }
                break;
            case R.id.ivRename:
                if (FileUtils.isFileInsert(item.path)) {
                    RenameDialog renameDialog = new RenameDialog(context);
                    // The dialog receives the record folder and video extension type and is
                    // prefilled with the current title.
                    renameDialog.setPathDir(FileNameUtils.recordDir, RenameDialog.EXT_VIDEO);
                    renameDialog.setName(item.title);
                    renameDialog.mLeftBtnOnclickListener("取消", new VideoRenameCancelListener(this));
                    renameDialog.mRightBtnOnclickListener("保存", new VideoRenameConfirmListener(this));
                    renameDialog.show();
                } else {
                    ToastUtils.showShort("文件已被删除");
                }
                break;
            case R.id.ivExport:
                // clips longer than 0 and shorter than 3 s skip the reward check
                boolean hasVideoToHis = false;
                try {
                    long value = Long.valueOf(item.duration);
                    // For example, 2500 ms sets the flag, while 0, a negative value or exactly
                    // 3000 ms does not; an unparsable duration also leaves it false.
                    if (value < 3 * 1000 && value > 0) {
                        hasVideoToHis = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The reward dialog opens only if every test holds: not a short clip, isNeedDaochu
                // true, not VIP, no message type 100 and isAdSaveP false. Otherwise the export
                // proceeds.
                if (!hasVideoToHis &&
                        SpHelper.isNeedDaochu() && !VipManager.getInstance().isVip() && !VipManager.getInstance().hasMessageType100() && !SpHelper.isAdSaveP()) {
                    new NeadRewardDialog(context, NeadRewardDialog.TO_VIDEO_DC).show();
                } else {
                    if (FileUtils.isFileInsert(item.path)) {
                        MobclickHelper.onEvent(context, UmHelper.startWorkExport);
                        File srcFile = new File(item.path);
                        // Exporting is a rename in place, so "/dir/clip" becomes "/dir/clip.mp4";
                        // no copy is made, and after a successful rename the old path no longer
                        // exists.
                        File dstFile = new File(item.path + ".mp4");
                        // On failure the record is left untouched, and break leaves the switch.
                        if (!srcFile.renameTo(dstFile)) {
                            ToastUtils.showShort("导出失败");
                            break;
                        }
                        // The new path is saved and the row redrawn; on that rebind, bindData
                        // hides the export button if isMp4File accepts the new path.
                        item.path = dstFile.getAbsolutePath();
                        DbHelper.getRecordDao().update(item);
                        workAdapter.refreshItem(item);
                        AlbumNotifyUtil.addVideoToMediaStore(context, dstFile.getAbsolutePath());
                        // Clearing the flag spends it, so the next export or share is gated by the
                        // reward dialog again when the other conditions hold.
                        SpHelper.setAdSaveP(false);
                        ToastUtils.showShort("已为您导出到相册!!!");
                    } else {
                        ToastUtils.showShort("文件已被删除");
                    }
                }
                break;
            case R.id.ivShare:
                // Same gate as export without the short-clip exemption, so even a clip under 3 s
                // can bring up the reward dialog on share.
                if (!VipManager.getInstance().isVip() && !VipManager.getInstance().hasMessageType100() && SpHelper.isNeedDaochu() && !SpHelper.isAdSaveP()) {
                    new NeadRewardDialog(context, NeadRewardDialog.TO_VIDEO_SHARE).show();
                } else {
                    if (FileUtils.isFileInsert(item.path)) {
                        MobclickHelper.onEvent(context, UmHelper.startShare);
                        ShareUtils.shareFile(context, new File(item.path), true);
                        SpHelper.setAdSaveP(false);
                    } else {
                        ToastUtils.showShort("文件已被删除");
                    }

                }
                break;
            case R.id.rlShow:
                // The cast requires an Activity context; the whole record is passed under "data".
                UiHelper.from((Activity) context).putExtra("data", item).start(VideoWorkShowActivity.class);
                break;
        }
    }

    @Override
    public void bindData(RecordBean recordBean, RvBaseAdapter adapter, int position) {
        // Set on every bind because recycled holders move between mp4 and non-mp4 rows.
        if (FileNameUtils.isMp4File(recordBean.path)) {
            exportView.setVisibility(View.GONE);
        } else {
            exportView.setVisibility(View.VISIBLE);
        }
        ImageLoader.with(photoView).width(recordBean.width).height(recordBean.height).load(recordBean.path);
        long duration = 0;
        if (!TextUtils.isEmpty(recordBean.duration)) {
            // An empty duration counts as 0 ms.
            duration = Long.valueOf(recordBean.duration);
        }
        // Milliseconds are cut to whole seconds, so 125,400 ms gives 125 s, which
        // formatElapsedTime renders as "02:05".
        String value = DateUtils.formatElapsedTime(null, duration / 1000);
        timeLengthView.setText(value);
        nameView.setText(recordBean.title);
        if (!TextUtils.isEmpty(recordBean.updateTime)) {
            long updateTime = Long.valueOf(recordBean.updateTime);
            String formatDateAll = workAdapter.dateFormat.format(new Date(updateTime));
            timeView.setText(formatDateAll);
        } else {
            timeView.setText("");
        }
        // The default label stays for an empty type and for any Ratio other than RATION_480 and
        // RATION_720; a non-empty type is looked up by constant name.
        String ratio = "超清";
        if (!TextUtils.isEmpty(recordBean.type)) {
            switch (Ratio.valueOf(recordBean.type)) {
                case RATION_480:
                    ratio = "标清";
                    break;
                case RATION_720:
                    ratio = "高清";
                    break;
                default:
                    break;
            }
        }
        float mbpsNum = recordBean.bitras / 1000f / 1000f;
        // Under 2 Mbps the float keeps its decimals, so 1,500,000 gives "1.5Mbps"; from 2 up it is
        // truncated, so 8,500,000 gives "8Mbps".
        if (mbpsNum < 2) {
            ratio = ratio + "  " + mbpsNum + "Mbps";
        } else {
            ratio = ratio + "  " + (int) mbpsNum + "Mbps";
        }
        bitrateView.setText(ratio);

        // Cleared first for recycled holders. The size is filled only when isOver is positive and
        // the file exists, and any exception leaves it blank.
        sizeView.setText("");
        try {
            if (recordBean.isOver > 0) {
                File file = new File(recordBean.path);
                if (file.exists()) {
                    sizeView.setText(com.syrifen.liblibrary.utils.file.FileUtils.formatFileSize(file.length()));
                }
            }
        } catch (Exception ignored) {
        }
    }

}
