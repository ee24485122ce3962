/*
 * Ties a back-to-top view to a RecyclerView. Clicking the view hides it and jumps the list to
 * position 0. On scroll-state changes the view is shown only when scrolling has stopped away from
 * the top. Positions come from LinearLayoutManager and its subclasses or from
 * StaggeredGridLayoutManager.
 */
package com.syrifen.liblibrary.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class RecyclerViewUtils {

    /**
     * Precondition: the array is non-empty, since element 0 seeds the minimum. For spans whose
     * first positions are {4, 2, 7} it returns 2, the topmost visible item.
     */
    private static int minValue(int[] firstVisibleItemPositions) {

        int value = firstVisibleItemPositions[0];
        for (int num : firstVisibleItemPositions) {

            if (num < value) {
                value = num;
            }
        }
        return value;
    }

    public static void attachToRecyclerView(final RecyclerView recyclerView, final View target) {

        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.setVisibility(View.GONE);
                // 回到顶部
                recyclerView.scrollToPosition(0);
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Holds the first visible adapter position. It stays 0 for any other layout
                // manager, so the view is then hidden when idle.
                int visibleItemCount =0;
           RecyclerView.LayoutManager layoutManager= recyclerView.getLayoutManager();

                if(layoutManager instanceof LinearLayoutManager){
                    visibleItemCount = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                }else if(layoutManager instanceof StaggeredGridLayoutManager){
                    // Passing null lets the layout manager allocate the array, which has one entry
                    // per span.
                    int[] firstVisibleItemPositions  = ((StaggeredGridLayoutManager)layoutManager).findFirstVisibleItemPositions(null);
                    if (firstVisibleItemPositions.length > 0) {
                        visibleItemCount = minValue(firstVisibleItemPositions);
                    }

                }


                // State 0 is idle, and the view shows only if the first visible position is not 0.
                // State 1 is dragging, and the view hides. Settling (2) leaves it unchanged.
                if (newState == 0) {

                    if (visibleItemCount == 0) {
                        target.setVisibility(View.GONE);
                    } else {
                        target.setVisibility(View.VISIBLE);
                    }

                } else if (newState == 1) {
                    target.setVisibility(View.GONE);
                }


            }
        });
    }
}
