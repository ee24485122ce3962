/*
 * Shows stored video records in a vertical list, loading them from the database when data is first
 * loaded and again whenever the integer 1002 arrives on the RxBus. initView creates the adapter,
 * and initClick attaches three listeners to it: the bus reload, a storage permission request, and
 * export progress. The export progress callbacks drive a shared loading dialog, showing it on
 * start, updating it on progress and dismissing it at the end. The adapter must exist before
 * initClick and refreshVideo run.
 */
package com.calravel.recorder.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.calravel.recorder.R;
import com.calravel.recorder.bean.RecordBean;
import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.helper.DialogSaveProcessHelper;
import com.calravel.recorder.ui.adapter.AdapterPermisionCallback;
import com.calravel.recorder.ui.adapter.VideoWorkAdapter;
import com.calravel.recorder.utils.AlbumNotifyUtil;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.db.sql.Sql;
import com.syrifen.liblibrary.http.rx.RxBusCallback;
import com.syrifen.liblibrary.http.rx.RxBusInit;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;
import com.syrifen.liblibrary.ui.permission.PermissionCallback;
import com.syrifen.liblibrary.ui.permission.PermissionUtils;

import java.util.List;

/**
 * 文件列表
 */
@BindLayout(R.layout.fragment_video)
public class WorkVideoFragment extends BaseFragment {
    private VideoWorkAdapter workAdapter;

    @Override
    protected void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvVideo);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts with no items; refreshVideo fills it.
        workAdapter = new VideoWorkAdapter(mContext, null);
        recyclerView.setAdapter(workAdapter);
    }

    @Override
    protected void initClick() {
        new RxBusInit<Integer>(Integer.class, this, new RxBusCallback<Integer>() {
            @Override
            public void rxBusNext(Integer integer) {
                // 1002: video data changed
                if (integer == 1002) {
                    refreshVideo();
                }
            }
        });

        workAdapter.setPermissionCallback(new AdapterPermisionCallback() {
            @Override
            public void onPermissionDenied() {
                getPermision().requestPermission(PermissionUtils.getStoragePermissions(), new PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                    }
                });
            }
        });
        // Export progress is forwarded to the single loading dialog from getLoading, so onStart
        // has to open it before onProgress can update it.
        workAdapter.setAlbumNotifyCallback(new AlbumNotifyUtil.AlbumNotifyCallbak() {
            @Override
            public void onProgress(int progress) {
                getLoading().showProgress(null, progress);
            }

            @Override
            public void onEnd() {
                getLoading().dismiss(null);
            }

            @Override
            public void onStart() {
                // The dialog title "导出中..." goes through the helper's arguments, and the extra
                // string under the key "nead_cancle_txt" sets the text for the dialog's secondary
                // button.
                Bundle arguments = DialogSaveProcessHelper.buildArguments("导出中...");
                arguments.putString("nead_cancle_txt", "后台导出");
                getLoading().show(arguments);
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    protected void initData() {
        refreshVideo();
    }

    /**
     * 查询视频数据
     */
    private void refreshVideo() {
        // The query returns asynchronously, and each result replaces the whole list in the
        // adapter.
        DbHelper.recordSql().selectAll(new Sql.SelectAllCallback<RecordBean>() {
            @Override
            public void onSelectAll(List<RecordBean> list) {
                workAdapter.setItems(list);
            }
        });
    }

}
