/*
 * Lays out a generic list as header views, then data items, then footer views, in a single
 * RecyclerView adapter position space. Header and footer views are each placed into a FrameLayout
 * holder at bind time. Data rows get holders from the subclass, bound to the item at the position
 * minus the header count. Item clicks go through a LibDoubleClickListener to onClick, which calls
 * the holder and then the item click listener. The add, remove and refresh helpers turn a data
 * index into an adapter position by adding the header count before notifying. Bind and click
 * failures are rethrown when LibUtils.isEnabled() is true, and otherwise reported to
 * LibCrashHelper.
 */
package com.syrifen.liblibrary.adapter.recycler;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrifen.liblibrary.click.LibDoubleClickListener;
import com.syrifen.liblibrary.crash.LibCrashHelper;
import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class RvBaseAdapter<D> extends RecyclerView.Adapter<RvBaseHolder<D>> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Reserved view types; if getItemType returns either value, onCreateViewHolder builds a
     * header/footer holder for that row instead of a subclass holder.
     */
    private static final int HEADER_VIEW_TYPE = 7898;
    private static final int FOOTER_VIEW_TYPE = 7899;

    /**
     * The list passed to the constructor is kept by reference, so every mutation here also changes
     * the caller's list.
     */
    private final List<D> data;
    private final OnItemClickListener<D> itemClickListener;
    private OnItemLongClickListener<D> longClickListener;
    /**
     * Wraps this adapter as the click target for every data row; onBindViewHolder attaches it to
     * each item view.
     */
    private final LibDoubleClickListener clickListener;
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Header and footer views are kept in insertion order, and their index here is their offset
     * inside their own block.
     */
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();

    public RvBaseAdapter(Context context, OnItemClickListener<D> itemClickListener) {
        this(context, null, itemClickListener);
    }

    public RvBaseAdapter(Context context, List<D> data, OnItemClickListener<D> itemClickListener) {
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data = data;
        }
        clickListener = new LibDoubleClickListener(this);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
    }

    /**
     * With 2 headers, positions 0 and 1 are header positions.
     */
    private boolean isHeaderPosition(int position) {
        return position < headerViews.size();
    }

    /**
     * Everything from headers plus data count upward is a footer. With 2 headers and 5 items,
     * footers start at 7.
     */
    private boolean isFooterPosition(int position) {
        return position >= headerViews.size() + getDataCount();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * Always a full refresh, so header and footer positions follow any change in the data count.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + getDataCount() + footerViews.size();
    }

    /**
     * Data rows get the subclass type for their adapter position, header offset included.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return HEADER_VIEW_TYPE;
        } else if (isFooterPosition(position)) {
            return FOOTER_VIEW_TYPE;
        }
        return getItemType(position);
    }

    /**
     * Makes header, footer and full-span rows take every column in a grid. isFullSpan receives the
     * data index, not the adapter position. The lookup is installed only if a GridLayoutManager is
     * already set when the adapter attaches.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) manager;
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (isHeaderPosition(position) || isFooterPosition(position) ||
                            isFullSpan(position - getHeaderCount())) ?
                            layoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * The view's tag is the holder set during bind. The holder's own onItemClick runs before the
     * external listener.
     */
    @Override
    public void onClick(View v) {
        try {
            RvBaseHolder<D> tag = (RvBaseHolder<D>) v.getTag();
            tag.onItemClick(tag.item);
            dispatchItemClick(tag.item, tag, v, this);
        } catch (Exception e) {
            if (LibUtils.isEnabled()) {
                throw e;
            }
            LibCrashHelper.reportException(e);
        }


    }

    /**
     * Unlike onClick, failures here are always reported and never rethrown.
     */
    @Override
    public boolean onLongClick(View v) {
        try {
            RvBaseHolder<D> tag = (RvBaseHolder<D>) v.getTag();
            tag.onItemLongClick(tag.item);
            dispatchLongClick(tag.item, tag, v, this);
        } catch (Exception e) {
            LibCrashHelper.reportException(e);
        }
        // The long click is reported as consumed only when a long-click listener is set.
        return longClickListener != null;
    }

    /**
     * Header and footer rows move their stored view into the holder's container. Data rows refresh
     * tag, click listeners, adapter and item on each bind, because recycled holders carry the
     * values of their previous row.
     */
    @Override
    public void onBindViewHolder(@NonNull RvBaseHolder<D> holder, int position) {
        try {
            LogUtils.debug("onBindViewHolder ==> " + position + "     " + holder.hashCode());
            if (isHeaderPosition(position)) {
                final View view = headerViews.get(position);
                bindHeaderFooter((HeaderFooterViewHolder<D>) holder, view);
            } else if (isFooterPosition(position)) {
                // Subtracts the header block and the data block to get the footer's own index.
                // With 2 headers, 5 items and position 8, this gives footer 1.
                final View view = footerViews.get(position - getDataCount() - headerViews.size());
                bindHeaderFooter((HeaderFooterViewHolder<D>) holder, view);
            } else {
                holder.itemView.setTag(holder);
                holder.itemView.setOnClickListener(clickListener);
                holder.itemView.setOnLongClickListener(this);
                holder.setAdapter(this);
                // The data index is the adapter position minus the header count, wrapped by the
                // list size. With 2 headers and 5 items, position 4 binds item 2.
                holder.item = data.get((position - getHeaderCount()) % data.size());
                holder.bindData(holder.item, this, position);
            }
        } catch (Exception e) {
            if (LibUtils.isEnabled()) {
                throw e;
            }
            LibCrashHelper.reportException(e);
        }
    }

    /**
     * The cast holds only when the constructor got an ArrayList or null; it returns the live list,
     * not a copy.
     */
    public ArrayList<D> getData() {
        return (ArrayList<D>) data;
    }

    /**
     * Leaves exactly one item and redraws everything.
     */
    public void replaceItem(D item) {
        data.clear();
        data.add(item);
        refresh();
    }

    /**
     * Holder for header and footer rows. Its item view is a bare FrameLayout created in
     * onCreateViewHolder, and nothing is bound to it as data.
     */
    private static class HeaderFooterViewHolder<D> extends RvBaseHolder<D> {
        FrameLayout container;

        HeaderFooterViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
        }

        @Override
        public void initView() {
        }

        @Override
        public void bindData(D data, RvBaseAdapter<D> adapter, int position) {
        }
    }

    protected int getDataCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Header and footer rows get a full-width, wrap-height FrameLayout; every other type comes
     * from the subclass.
     */
    @Override
    @NonNull
    public RvBaseHolder<D> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW_TYPE || viewType == FOOTER_VIEW_TYPE) {
            FrameLayout itemView = new FrameLayout(parent.getContext());
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderFooterViewHolder<>(itemView);
        }
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The position is the holder's adapter position, header offset included, or -1 without a
     * holder.
     */
    protected void dispatchLongClick(D item, RvBaseHolder<D> holder, View view, RvBaseAdapter<D> adapter) {
        if (longClickListener != null) {
            longClickListener.itemLongClick(item, holder == null ? -1 : holder.getAdapterPosition(), view, adapter, holder);
        }
    }

    /**
     * Items are matched with equals; if the item is absent, nothing happens.
     */
    public void removeItem(D item) {
        int position = data.indexOf(item);
        if (position >= 0) {
            removeAt(position);
        }
    }

    /**
     * Redraws only the first equal item, shifted past the headers.
     */
    public void refreshItem(D item) {
        int position = data.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position + getHeaderCount());
        }
    }

    /**
     * A full refresh is used because the removed items need not sit at adjacent positions.
     */
    public void removeItems(List<D> items) {
        data.removeAll(items);
        refresh();
    }

    /**
     * A null list is ignored rather than clearing the data.
     */
    public void setItems(List<D> items) {
        if (items == null) {
            return;
        }
        data.clear();
        data.addAll(items);
        refresh();
    }

    /**
     * Takes a data index and notifies the matching adapter position, header count added.
     */
    public void removeAt(int position) {
        data.remove(position);
        notifyItemRemoved(position + getHeaderCount());
    }

    /**
     * The position is read before the view leaves the list, since removal would shift it.
     */
    public void removeHeader(View headerView) {
        if (headerViews.contains(headerView)) {
            notifyItemRemoved(headerViews.indexOf(headerView));
            headerViews.remove(headerView);
        }
    }

    /**
     * A View can have only one parent, so it is detached from any earlier container before being
     * added to this holder.
     */
    private void bindHeaderFooter(HeaderFooterViewHolder<D> holder, View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        holder.container.removeAllViews();
        holder.container.addView(view);
    }

    protected View inflateView(int layoutRes, ViewGroup parent) {
        return inflater.inflate(layoutRes, parent, false);
    }

    /**
     * Subclasses return per-row view types; the position passed in is the adapter position.
     */
    protected int getItemType(int position) {
        return 0;
    }

    protected abstract RvBaseHolder<D> createItemViewHolder(ViewGroup parent, int viewType);

    /**
     * If the holder has no adapter position, for example while an update is pending, the item's
     * index in the data list is used instead. The result is -1 when the holder is null or the item
     * is not found.
     */
    protected void dispatchItemClick(D item, RvBaseHolder<D> holder, View view, RvBaseAdapter<D> adapter) {
        if (itemClickListener != null) {
            int position = -1;
            if (holder != null) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {

                    position = getData().indexOf(item);
                } else {
                    position = adapterPosition;
                }
            }
            itemClickListener.itemClick(item, position, view, adapter);

        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<D> longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * New items go after the current data, so the inserted range starts at the old size plus the
     * header count.
     */
    public void addItems(List<D> items) {
        if (items == null) {
            return;
        }
        int positionStart = data.size();
        this.data.addAll(items);
        notifyItemRangeInserted(positionStart + getHeaderCount(), items.size());
    }

    public void addItemAt(D item, int position) {
        data.add(position, item);
        notifyItemRangeInserted(position + getHeaderCount(), 1);
    }

    /**
     * With 1 header and 4 items after adding, the new row is position 3 + 1 = 4.
     */
    public void addItem(D item) {
        data.add(item);
        notifyItemRangeInserted(data.size() - 1 + getHeaderCount(), 1);
    }

    /**
     * Takes a data index; returning true makes that row span the full grid width.
     */
    protected boolean isFullSpan(int position) {
        return false;
    }

    /**
     * Sends no change notification.
     */
    public void clear() {
        data.clear();
    }

    /**
     * Views already present are ignored. A new header goes at the end of the header block, and a
     * new footer at the very last position.
     */
    public void addHeaderFooter(View header, View footer) {
        if (header != null) {
            if (!headerViews.contains(header)) {
                headerViews.add(header);
                notifyItemInserted(headerViews.size() - 1);
            }
        }
        if (footer != null) {
            if (!footerViews.contains(footer)) {
                footerViews.add(footer);
                notifyItemInserted(headerViews.size() + getDataCount() + footerViews.size() - 1);
            }
        }
    }

    /**
     * In a staggered grid, header and footer rows are marked full span once their layout params
     * exist, which is when they attach.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RvBaseHolder<D> holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if ((lp != null) && (lp instanceof StaggeredGridLayoutManager.LayoutParams)) {
            if (isHeaderPosition(holder.getLayoutPosition()) || isFooterPosition(holder.getLayoutPosition())) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The footer's position is headers plus data plus its index in the footer list, computed
     * before it is removed.
     */
    public void removeFooter(View adapterFooter) {
        if (footerViews.contains(adapterFooter)) {
            int position = headerViews.size() + getDataCount() + footerViews.indexOf(adapterFooter);
            notifyItemRemoved(position);
            footerViews.remove(adapterFooter);
        }
    }
}
