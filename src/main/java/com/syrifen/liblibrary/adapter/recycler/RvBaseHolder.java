/*
 * Base holder for RvBaseAdapter rows. It caches child views by id, runs initView and then
 * afterInit in its constructor, and routes clicks bound through bindClick to onClick via a
 * LibDoubleClickListener. RvBaseAdapter sets adapter and item on every bind.
 */
package com.syrifen.liblibrary.adapter.recycler;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrifen.liblibrary.click.LibDoubleClickListener;
import com.syrifen.liblibrary.crash.LibCrashHelper;
import com.syrifen.liblibrary.utils.LibUtils;

public abstract class RvBaseHolder<D> extends RecyclerView.ViewHolder implements View.OnClickListener {
    private SparseArray<View> views;
    public Context context;
    protected RvBaseAdapter<D> adapter;
    /**
     * Set by RvBaseAdapter just before bindData, so it reflects the row last bound.
     */
    public D item;
    private LibDoubleClickListener clickListener;
    private Object tag;

    public RvBaseHolder(int resLayout, ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(resLayout, parent, false));
    }

    public RvBaseAdapter<D> getAdapter() {
        return adapter;
    }

    public D getItem() {
        return item;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Package-private; RvBaseAdapter calls it on each bind.
     */
    void setAdapter(RvBaseAdapter<D> adapter) {
        this.adapter = adapter;
    }

    /**
     * Each id is looked up once and then served from the cache. An id that is not found caches
     * null, so it is searched again on every call.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int resId) {
        View view = views.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            views.append(resId, view);
        }
        return (V) view;
    }

    protected void bindClickById(@IdRes int clickId) {
        bindClick(findView(clickId));
    }

    /**
     * initView and afterInit run here, before subclass field initializers, so they must not rely
     * on them. Failures are rethrown when LibUtils.isEnabled() is true and otherwise reported,
     * which leaves the holder partly set up.
     */
    public RvBaseHolder(View itemView) {
        super(itemView);
        try {
            context = itemView.getContext();
            views = new SparseArray<>();
            clickListener = new LibDoubleClickListener(this);
            initView();
            afterInit();
        } catch (Exception e) {
            if (LibUtils.isEnabled()) {
                throw e;
            }
            LibCrashHelper.reportException(e);
        }
    }

    /**
     * Receives clicks from views bound through bindClick or bindClickById; empty unless a subclass
     * overrides it.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * A null view is ignored, so a missing id passed to bindClickById is harmless.
     */
    protected void bindClick(View clickView) {
        if (clickView == null) {
            return;
        }
        clickView.setOnClickListener(clickListener);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 方便初始化
     */
    protected void afterInit() {
    }

    public abstract void initView();

    public boolean isSelectable() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //子类重写
    }

    public abstract void bindData(D data, RvBaseAdapter<D> adapter, int position);


    public void onItemClick(D data) {

    }

    public void onDragStateChanged(boolean activated) {

    }

    public void onItemLongClick(D data) {
    }

}
