/*
 * Lists BucketBean entries, showing each bucket's path text, how many media it holds and a cover
 * image taken from its first media entry. Clicks go to the listener given in the constructor.
 */
package com.calravel.recorder.ui.cut.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.media.BucketBean;
import com.syrifen.liblibrary.utils.media.MediaData;

public class VideoPhotoFAdapter extends RvBaseAdapter<BucketBean> {

    public VideoPhotoFAdapter(Context context, OnItemClickListener<BucketBean> itemClickListener) {
        super(context, itemClickListener);
    }


    @Override
    protected RvBaseHolder<BucketBean> createItemViewHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<BucketBean>(inflateView(R.layout.item_video_photo_f, parent)) {
            TextView nameView, countView;
            ImageView coverView;

            @Override
            public void initView() {
                nameView = findView(R.id.tvName);
                countView = findView(R.id.tvCount);
                coverView = findView(R.id.ivImg);
            }

            @Override
            public void bindData(BucketBean data, RvBaseAdapter adapter, int positin) {
                // The bucket's path text is what appears as its name.
                nameView.setText(data.getPath());
                // The count is the current size of the bucket's media list, so getMediaList must
                // not return null.
                countView.setText(String.valueOf(data.getMediaList().size()));
                // An empty bucket clears the cover so a recycled row does not keep the previous
                // bucket's image.
                if (data.getMediaList().size() > 0) {
                    // The first media entry's path supplies the cover.
                    ImageLoader.with(coverView).load(((MediaData) data.getMediaList().get(0)).getPath());
                } else {
                    coverView.setImageDrawable(null);
                }
            }
        };
    }
}
