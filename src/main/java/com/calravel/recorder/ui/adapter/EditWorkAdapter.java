/*
 * RecyclerView adapter that lists RecordBean works, with each row bound by a WorkViewHolder. The
 * holder reads this adapter's date format and its two optional callbacks directly.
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

public class EditWorkAdapter extends RvBaseAdapter<RecordBean> {
    /**
     * Shared by every row holder to turn stored update times into minute-precision text.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Passed to album export from rows; it stays null unless the setter is called.
     */
    AlbumNotifyUtil.AlbumNotifyCallbak albumNotifyCallback;
    /**
     * Notified by a row when storage permission is missing; if it is null, the click is simply
     * dropped.
     */
    AdapterPermisionCallback permisionCallback;

    public EditWorkAdapter(Context context, OnItemClickListener<RecordBean> itemListener) {
        super(context, itemListener);
    }

    public void setAlbumNotifyCallback(AlbumNotifyUtil.AlbumNotifyCallbak albumNotifyCallback) {
        this.albumNotifyCallback = albumNotifyCallback;
    }

    public void setPermisionCallback(AdapterPermisionCallback callback) {
        this.permisionCallback = callback;
    }

    @Override
    protected RvBaseHolder<RecordBean> createItemViewHolder(ViewGroup parent, int viewType) {
        // Passing this adapter lets each holder reach the shared fields and call removeItem and
        // refreshItem.
        return new WorkViewHolder(this, inflateView(R.layout.item_video_work, parent));
    }
}
