/*
 * Adds long-press drag reordering to a RecyclerView through ItemTouchHelper, with swiping turned
 * off, and reports when a dragged item is released near the bottom edge of the list. During a
 * drag, onMove reorders the RvBaseAdapter's data list in place and notifies the move. onChildDraw
 * compares each frame's vertical offset against the list's bottom edge and tells the DragListener
 * whether the item hovers there. Two flags are shared across callbacks: hasMoved is cleared in
 * getMovementFlags, set in onMove and read in clearView, and dragging is set in
 * getAnimationDuration and read in onChildDraw. clearView ends every gesture by resetting the drag
 * state and firing the optional callbacks.
 */
package com.syrifen.liblibrary.adapter.effect;

import android.app.Activity;
import android.graphics.Canvas;
import android.support.annotation.DimenRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;

import com.syrifen.liblibrary.R;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.helper.VibratorHelper;
import com.syrifen.liblibrary.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;

public class RvItemHelperCallback extends ItemTouchHelper.Callback {
    private DragListener dragListener;
    /**
     * Set once ItemTouchHelper asks for any animation duration; onChildDraw treats it as the item
     * having been let go.
     */
    private boolean dragging;
    /**
     * A dimension resource id, not a pixel value; it is resolved through
     * ResourceUtils.getDimension2 on every onChildDraw call.
     */
    @DimenRes
    private int threshold = R.dimen.base1dp;
    /**
     * True when at least one onMove ran since the last getMovementFlags call; clearView reads it
     * to decide whether moveCallback fires.
     */
    private boolean hasMoved;
    private OnItemMoveCallback moveCallback;
    private OnItemTouchRemoveCallback touchRemoveCallback;

    /**
     * Turns hover and drag state off on the listener, when one is set, and always clears the local
     * flag so a later draw frame cannot report a drop a second time.
     */
    private void resetDragState() {
        if (dragListener != null) {
            dragListener.onDragHover(false);
            dragListener.onDragStateChanged(false);
        }
        dragging = false;
    }

    public void setThreshold(@DimenRes int threshold) {
        this.threshold = threshold;
    }

    /**
     * Moves the dragged item by swapping neighbours one step at a time. For example, from 1 to 3
     * swaps (1,2) and then (2,3), so the item lands at 3 and the items between shift back by one.
     * Adapter positions are used directly as list indices. It returns true for any adapter, but
     * only an RvBaseAdapter has its data reordered.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder startHolder, RecyclerView.ViewHolder targetHolder) {
        Log.e("hsjkkk", "onMove()");
        hasMoved = true;
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof RvBaseAdapter) {
            RvBaseAdapter arrayAdapter = (RvBaseAdapter) adapter;
            final ArrayList list = arrayAdapter.getData();
            final int from = startHolder.getAdapterPosition();
            final int to = targetHolder.getAdapterPosition();
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(list, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(list, i, i - 1);
                }
            }
            // Sent after the list changes, so the RecyclerView animates against data that already
            // holds the new order.
            adapter.notifyItemMoved(from, to);
        }
        return true;
    }

    /**
     * Also clears hasMoved, so each new gesture starts without a recorded move. A grid allows drag
     * in all four directions, a horizontal list only left and right, and anything else only up and
     * down. Swipe flags are always 0.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        Log.e("hsjkkk", "getMovementFlags()");
        hasMoved = false;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
        if (recyclerView.getLayoutManager().canScrollHorizontally()) {
            return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        Log.e("hsjkkk", "isLongPressDragEnabled()");
        return true;
    }

    /**
     * Swipe flags are always 0 in getMovementFlags, so no swipe starts and there is nothing to
     * handle.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * Only the drag state is forwarded to the listener; the end of a drag reaches it later through
     * clearView.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
            if (dragListener != null) {
                dragListener.onDragStateChanged(true);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
        Log.e("hsjkkk", "onSelectedChanged()");
    }

    /**
     * Runs when a gesture ends. It resets the row background to transparent and the drag state,
     * tells the listener to reset, fires moveCallback only if the order changed, and fires
     * touchRemoveCallback after every gesture.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        Log.e("hsjkkk", "clearView()");
        viewHolder.itemView.setBackgroundColor(0);
        resetDragState();
        if (dragListener != null) {
            dragListener.onDragReset();
        }
        if (hasMoved && moveCallback != null) {
            moveCallback.onMoved(viewHolder);
        }
        if (touchRemoveCallback != null) {
            touchRemoveCallback.onTouchRemove(viewHolder);
        }
    }

    /**
     * Without a listener this is plain default drawing. With one, it checks whether the item's
     * vertical offset has reached the bottom zone of the list.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (dragListener == null) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }
        // The zone starts threshold pixels above the point where the item's bottom meets the
        // list's bottom. With list height 1000, item bottom 400 and threshold 10, hover begins at
        // dY 590.
        if (dY >= (recyclerView.getHeight() - viewHolder.itemView.getBottom()) - ResourceUtils.getDimension2(threshold)) {
            dragListener.onDragHover(true);
            // When the item is released inside the zone, it is hidden and its position is
            // reported. The method then returns without default drawing, so the hidden view is not
            // translated again.
            if (dragging) {
                viewHolder.itemView.setVisibility(View.INVISIBLE);
                dragListener.onDragToPosition(viewHolder.getAdapterPosition());
                resetDragState();
                return;
            }
        } else {
            // Leaving the zone after a hide reports the drag state as off; hover is turned off in
            // every case.
            if (View.INVISIBLE == viewHolder.itemView.getVisibility()) {
                dragListener.onDragStateChanged(false);
            }
            dragListener.onDragHover(false);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Calls the default duration unchanged. Its only added effect is marking the drag as released
     * for onChildDraw.
     */
    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        dragging = true;
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    public static void vibrate(final Activity activity) {
        VibratorHelper.vibrate(activity);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setMoveCallback(OnItemMoveCallback moveCallback) {
        this.moveCallback = moveCallback;
    }

    public void setTouchRemoveCallback(OnItemTouchRemoveCallback touchRemoveCallback) {
        this.touchRemoveCallback = touchRemoveCallback;
    }

    /**
     * Receives drag-to-bottom events: onDragStateChanged on drag start and end, onDragHover on
     * every frame, onDragToPosition with the adapter position of an item released in the bottom
     * zone, and onDragReset from clearView.
     */
    public interface DragListener {
        void onDragReset();

        void onDragToPosition(int adapterPosition);

        void onDragHover(boolean hover);

        void onDragStateChanged(boolean dragState);
    }

    public interface OnItemMoveCallback {
        void onMoved(RecyclerView.ViewHolder viewHolder);
    }

    public interface OnItemTouchRemoveCallback {
        void onTouchRemove(RecyclerView.ViewHolder viewHolder);
    }
}
