/*
 * Music list adapter with two modes. In play mode, tapping a row makes it the single selected
 * track and moves one shared MusicEditSelectSeekView into that row. In select mode the seek view
 * is removed and taps toggle rows in a multi-selection list. Every refresh stops the seek view's
 * playback before rebinding, and the rebind is what moves the seek view between rows. Clicks are
 * handled here first and then passed to the base adapter's listener, except a repeat tap on the
 * track already selected.
 */
package com.calravel.recorder.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.widget.MusicEditSelectSeekView;
import com.calravel.recorder.utils.TimeUtils;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.Utils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import java.util.ArrayList;
import java.util.List;

public class MusciEditSelectAdapter extends RvBaseAdapter<MusicInfo> {
    /**
     * Track whose row hosts the seek view; compared by reference, not by equals.
     */
    private MusicInfo selectedMusic;

    private boolean selectMode = false;

    /**
     * Tracks picked in select mode; cleared on every mode change.
     */
    private List<MusicInfo> selectedList = new ArrayList<>();

    /**
     * One view reused across rows, so it has to be detached from its old parent before being added
     * to a new one.
     */
    private MusicEditSelectSeekView seekView;

    public MusciEditSelectAdapter(Context context, OnItemClickListener<MusicInfo> itemListener) {
        super(context, itemListener);
        seekView = new MusicEditSelectSeekView(context);
        seekView.setSelectViewCallback(new MusicEditSelectSeekView.MusicEditSelectViewCallback() {
            @Override
            public void onRenamed() {
                // A rename changes row text, so the list is rebound, which also stops playback.
                refresh();
            }
        });
        selectMode = false;
    }

    @Override
    public void refresh() {
        // Because this runs first, any rebind, including selection toggles and renames, ends
        // playback.
        seekView.stopPlayback();
        super.refresh();
    }

    public List<MusicInfo> getSelectedList() {
        // Returns the live list, not a copy, so it changes as the user toggles rows.
        return selectedList;
    }

    @Override
    protected RvBaseHolder<MusicInfo> createItemViewHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<MusicInfo>(inflateView(R.layout.item_music_edit_select, parent)) {
            TextView titleView;
            TextView nameView;
            FrameLayout playLayout;

            ImageView selectView;

            @Override
            public void initView() {
                titleView = (TextView) findView(R.id.tv_title);
                playLayout = (FrameLayout) findView(R.id.fl_play);
                selectView = (ImageView) findView(R.id.iv_select);
                nameView = (TextView) findView(R.id.tv_name);
            }

            @Override
            public void bindData(MusicInfo data, RvBaseAdapter adapter, int position) {
                titleView.setText(data.getTitle());
                // The duration is divided by 1000 before formatting, so 185000 is passed as 185.
                String timeLenth = TimeUtils.formatMillisHms(data.getDuration() / 1000);
                if (!Utils.isEmptyOrNull(data.getArtist())) {
                    nameView.setText(data.getArtist() + "  " + timeLenth);
                } else {
                    nameView.setText("未知  " + timeLenth);
                }
                if (selectedMusic == data) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ResourceUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The parent is read before removeAllViews because the seek view may sit in
                    // another row, and Android throws if a view that already has a parent is added
                    // again.
                    ViewGroup vgXow = (ViewGroup) seekView.getParent();
                    playLayout.removeAllViews();
                    if (vgXow != null) {
                        vgXow.removeView(seekView);
                    }
                    playLayout.addView(seekView, params);
                } else {
                    playLayout.removeAllViews();
                }
                if (selectMode) {
                    selectView.setVisibility(View.VISIBLE);
                } else {
                    selectView.setVisibility(View.GONE);
                }
                // contains compares with equals, unlike the reference check on selectedMusic.
                selectView.setSelected(selectedList.contains(data));
            }
        };
    }

    public void setSelectMode(boolean mode) {
        selectMode = mode;
        selectedList.clear();
        // Entering select mode detaches the seek view and stops it, since no track stays selected.
        if (selectMode) {
            ViewGroup vg = (ViewGroup) seekView.getParent();
            if (vg != null) {
                vg.removeView(seekView);
            }
            seekView.stopPlayback();
        }
        selectedMusic = null;
        refresh();
    }

    @Override
    protected void dispatchItemClick(MusicInfo data, RvBaseHolder<MusicInfo> holder, View view, RvBaseAdapter<MusicInfo> adapter) {
        if (selectMode) {
            if (selectedList.contains(data)) {
                selectedList.remove(data);
            } else {
                selectedList.add(data);
            }
            refresh();
        } else {
            // Tapping the current track again returns before the outer listener is called.
            if (selectedMusic == data) return;
            this.selectedMusic = data;
            // refresh runs before setMusicInfo, so the old playback is stopped and the seek view
            // is moved into the new row first.
            refresh();
            seekView.setMusicInfo(data);
        }
        super.dispatchItemClick(data, holder, view, adapter);
    }
}
