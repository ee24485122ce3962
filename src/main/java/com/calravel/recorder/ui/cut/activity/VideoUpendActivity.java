/*
 * Lists the device's local media in a four-column grid and runs a chosen video through a
 * ConvertFileForConfig2 job that writes into FileNameUtils.UPEND_DIR. Tapping an item opens a
 * rename dialog, and confirming it starts the job. Progress, success and failure come back through
 * the converter callback registered in initData. On success the output gets an ".mp4" suffix, is
 * recorded in the database and announced on RxBus, and is opened in VideoSaveShowActivirty. The
 * loading dialog's callback stops a running job.
 */
package com.calravel.recorder.ui.cut.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.bean.RecordBean;
import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.helper.ActivityInitHelper2;
import com.calravel.recorder.helper.DialogSaveProcessHelper;
import com.calravel.recorder.ui.cut.adapter.MusicVideoSelectAdapter;
import com.calravel.recorder.ui.dialog.RenameDialog;
import com.calravel.recorder.utils.FileNameUtils;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindLoading;
import com.syrifen.liblibrary.anotate.BindPermissionManifest;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.ui.loading.DialogHelper;
import com.syrifen.liblibrary.ui.loading.LoadingDialogView;
import com.syrifen.liblibrary.ui.permission.PermissionCallback;
import com.syrifen.liblibrary.ui.permission.PermissionUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.LocalMediaCallback;
import com.syrifen.liblibrary.utils.media.MediaData;
import com.syrifen.liblibrary.utils.media.MediaUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;
import com.nv.sdk.clip.ConvertFileForConfig2;
import com.nv.sdk.dataInfo.ClipInfo;

import java.io.File;
import java.util.List;

/**
 * Description:视频倒放
 */
@BindAction(
        actionNead = true,
        actionTitle = R.string.record_string_upend,
        actionBackground = R.color.color_main,
        actionTitleColor = R.color.lib_white,
        actionBackImage = R.mipmap.ic_batch_back
)
@BindPermissionManifest(
        value = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}
)
@BindLoading(DialogSaveProcessHelper.class)
@BindActivityInit(ActivityInitHelper2.class)
@BindLayout(value = R.layout.activity_video_upend)
public class VideoUpendActivity extends BaseActivity implements OnItemClickListener<MediaData>, LoadingDialogView.OnDialogCallback {

    // Created in initView and filled by initMedia once media has loaded; it is both this
    // activity's click source and its item list.
    private MusicVideoSelectAdapter videoSelectAdapter;
    // Built once in initData around the shared clipInfo, so clipInfo's path and duration must be
    // set before each start call.
    private ConvertFileForConfig2 convertFile;

    // One instance is reused for every conversion; showSaveRenameDialog overwrites its path and
    // duration before each start.
    private ClipInfo clipInfo;

    private void initMedia() {
        // The loading view stays up until onMediaLoaded dismisses it.
        getLoading().show(null);
        MediaUtils.loadMedia(this, 2, new LocalMediaCallback() {
            @Override
            public void onMediaLoaded(List<MediaData> list) {
                getLoading().dismissLoading(null);
                // The loaded list replaces whatever the adapter held.
                videoSelectAdapter.setItems(list);
            }
        });
    }

    // Reached through the loading dialog after showSaveRenameDialog registers this activity with
    // setOnDialogCallback; flag and event are ignored.
    @Override
    public void callback(int flag, Object event) {
        // Any dialog callback aborts the running conversion.
        convertFile.forceQuit();
    }

