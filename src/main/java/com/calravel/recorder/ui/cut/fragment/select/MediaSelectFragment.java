/*
 * A fragment shows media items in a four-column grid, and a select adapter manages which items are
 * selected. The host may set the preselected list and the maximum count before or after the view
 * exists. Each setter stores its value and passes it to the adapter only once initView has created
 * the adapter. Taps inside the adapter and a returning activity result both report selection
 * changes through an optional callback. That callback is captured when the init callback given to
 * setFragmentIniCallback also implements the nested interface.
 */
package com.calravel.recorder.ui.cut.fragment.select;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.adapter.VideoPhotoVideoSelectAdapter;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;
import com.syrifen.liblibrary.ui.fmt.FragmentIniCallback;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.media.MediaData;

import java.util.List;

@BindLayout(R.layout.fragment_video_select)
public class MediaSelectFragment extends BaseFragment implements OnItemClickListener<MediaData> {

    /**
     * Unlimited by default; the value reaches the adapter through isFooterPosition both when the
     * view is built and on each later change.
     */
    private int maxSelectCount = Integer.MAX_VALUE;
    /**
     * Kept so that a list set before initView can be handed to the adapter when the adapter is
     * created; it may still be null at that point.
     */
    private List<MediaData> selectMedia;
    private VideoPhotoVideoSelectAdapter videoPhotoSelectAdapter;

    /**
     * Stays null unless the init callback implements MediaFraggmentCallback, so every place that
     * notifies checks for null first.
     */
    private MediaFraggmentCallback mediaFraggmentCallback;

    @Override
    protected void initView() {
        RecyclerView rvAllVideoPhoto = (RecyclerView) findViewById(R.id.rvAllVideoPhoto);
        rvAllVideoPhoto.setLayoutManager(new GridLayoutManager(mContext, 4));
        videoPhotoSelectAdapter = new VideoPhotoVideoSelectAdapter(mContext, this);
        videoPhotoSelectAdapter.setSelectCallback(new VideoPhotoVideoSelectAdapter.OnSelectCallback() {
            @Override
            public void onSelect(MediaData data) {
                LogUtils.debug("onSelect ==> " + data.getPath());
                if (mediaFraggmentCallback != null) {
                    mediaFraggmentCallback.onSelectionChanged();
                }
            }
        });
        // Applies the values that setters stored while the adapter did not yet exist.
        videoPhotoSelectAdapter.setSelectedList(selectMedia);
        videoPhotoSelectAdapter.isFooterPosition(maxSelectCount);
        rvAllVideoPhoto.setAdapter(videoPhotoSelectAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // For request code 10, the "position" extra indexes the adapter's data; a missing extra
        // (-1) or an index past the end is ignored, e.g. position 5 with 5 items returns early.
        if (requestCode == 10) {
            int position = data.getIntExtra("position", -1);
            if (position == -1) {
                return;
            }
            if (position >= videoPhotoSelectAdapter.getData().size()) {
                return;
            }
            MediaData mediaData = videoPhotoSelectAdapter.getData().get(position);
            // Select-only: toggling an item that is already selected would deselect it, so the
            // contains check keeps this additive; the listener is notified in both cases.
            if (!videoPhotoSelectAdapter.getSelectedList().contains(mediaData)) {
                videoPhotoSelectAdapter.toggleSelect(mediaData);
            }
            if (mediaFraggmentCallback != null) {
                mediaFraggmentCallback.onSelectionChanged();
            }
        }
    }

    /**
     * Does nothing before initView has created the adapter.
     */
    public void refreshAdapter() {
        if (videoPhotoSelectAdapter != null) {
            videoPhotoSelectAdapter.refresh();
        }
    }

    public void setAdapterList(List<MediaData> list) {
        if (videoPhotoSelectAdapter != null) {
            videoPhotoSelectAdapter.setItems(list);
        }
    }

    @Override
    public void setFragmentIniCallback(FragmentIniCallback callback) {
        // Keeps a typed reference and still passes every callback to the base class.
        if (callback instanceof MediaFraggmentCallback) {
            mediaFraggmentCallback = (MediaFraggmentCallback) callback;
        }
        super.setFragmentIniCallback(callback);
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
        if (videoPhotoSelectAdapter != null) {
            videoPhotoSelectAdapter.isFooterPosition(maxSelectCount);
        }
    }

    public void setSelectMedia(List<MediaData> selectMedia) {
        this.selectMedia = selectMedia;
        if (videoPhotoSelectAdapter != null) {
            videoPhotoSelectAdapter.setSelectedList(selectMedia);
        }
    }

    @Override
    public void itemClick(MediaData mediaData, int position, View childView, RvBaseAdapter baseAdapter) {

    }

    public interface MediaFraggmentCallback extends FragmentIniCallback {

        void onSelectionChanged();

    }
}
