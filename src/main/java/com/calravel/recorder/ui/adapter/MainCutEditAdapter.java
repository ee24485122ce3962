/*
 * Adapter that shows MainEditBean entries, binding each entry's image resource and title into an
 * item_main_cut row. The item listener is handed to the base adapter, which handles clicks.
 */
package com.calravel.recorder.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.bean.MainEditBean;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;

public class MainCutEditAdapter extends RvBaseAdapter<MainEditBean> {

    public MainCutEditAdapter(Context context, OnItemClickListener<MainEditBean> itemListener) {
        super(context, itemListener);
    }

    @Override
    protected RvBaseHolder<MainEditBean> createItemViewHolder(ViewGroup parent, int viewType) {
        // An anonymous holder is enough here: it caches two views in initView, copies two fields
        // in bindData and has no click handling of its own.
        return new RvBaseHolder<MainEditBean>(inflateView(R.layout.item_main_cut, parent)) {
            ImageView imageView;
            TextView titleView;

            @Override
            public void initView() {
                imageView = (ImageView) findView(R.id.ivTop);
                titleView = (TextView) findView(R.id.tvMsg);
            }

            @Override
            public void bindData(MainEditBean bean, RvBaseAdapter adapter, int position) {
                // imgRes is used as a drawable resource id, so it must be a valid one for
                // setImageResource.
                imageView.setImageResource(bean.imgRes);
                titleView.setText(bean.title);
            }
        };
    }
}
