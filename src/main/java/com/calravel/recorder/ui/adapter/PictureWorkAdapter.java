/*
 * Recycler adapter for saved pictures whose rows are PictureWorkHolder instances inflated from
 * item_picture_work. The holders reach back into it for the shared date formatter, the permission
 * callback and the removeItem and refreshItem calls made after delete and rename.
 */
package com.calravel.recorder.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.calravel.recorder.R;
import com.calravel.recorder.bean.PictureBean;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;

import java.text.SimpleDateFormat;

public class PictureWorkAdapter extends RvBaseAdapter<PictureBean> {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Holders read this directly when storage permission is missing; while it is null, such clicks
     * are dropped without any notice to the user.
     */
    AdapterPermisionCallback permissionCallback;

    public PictureWorkAdapter(Context context, OnItemClickListener<PictureBean> listener) {
        super(context, listener);
    }

    public void setPermissionCallback(AdapterPermisionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    protected RvBaseHolder<PictureBean> createItemViewHolder(ViewGroup parent, int viewType) {
        return new PictureWorkHolder(this, inflateView(R.layout.item_picture_work, parent));
    }
}
