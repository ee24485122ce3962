/*
 * Shows the rows of a Cursor in a RecyclerView, with stable ids read from the "_id" column. Each
 * id, view-type or bind request moves the shared cursor to the requested position first, so
 * subclass code reads the matching row. changeCursor swaps the data source and notifies observers.
 * A closed or null cursor counts as zero items.
 */
package com.syrifen.liblibrary.adapter.recycler;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrifen.liblibrary.crash.LibCrashHelper;
import com.syrifen.liblibrary.utils.LibUtils;

public abstract class RvBaseCursorAdapter extends RecyclerView.Adapter<RvBaseCursorHolder> {

    private Cursor cursor;
    protected Context context;
    private LayoutInflater inflater;
    /**
     * Column index of "_id" in the current cursor, or -1 while no cursor is set.
     */
    private int idColumnIndex;

    public RvBaseCursorAdapter(Context context, Cursor cursor) {
        // Set in the constructor, before any observer registers, because RecyclerView refuses this
        // change once observers exist.
        setHasStableIds(true);
        changeCursor(cursor);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    private boolean isCursorValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }

    protected View inflateView(int layoutRes, ViewGroup parent) {
        return inflater.inflate(layoutRes, parent, false);
    }

    @Override
    public int getItemCount() {
        if (isCursorValid(cursor)) {
            return cursor.getCount();
        }
        return 0;
    }


    /**
     * Stable ids come from the "_id" column of the row at this position; an invalid cursor or a
     * position the cursor cannot reach throws.
     */
    @Override
    public long getItemId(int position) {
        if (!isCursorValid(cursor)) {
            throw new IllegalStateException("Cannot lookup item id when cursor is in invalid state.");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position + " when trying to get an item id");
        }
        return cursor.getLong(idColumnIndex);
    }

    /**
     * The cursor is moved first so getItemType sees the row at this position.
     */
    @Override
    public int getItemViewType(int position) {
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position + " when trying to get item view type.");
        }
        return getItemType(position, cursor);
    }

    /**
     * Errors go the same way as in RvBaseAdapter: rethrown when LibUtils.isEnabled() is true,
     * otherwise reported.
     */
    @Override
    public void onBindViewHolder(@NonNull RvBaseCursorHolder holder, int position) {
        try {
            if (!isCursorValid(cursor)) {
                throw new IllegalStateException("Cannot bind view holder when cursor is in invalid state.");
            }
            if (!cursor.moveToPosition(position)) {
                throw new IllegalStateException("Could not move cursor to position " + position + " when trying to bind view holder");
            }
            holder.bindCursor(cursor, this, position);
        } catch (Exception e) {
            if (LibUtils.isEnabled()) {
                throw e;
            }
            LibCrashHelper.reportException(e);
        }
    }

    @Override
    @NonNull
    public RvBaseCursorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Change the underlying cursor to a new cursor. The previous cursor is not closed.
     */
    public void changeCursor(Cursor cursor) {
        // Passing the current cursor again does nothing and sends no notification.
        if (cursor == this.cursor) {
            return;
        }

        // A cursor without an "_id" column makes getColumnIndexOrThrow throw before any
        // notification.
        if (cursor != null) {
            this.cursor = cursor;
            idColumnIndex = this.cursor.getColumnIndexOrThrow("_id");
            // notify the observers about the new cursor
            notifyDataSetChanged();
        } else {
            // The removal range is notified while the old cursor is still set, because
            // getItemCount reads it for the count.
            notifyItemRangeRemoved(0, getItemCount());
            this.cursor = null;
            idColumnIndex = -1;
        }
    }

    protected int getItemType(int position, Cursor cursor) {
        return 0;
    }

    protected abstract RvBaseCursorHolder createItemViewHolder(ViewGroup parent, int viewType);
}
