/*
 * Adds load-more on scroll to RvBaseAdapter. A scroll listener calls LoadMoreListener once the
 * list is at its end and no load is running. It sets loading first, which shows a loading footer.
 * Callers end the load with setLoading(false), or with showNoMore, which swaps in the no-more
 * footer. The two footers are inflated once and reused.
 */
package com.syrifen.liblibrary.adapter.recycler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.syrifen.liblibrary.R;

public abstract class RvBaseLoadMoreAdapter<D> extends RvBaseAdapter<D> {
    /**
     * Blocks further load requests until the caller resets it with setLoading(false).
     */
    private boolean loading;
    private final View loadingFooter;
    private final View noMoreFooter;
    private LoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private RecyclerView.OnScrollListener scrollListener;

    public RvBaseLoadMoreAdapter(Context context, OnItemClickListener<D> itemClickListener) {
        super(context, itemClickListener);
        this.loadingFooter = View.inflate(context, R.layout.view_footer, null);
        this.noMoreFooter = View.inflate(context, R.layout.view_footer_no, null);
    }

    /**
     * Does not clear loading, so no further load requests are made until setLoading(false) is
     * called.
     */
    public void showNoMore() {
        removeFooter(loadingFooter);
        addHeaderFooter(null, noMoreFooter);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // One shared scroll listener is added on attach and removed on detach.
        if (scrollListener == null) scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (loadMoreListener != null) {
                    // Triggers either when the last item is visible while idle, or when the list
                    // cannot scroll further down, including when it is shorter than the screen.
                    boolean canScroll = recyclerView.canScrollVertically(1);
                    if ((isAtBottom(recyclerView) || !canScroll) && loadMoreEnabled && !loading) {
                        setLoading(true);
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Removes the listener added in onAttachedToRecyclerView, so a detached list stops requesting
     * loads.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * Only one of the two footers is shown at a time. addHeaderFooter ignores a footer that is
     * already present, so repeated calls add no second copy.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (this.loading) {
            removeFooter(noMoreFooter);
            addHeaderFooter(null, loadingFooter);
        } else {
            removeFooter(loadingFooter);
        }
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * For other layout managers the last visible position stays 0, so this holds only when the
     * list has a single item.
     */
    private boolean isAtBottom(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int lastVisibleItemPosition = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
            if (lastPositions.length > 0) {
                lastVisibleItemPosition = findMaxPosition(lastPositions);
            }
        }
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int scrollState = recyclerView.getScrollState();
        // With 20 items, it is true only when position 19 is visible, at least one child exists,
        // and scrolling has stopped.
        return visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1 &&
                scrollState == RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * Staggered grids report one last position per span; the largest is the true last one. The
     * array must not be empty.
     */
    private int findMaxPosition(int[] positions) {
        int maxPosition = positions[0];
        for (int position : positions) {
            if (position > maxPosition) {
                maxPosition = position;
            }
        }
        return maxPosition;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

}
