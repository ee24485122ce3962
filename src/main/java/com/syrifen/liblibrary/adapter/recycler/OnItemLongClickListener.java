/*
 * Callback for an item long click, with the item's holder too.
 */
package com.syrifen.liblibrary.adapter.recycler;

import android.view.View;

public interface OnItemLongClickListener<D> {
    void itemLongClick(D item, int position, View view, RvBaseAdapter<D> adapter, RvBaseHolder<D> holder);
}
