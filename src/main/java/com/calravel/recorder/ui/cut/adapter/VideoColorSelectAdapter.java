/*
 * Shows each TxtColorModel as a swatch whose background is filled with the model's color string.
 * Clicks go to the constructor's listener unchanged, and no selection is drawn on the rows.
 */
package com.calravel.recorder.ui.cut.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.bean.TxtColorModel;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;

public class VideoColorSelectAdapter extends RvBaseAdapter<TxtColorModel> {


    private int selectedIndex = -1;

    public VideoColorSelectAdapter(Context context, OnItemClickListener<TxtColorModel> itemClickListener) {
        super(context, itemClickListener);
    }




    /**
     * Only records the position in selectedIndex; no row is redrawn by this call.
     */
    public void isFooterPosition(int position){
        this.selectedIndex = position;
    }

    @Override
    protected RvBaseHolder<TxtColorModel> createItemViewHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<TxtColorModel>(inflateView(R.layout.item_txt_color, parent)) {
            View backView;

            @Override
            public void initView() {
                backView = findView(R.id.vBack);
            }


            @Override
            public void onDragStateChanged(boolean onDrag) {
            }

            @Override
            public void bindData(TxtColorModel data, RvBaseAdapter adapter, int position) {
                // Color.parseColor accepts forms like #RRGGBB or #AARRGGBB; any other string
                // throws IllegalArgumentException while the row binds.
                backView.setBackgroundColor(Color.parseColor(data.txtColor));
            }
        };
    }

    @Override
    protected void dispatchItemClick(TxtColorModel data, RvBaseHolder<TxtColorModel> holder, View v, RvBaseAdapter<TxtColorModel> adapter) {
        // Forwards straight to the base dispatch, so a click only reaches the listener.
        super.dispatchItemClick(data, holder, v, adapter);
    }
}
