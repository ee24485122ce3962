/*
 * Callback for an item click in an RvBaseAdapter list.
 */
package com.syrifen.liblibrary.adapter.recycler;

import android.view.View;

public interface OnItemClickListener<D> {
    void itemClick(D item, int position, View view, RvBaseAdapter<D> adapter);
}
