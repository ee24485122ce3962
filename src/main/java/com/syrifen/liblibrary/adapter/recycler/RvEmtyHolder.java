/*
 * An RvBaseHolder that sets up and binds nothing, leaving the given item view as it is.
 */
package com.syrifen.liblibrary.adapter.recycler;

import android.view.View;

public class RvEmtyHolder<D> extends RvBaseHolder<D> {
    public RvEmtyHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {

    }

    @Override
    public void bindData(D data, RvBaseAdapter<D> adapter, int position) {

    }
}
