/*
 * Lists local media in a four-column grid once storage permission is granted, then routes the
 * tapped item according to the "type" extra. Type 1601 makes the item the only NvSdk selection and
 * opens MusicRecognitionActivity. Type 1602 opens it for a result with request code 100, and
 * onActivityResult forwards that result's extras to this activity's own caller. Type 1603 opens
 * VideoCompressActivity, and any other value makes a tap do nothing.
 */
package com.calravel.recorder.ui.cut.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper;
import com.calravel.recorder.helper.RxPermissionHelper;
import com.calravel.recorder.ui.cut.adapter.MusicVideoSelectAdapter;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindPermission;
import com.syrifen.liblibrary.anotate.BindPermissionManifest;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.ui.permission.PermissionCallback;
import com.syrifen.liblibrary.ui.permission.PermissionUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.media.LocalMediaCallback;
import com.syrifen.liblibrary.utils.media.MediaData;
import com.syrifen.liblibrary.utils.media.MediaUtils;
import com.nv.sdk.NvSdk;

import java.util.ArrayList;
import java.util.List;

@BindActivityInit(ActivityInitHelper.class)
@BindLayout(R.layout.activity_music_video_select)
@BindPermission(RxPermissionHelper.class)
@BindPermissionManifest({Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE})
public class MusicVideoSelectActivity extends BaseActivity implements OnItemClickListener<MediaData> {

    private MusicVideoSelectAdapter videoSelectAdapter;
    // Stays 1601 when the intent has no extras or no "type" key.
    private int type = 1601;


    private void initMedia() {
        getLoading().show(null);
        // The loading dialog shown above is dismissed only in this callback, and the loaded list
        // replaces the adapter's items.
        MediaUtils.loadLocalMedia(this, 2, new LocalMediaCallback() {
            @Override
            public void onLoaded(List<MediaData> list) {
                getLoading().dismiss(null);
                videoSelectAdapter.setItems(list);
            }
        });
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.batch_rl_action);

    }

    @Override
    protected void initData() {
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getInt("type", 1601);
        }
        // Media is loaded only when permission is granted; on refusal the grid stays empty.
        getPermision().request(PermissionUtils.getStoragePermissions(), new PermissionCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    initMedia();
                }
            }
        });
    }

    @Override
    protected void initView() {
        View batch_rl_action = findViewById(R.id.batch_rl_action);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) batch_rl_action.getLayoutParams();
        layoutParams.topMargin = ResourceUtils.getStatusBarHeight();
        batch_rl_action.setLayoutParams(layoutParams);

        RecyclerView recyclerView = findViewById(R.id.rvAllVideo);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // The activity is passed as the item click listener, so taps arrive in itemClick.
        videoSelectAdapter = new MusicVideoSelectAdapter(this, this);
        recyclerView.setAdapter(videoSelectAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 100 (the type 1602 launch) is forwarded, carrying
        // the "path" extra; on a cancel this screen stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            UiHelper.with(this)
                    .putExtras(data.getExtras())
                    .setResult()
                    .finish();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the action bar container closes the screen.
            case R.id.batch_rl_action:
                finish();
                break;
        }
    }

    @Override
    public void itemClick(MediaData item, int pos, View view, RvBaseAdapter adapter) {
        if (type == 1601) {
            // The previous selection is cleared and only the tapped item is set, so the editor
            // sees exactly one clip.
            NvSdk.clearSelection();
            List<MediaData> datas = new ArrayList<>();
            datas.add(item);
            NvSdk.setSelectedMedia(datas);
            UiHelper.with(this)
                    .putExtra("recognition", item)
                    .start(MusicRecognitionActivity.class);
        } else if (type == 1602) {
            // Passing type 1602 makes the recognition screen return the saved path as a result
            // instead of opening the editor.
            UiHelper.with(this)
                    .requestCode(100)
                    .putExtra("type", Integer.valueOf(1602))
                    .putExtra("recognition", item)
                    .start(MusicRecognitionActivity.class);
        } else if (type == 1603) {
            // The selection is cleared here but not refilled; the item is passed only through the
            // intent.
            NvSdk.clearSelection();
            UiHelper.with(this)
                    .putExtra("recognition", item)
                    .start(VideoCompressActivity.class);
        }

    }
}
