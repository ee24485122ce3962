/*
 * Shows the stored picture records in a vertical list and reloads them from the database when data
 * is first loaded and whenever the integer 1007 arrives on the RxBus. initView creates the adapter
 * that initClick and refreshPicture both use, so it has to run before either. If the adapter
 * reports that storage permission is denied, the fragment asks for the storage permissions again.
 */
package com.calravel.recorder.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.calravel.recorder.R;
import com.calravel.recorder.bean.PictureBean;
import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.ui.adapter.AdapterPermisionCallback;
import com.calravel.recorder.ui.adapter.PictureWorkAdapter;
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
@BindLayout(R.layout.fragment_picture)
public class WorkPictureFragment extends BaseFragment {
    private PictureWorkAdapter pictureWorkAdapter;

    @Override
    protected void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvPicture);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts with no items; refreshPicture fills it later through setItems.
        pictureWorkAdapter = new PictureWorkAdapter(mContext, null);
        recyclerView.setAdapter(pictureWorkAdapter);
    }

    @Override
    protected void initClick() {
        // Only the value 1007 triggers a reload; any other Integer on the bus is ignored, so the
        // video tab's 1002 has no effect here.
        new RxBusInit<Integer>(Integer.class, this, new RxBusCallback<Integer>() {
            @Override
            public void rxBusNext(Integer integer) {
                // 1007: picture data changed
                if (integer == 1007) {
                    refreshPicture();
                }
            }
        });

        pictureWorkAdapter.setPermissionCallback(new AdapterPermisionCallback() {
            @Override
            public void onPermissionDenied() {
                // The result callback is empty, so a grant or refusal causes no further action in
                // this fragment.
                getPermision().requestPermission(PermissionUtils.getStoragePermissions(), new PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        refreshPicture();
    }

    /**
     * 查询最新拍照数据
     */
    private void refreshPicture() {
        // The query returns through a callback, and the full list it returns replaces the
        // adapter's items rather than being added to them.
        DbHelper.pictureSql().selectAll(new Sql.SelectAllCallback<PictureBean>() {
            @Override
            public void onSelectAll(List<PictureBean> list) {
                pictureWorkAdapter.setItems(list);
            }
        });
    }
}
