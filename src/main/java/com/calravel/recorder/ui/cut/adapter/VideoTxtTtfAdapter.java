/*
 * Lists TxtTtf font choices and marks one of them as selected by id. A row click, or
 * selectPosition(id), stores the id and refreshes. Rebinding then sets the background of the row
 * whose id matches to selected. Items with an empty id show their icon in a separate image view.
 */
package com.calravel.recorder.ui.cut.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.bean.TxtTtf;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;

public class VideoTxtTtfAdapter extends RvBaseAdapter<TxtTtf> {
    /**
     * Starts null; TextUtils.equals treats two nulls as equal, so an item with a null id counts as
     * selected before any choice is made.
     */
    private String selectedId;
    private String selectedName;

    public VideoTxtTtfAdapter(Context context, OnItemClickListener<TxtTtf> itemClickListener) {
        super(context, itemClickListener);
    }

    public String getSelectedName(){
        return selectedName;
    }

    public String getSelectedId(){
        return selectedId;
    }


    @Override
    protected RvBaseHolder<TxtTtf> createItemViewHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<TxtTtf>(inflateView(R.layout.item_txt_ttf, parent)) {
            ImageView iconView;
            FrameLayout backLayout;
            ImageView noView;

            @Override
            public void initView() {
                noView = findView(R.id.ivNo);
                iconView = findView(R.id.ivIcon);
                backLayout = findView(R.id.flBack);
            }


            @Override
            public void bindData(TxtTtf data, RvBaseAdapter adapter, int position) {
                // An empty or null id shows the icon in noView and hides iconView; otherwise the
                // reverse.
                if (TextUtils.isEmpty(data.id)) {
                    noView.setVisibility(View.VISIBLE);
                    noView.setImageResource(data.icon);
                    iconView.setVisibility(View.GONE);
                } else {
                    noView.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(data.icon);
                }
                // Compares against the holder's current item; every row rebinds on refresh, so
                // only matching rows stay selected.
                if (TextUtils.equals(selectedId, item.id)) {
                    backLayout.setSelected(true);
                } else {
                    backLayout.setSelected(false);
                }
            }
        };
    }

    @Override
    protected void dispatchItemClick(TxtTtf data, RvBaseHolder<TxtTtf> holder, View v, RvBaseAdapter<TxtTtf> adapter) {
        // Id and name are stored before refresh and before the base dispatch, so the listener can
        // already read them through the getters.
        selectedId = data.id;
        selectedName = data.name;
        refresh();
        super.dispatchItemClick(data, holder, v, adapter);
    }

    /**
     * Returns the index of the first item with this id and records its name. If none matches, it
     * returns 0, which is also the first item's index; selectedName then keeps its previous value
     * and no row is highlighted.
     */
    public int selectPosition(String id) {
        this.selectedId = id;
        // Refresh runs before the search, and the highlight depends only on selectedId.
        refresh();
        for (int i = 0; i < getData().size(); i++) {
            TxtTtf data = getData().get(i);
            if(TextUtils.equals(data.id, id)){
                selectedName = data.name;
                return i;
            }
        }
        return 0;
    }


}
