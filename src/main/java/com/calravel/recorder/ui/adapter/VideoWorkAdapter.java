/*
 * Recycler adapter for recorded videos whose rows are VideoWorkHolder instances inflated from
 * item_video_work. Holders read its date formatter and permission callback directly. They call
 * back into it to remove or redraw rows after delete, rename and export.
 */
package com.calravel.recorder.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.calravel.recorder.R;
import com.calravel.recorder.bean.RecordBean;
import com.calravel.recorder.utils.AlbumNotifyUtil;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;

import java.text.SimpleDateFormat;

public class VideoWorkAdapter extends RvBaseAdapter<RecordBean> {
    /**
     * One formatter shared by every holder of this adapter rather than created on each bind.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Package-private so holders can call it when storage permission is missing; while it is null,
     * those clicks just stop.
     */
    AdapterPermisionCallback permissionCallback;
    private AlbumNotifyUtil.AlbumNotifyCallbak albumNotifyCallback;


    public VideoWorkAdapter(Context context, OnItemClickListener<RecordBean> listener) {
        super(context, listener);
    }

    public void setAlbumNotifyCallback(AlbumNotifyUtil.AlbumNotifyCallbak albumNotifyCallback) {
        this.albumNotifyCallback = albumNotifyCallback;
    }

    public void setPermissionCallback(AdapterPermisionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    protected RvBaseHolder<RecordBean> createItemViewHolder(ViewGroup parent, int viewType) {
        return new VideoWorkHolder(this, inflateView(R.layout.item_video_work, parent));
    }
}
