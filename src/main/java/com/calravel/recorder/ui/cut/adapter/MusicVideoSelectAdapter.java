/*
 * Shows MediaData items as thumbnails in a grid, adding a duration label only to items of type 2,
 * and passes clicks to the listener given in the constructor. On first attach it derives an item
 * width from the screen width and the grid's span count.
 */
package com.calravel.recorder.ui.cut.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.utils.TimeUtils;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.media.MediaData;

public class MusicVideoSelectAdapter extends RvBaseAdapter<MediaData> {

    private int itemWidth;

    public MusicVideoSelectAdapter(Context context, OnItemClickListener<MediaData> itemClickListener) {
        super(context, itemClickListener);
    }


    @Override
    protected RvBaseHolder<MediaData> createItemViewHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<MediaData>(inflateView(R.layout.item_music_video_select, parent)) {
            ImageView imageView;
            TextView timeView;

            @Override
            public void initView() {
                imageView = findView(R.id.ivImage);
                timeView = findView(R.id.ivTime);
            }

            @Override
            public void bindData(MediaData data, RvBaseAdapter adapter, int position) {
                ImageLoader.with(imageView)
                        .frameTime(0L).load(data.getPath());
                // Visibility is set on both branches because recycled holders keep whatever state
                // the previous item left.
                if (data.getType() == 2) {//视频
                    // Duration is divided by 1000 before formatting, e.g. 65000 is passed as 65.
                    timeView.setText(TimeUtils.formatDuration(data.getDuration() / 1000));
                    timeView.setVisibility(View.VISIBLE);
                } else {
                    timeView.setVisibility(View.GONE);
                }
            }
        };
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Computed only while still 0, so the first attach fixes it; the layout manager must be a
        // GridLayoutManager or the cast throws.
        if (itemWidth == 0) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            int itemSpace = recyclerView.getResources().getDimensionPixelSize(R.dimen.base4dp);
            // Screen width minus the gaps between columns, split evenly per span, then halved;
            // e.g. 1080px width, 12px gap, 4 spans: (1080 - 36) / 4 = 261, halved to 130.
            itemWidth = (recyclerView.getResources().getDisplayMetrics().widthPixels - itemSpace * (spanCount - 1)) / spanCount;
            itemWidth = (int) (itemWidth * .5f);
        }
    }
}
