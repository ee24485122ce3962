/*
 * Shows photos and videos in a grid with ordered multi-selection. selectedList holds picked items
 * in pick order, and each selected cell shows its 1-based position in that list plus an indicator.
 * Picks change through toggleSelect (from a cell tap when clickToSelect is on, or from the select
 * area), deselect, removeSelected or setSelectedList. After each change the affected cells are
 * rebound so their numbers follow the list. maxSelectCount caps the list; with a cap of 1, a new
 * pick replaces the old one. selectCallback hears each toggle that passes the file checks.
 */
package com.calravel.recorder.ui.cut.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.utils.TimeUtils;
import com.syrifen.imageloader.ImageLoadProcessInterface;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.media.MediaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoPhotoVideoSelectAdapter extends RvBaseAdapter<MediaData> {

    /**
     * The list's order is the numbering on the cells; contains and indexOf rely on MediaData
     * equality.
     */
    private List<MediaData> selectedList = new ArrayList<>();
    private OnSelectCallback selectCallback;
    private boolean clickToSelect = true;
    /**
     * No limit by default; isFooterPosition changes it.
     */
    private int maxSelectCount = Integer.MAX_VALUE;
    /**
     * Set once on first attach from the screen width, the span count and the column gaps.
     */
    private int itemWidth;

    public VideoPhotoVideoSelectAdapter(Context context, OnItemClickListener<MediaData> itemClickListener) {
        super(context, itemClickListener);
    }

    /**
     * The removed cell is redrawn, then every remaining selected cell, because their numbers
     * shift; e.g. with [A, B, C], removing A makes B show 1 and C show 2.
     */
    public void removeSelected(MediaData data) {
        selectedList.remove(data);
        int removedIndex = getData().indexOf(data);
        if (removedIndex >= 0)
            notifyItemChanged(removedIndex);
        for (MediaData m : selectedList) {
            int index = getData().indexOf(m);
            notifyItemChanged(index);
        }
    }

    /**
     * Sets the selection cap; picks already made beyond the new cap are kept.
     */
    public void isFooterPosition(int position) {
        maxSelectCount = position;
    }

    /**
     * Rebinds only the selected cells so their numbers and indicators match the current list.
     */
    public void refreshSelection() {
        for (MediaData m : selectedList) {
            int index = getData().indexOf(m);
            notifyItemChanged(index);
        }
    }

    /**
     * Hands out the live list rather than a copy, so caller changes take effect without any row
     * being redrawn.
     */
    public List<MediaData> getSelectedList() {
        return selectedList;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        if (itemWidth == 0) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            int itemSpace = recyclerView.getResources().getDimensionPixelSize(R.dimen.base4dp);
            itemWidth = (recyclerView.getResources().getDisplayMetrics().widthPixels - itemSpace * (spanCount - 1)) / spanCount;
            itemWidth = (int) (itemWidth * .5f);
        }
    }

    /**
     * Unlike toggleSelect this skips the file checks and the callback; an item not selected leaves
     * the list as is but still redraws the selected cells.
     */
    public void deselect(MediaData data) {
        if (selectedList.contains(data)) {
            selectedList.remove(data);
            int index = getData().indexOf(data);
            notifyItemChanged(index);
        }
        for (MediaData m : selectedList) {
            int index = getData().indexOf(m);
            notifyItemChanged(index);
        }
    }

    /**
     * The caller's list becomes the live selection, and all rows rebind.
     */
    public void setSelectedList(List<MediaData> selectedList) {
        this.selectedList = selectedList;
        refresh();
    }

    public void setSelectCallback(OnSelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }


    /**
     * When false, cell taps no longer select and bindData hides the select area.
     */
    public void setClickToSelect(boolean clickToSelect) {
        this.clickToSelect = clickToSelect;
    }


    @Override
    protected RvBaseHolder<MediaData> createItemViewHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<MediaData>(inflateView(R.layout.item_vp_select, parent)) {
            TextView timeView, indexView;
            View indicatorView, selectLayout;
            ImageView imageView;

            @Override
            public void initView() {
                imageView = findView(R.id.ivImage);
                timeView = findView(R.id.ivTime);
                indexView = findView(R.id.tvPosition);
                indicatorView = findView(R.id.vSelect);
                selectLayout = findView(R.id.rlSelect);
                // Tapping the select area toggles the cell; the area is only visible when
                // clickToSelect is true.
                bindClick(selectLayout);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rlSelect:
                        toggleSelect(item);
                        break;
                }
            }

            @Override
            public void bindData(MediaData data, RvBaseAdapter adapter, int position) {
                selectLayout.setVisibility(clickToSelect ? View.VISIBLE : View.GONE);
                ImageLoader.with(imageView)
                        .frameTime(40000L)
                        .processListener(new ImageLoadProcessInterface() {
                            @Override
                            public void onLoadStart() {
                            }

                            @Override
                            public void onLoadFailed() {
                                // A failed thumbnail load marks the holder's current item, and
                                // toggleSelect later refuses to select it.
                                item.setLoadSuccess(false);
                            }

                            @Override
                            public void onLoadSuccess() {
                            }

                            @Override
                            public void onLoadFinish() {
                            }
                        })
                        .load(data.getPath());
                if (data.getType() == 2) {//视频
                    // A zero duration shows a placeholder instead of a formatted zero.
                    if (data.getDuration() == 0) {
                        timeView.setText("--:--");
                    } else {
                        timeView.setText(TimeUtils.formatDuration(data.getDuration() / 1000));
                    }
                    timeView.setVisibility(View.VISIBLE);
                } else {
                    timeView.setVisibility(View.GONE);
                }
                if (selectedList.contains(data)) {
                    indexView.setVisibility(View.VISIBLE);
                    // The shown number is the list position plus one, e.g. the third pick shows
                    // "3".
                    String showIndex = String.valueOf(selectedList.indexOf(data) + 1);
                    indexView.setText(showIndex);
                    indicatorView.setVisibility(View.VISIBLE);
                    LogUtils.debug("showIndex : " + showIndex + "  position=>" + position);
                } else {
                    // Text and indicator are cleared so a recycled holder does not show a stale
                    // number.
                    indexView.setText("");
                    indexView.setVisibility(View.GONE);
                    indicatorView.setVisibility(View.GONE);
                }
            }
        };
    }


    @Override
    protected void dispatchItemClick(MediaData data, RvBaseHolder<MediaData> holder, View v, RvBaseAdapter<MediaData> adapter) {
        if (clickToSelect) {
            // The toggle runs before the base dispatch, so the item listener already sees the
            // updated selection.
            toggleSelect(data);
        }
        super.dispatchItemClick(data, holder, v, adapter);
    }

    public void toggleSelect(MediaData data) {
        File file = new File(data.getPath());
        // A missing file or a failed thumbnail stops here with a toast: no change and no callback.
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在");
            return;
        }
        if (!data.isLoadSuccess()) {
            ToastUtils.showShort("文件获取失败");
            return;
        }
        if (selectedList.contains(data)) {
            selectedList.remove(data);
            int index = getData().indexOf(data);
            notifyItemChanged(index);
        } else {
            // At the cap with a limit of 1, the old pick is swapped out; with any other limit the
            // new pick is dropped, though rows are still rebound and the callback still fires.
            // E.g. with a cap of 3 and 3 picked, a fourth tap leaves the list unchanged.
            if (selectedList.size() >= maxSelectCount) {
                if (maxSelectCount == 1) {//只允许 选一个
                    MediaData m = selectedList.remove(0);
                    int index = getData().indexOf(m);
                    if (index >= 0)
                        notifyItemChanged(index);
                    selectedList.add(data);
                }
            } else {
                selectedList.add(data);
            }
        }

        // Every remaining selected cell rebinds so the numbers stay consecutive.
        for (MediaData m : selectedList) {
            int index = getData().indexOf(m);
            notifyItemChanged(index);
        }
        if (selectCallback != null) {
            selectCallback.onSelect(data);
        }
    }


    public interface OnSelectCallback {
        void onSelect(MediaData data);
    }
}
