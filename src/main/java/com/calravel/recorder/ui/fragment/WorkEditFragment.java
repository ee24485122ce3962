/*
 * Shows every recording from DbHelper in an EditWorkAdapter list and loads it again whenever bus
 * code 1012 arrives. initView creates the adapter, and initClick needs it to exist because it
 * attaches the bus subscriber and the adapter's callbacks. The adapter reports denied storage
 * permission, which starts a new permission request. It also reports export progress, which is
 * shown in the dialog from getLoading.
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
import com.calravel.recorder.ui.adapter.EditWorkAdapter;
import com.calravel.recorder.utils.AlbumNotifyUtil;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.db.sql.Sql;
import com.syrifen.liblibrary.http.rx.RxBusCallback;
import com.syrifen.liblibrary.http.rx.RxBusInit;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;
import com.syrifen.liblibrary.ui.permission.PermissionCallback;
import com.syrifen.liblibrary.ui.permission.PermissionUtils;

import java.util.List;

@BindLayout(R.layout.fragment_edit)
public class WorkEditFragment extends BaseFragment {
    private EditWorkAdapter editWorkAdapter;

    @Override
    protected void initClick() {
        new RxBusInit<Integer>(Integer.class, this, new RxBusCallback<Integer>() {
            @Override
            public void rxBusNext(Integer aClass) {
                switch (aClass) {
                    case 1012:
                        initVideo();
                        break;
                }
            }
        });

        editWorkAdapter.setPermisionCallback(new AdapterPermisionCallback() {
            @Override
            public void onPermissionDenied() {
                // Asks again for storage permissions; the result is ignored, so nothing is retried
                // automatically after a grant.
                getPermision().subscribe(PermissionUtils.getStoragePermissions(), new PermissionCallback() {
                    @Override
                    public void onResult(boolean b) {
                    }
                });
            }
        });
        // Export progress drives the activity's save-progress dialog, as on the recordings page.
        editWorkAdapter.setAlbumNotifyCallback(new AlbumNotifyUtil.AlbumNotifyCallbak() {
            @Override
            public void onStart() {
                // Builds the dialog arguments from the shared helper and adds a second label under
                // the key nead_cancle_txt.
                Bundle arguments = DialogSaveProcessHelper.buildArguments("导出中...");
                arguments.putString("nead_cancle_txt", "后台导出");
                getLoading().show(arguments);
            }

            @Override
            public void onProgress(int progress) {
                getLoading().showProgress(null, progress);
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onEnd() {
                // Only onEnd closes the dialog; onSuccess does nothing.
                getLoading().dismiss(null);
            }
        });
    }

    @Override
    protected void initData() {
        initVideo();
    }

    @Override
    protected void initView() {
        RecyclerView rvEdit = (RecyclerView) findViewById(R.id.rvEdit);
        rvEdit.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts with no items; initData fills it through initVideo.
        editWorkAdapter = new EditWorkAdapter(mContext, null);
        rvEdit.setAdapter(editWorkAdapter);
    }

    private void initVideo() {
        // Each call passes the whole record list from the database to setItems, both on first load
        // and on every 1012 reload.
        DbHelper.getInstance().selectAllRecords(new Sql.SelectAllCallback<RecordBean>() {
            @Override
            public void onSelectAll(List<RecordBean> iVideoBeen) {
                editWorkAdapter.setItems(iVideoBeen);
            }
        });
    }

}
