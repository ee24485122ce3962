/*
 * Base holder for cursor rows: it caches child views by id and leaves view setup to initView and
 * row binding to bindCursor.
 */
package com.syrifen.liblibrary.adapter.recycler;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public abstract class RvBaseCursorHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;
    protected Context context;

    public RvBaseCursorHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        views = new SparseArray<>();
        // initView runs inside this constructor, before subclass field initializers, so it must
        // not rely on them.
        initView();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int resId) {
        View view = views.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            views.append(resId, view);
        }
        return (V) view;
    }

    public abstract void initView();

    public abstract void bindCursor(Cursor cursor, RvBaseCursorAdapter adapter, int position);

    public void onDragStateChanged(boolean activated) {
    }
}