    @Override
    protected void initData() {
        // Media is loaded only when storage permission is granted; if it is refused the grid stays
        // empty, though the converter below is still set up.
        getPermision().request(PermissionUtils.getStoragePermissions(), new PermissionCallback() {
            @Override
            public void onResult(boolean open) {
                if (open) {
                    initMedia();
                }
            }
        });


        clipInfo = new ClipInfo();
        convertFile = new ConvertFileForConfig2(clipInfo, FileNameUtils.UPEND_DIR);
        convertFile.setCallback(new ConvertFileForConfig2.OnConvertCallback() {
            @Override
            public void onProgress(int progress) {
                // Caps the reported value at 99, for example 100 shows as 99, so the bar never
                // looks finished before onSuccess dismisses it.
                progress = progress >= 100 ? 99 : progress;
                getLoading().updateProgress(null, progress);
            }

            @Override
            public void onSuccess(String path) {

                getLoading().dismissProgress(null);

                File file = new File(path);
                // The converter's output path gets ".mp4" appended, for example ".../clip" becomes
                // ".../clip.mp4".
                File toPath = new File(path + ".mp4");
                if (!toPath.getParentFile().exists()) {
                    toPath.getParentFile().mkdirs();
                }
                // Everything below records and shows toPath, not the converter's original path.
                file.renameTo(toPath);

                RecordBean recordBean = new RecordBean();
                // The record is marked complete with 100, and its title is the file name without
                // extension, for example "clip.mp4" gives "clip".
                recordBean.isOver = 100;
                recordBean.path = toPath.getAbsolutePath();
                recordBean.updateTime = String.valueOf(System.currentTimeMillis());
                recordBean.title = FileUtils.getNameWithoutExt(toPath.getName());
                DbHelper.getInstance().insert(recordBean);
                // The event is posted after the insert, so a subscriber reacting to 1012 can
                // already read the new row.
                RxBus.getInstance().post(1012);

                UiHelper.from(VideoUpendActivity.this)
                        .put("path", toPath.getAbsolutePath())
                        .startActivity(VideoSaveShowActivirty.class);
            }

            @Override
            public void onFail() {
                getLoading().dismissProgress(null);
                ToastUtils.showShort("倒放失败");
            }
        });
    }

    @Override
    protected void initView() {
        RecyclerView rvAllVideo = findViewById(R.id.rvAllVideo);
        // Four media thumbnails per row.
        rvAllVideo.setLayoutManager(new GridLayoutManager(this, 4));
        // The activity serves as both context and item click listener, so taps reach itemClick.
        videoSelectAdapter = new MusicVideoSelectAdapter(this, this);
        rvAllVideo.setAdapter(videoSelectAdapter);
    }

    @Override
    public void itemClick(final MediaData item, int position, View view, RvBaseAdapter adapter) {
        showSaveRenameDialog(item);
    }

    protected void showSaveRenameDialog(final MediaData mediaData) {

        // Taps are ignored while a conversion is running, so one converter never handles two jobs
        // at once.
        if (convertFile.isConverting()) {
            return;
        }

        // Registered here, before the progress dialog is shown, so that dialog's callback can
        // reach callback() and stop the job.
        getLoading().setOnDialogCallback(this);

        final RenameDialog renameDialog = new RenameDialog(this);
        renameDialog.setTitle(ResourceUtils.getString2(R.string.save));
        // Gives the dialog the output folder and video extension to check the typed name against.
        renameDialog.setPathDir(FileNameUtils.UPEND_DIR, RenameDialog.EXT_VIDEO);
        renameDialog.mLeftBtnOnclickListener(ResourceUtils.getString(R.string.cancel), new RenameDialog.mLeftBtnOnclickListener() {
            @Override
            public void onCancel(RenameDialog dialog) {
                renameDialog.dismiss();
            }
        });
        renameDialog.mRightBtnOnclickListener(ResourceUtils.getString(R.string.save), new RenameDialog.mRightBtnOnclickListener() {
            @Override
            public void onConfirm(final String text, RenameDialog dialog) {
                renameDialog.dismiss();
                //开始处理数据
                NvsAVFileInfo nvsAVFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(mediaData.getPath());
                // If the SDK cannot read the file, nothing starts and no message is shown.
                if (nvsAVFileInfo != null) {
                    // Resets the bar to 0 so it does not show the previous job's progress.
                    getLoading().updateProgress(null, 0);
                    getLoading().showDialog(DialogHelper.create());
                    clipInfo.setFilePath(mediaData.getPath());
                    clipInfo.setFile_duration(nvsAVFileInfo.getDuration());
                    // The name typed in the dialog becomes the output file name.
                    convertFile.setCustomFileName(text);
                    convertFile.start();
                }
            }
        });
        renameDialog.show();
    }
}
