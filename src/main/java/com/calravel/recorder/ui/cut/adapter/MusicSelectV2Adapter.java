/*
 * Shows a list of MusicInfo rows with title, artist and duration, and moves one shared
 * MusicVideoPlayView into the row of the currently selected music. A row click records the
 * selection, refreshes so every row rebinds, then hands that music to the player. On rebinding,
 * the matching row's container takes the player and all other containers are emptied. The select
 * button inside a row reports that row's item through OnMusicInfoUseSelect. Row clicks are ignored
 * while offline once setNeedNetWork(true) has been called.
 */
package com.calravel.recorder.ui.cut.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.widget.MusicVideoPlayView;
import com.calravel.recorder.utils.TimeUtils;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.internet.NetWorkUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.Utils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

public class MusicSelectV2Adapter extends RvBaseAdapter<MusicInfo> {

    /**
     * Created once with the adapter and shared by all rows, so at any moment it sits in at most
     * one row's container.
     */
    private MusicVideoPlayView videoPlayView;
    private OnMusicInfoUseSelect musicSelectListener;
    /**
     * Compared with ==, so only the very same MusicInfo object counts as selected, not an equal
     * copy.
     */
    private MusicInfo selectedMusic;
    private boolean needNetWork;

    public MusicSelectV2Adapter(Context context) {
        super(context, null);
        videoPlayView = new MusicVideoPlayView(context);
    }


    @Override
    public void refresh() {
        // Playback stops before rows rebind, so the player is never moved between containers while
        // it is still playing.
        videoPlayView.stopPlayback();
        super.refresh();
    }

    public void setMusicInfoUseSelect(OnMusicInfoUseSelect musicSelectListener) {
        this.musicSelectListener = musicSelectListener;
    }

    /**
     * The flag gates row clicks here and is also forwarded to the player.
     */
    public void setNeedNetWork(boolean setNead) {
        needNetWork = setNead;
        videoPlayView.setNeadNetWork(setNead);
    }

    @Override
    protected RvBaseHolder<MusicInfo> createItemViewHolder(ViewGroup parent, int viewType) {
        return new RvBaseHolder<MusicInfo>(inflateView(R.layout.item_music_select, parent)) {
            TextView titleView, artistView, durationView, selectView;
            FrameLayout playContainer;

            @Override
            public void initView() {
                titleView = findView(R.id.tvMusicName);
                artistView = findView(R.id.tvPeopleName);
                durationView = findView(R.id.tvTime);
                selectView = findView(R.id.tv_select);
                playContainer = findView(R.id.fl_play);
                // Only the select button goes to onClick; taps on the row itself arrive through
                // dispatchItemClick instead.
                bindClickById(R.id.tv_select);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_select:
                        if (musicSelectListener != null) {
                            musicSelectListener.musicInfoSelect(item);
                        }
                        break;
                }
            }

            @Override
            public void bindData(MusicInfo data, RvBaseAdapter adapter, int position) {
                titleView.setText(data.getTitle());
                if (!Utils.isEmptyOrNull(data.getArtist())) {
                    artistView.setText(data.getArtist());
                }else {
                    // A fixed placeholder text is shown when the artist is empty or null.
                    artistView.setText("未知");
                }
                // The duration is divided by 1000 before formatting, so a value of 185000 is
                // passed on as 185.
                durationView.setText(TimeUtils.formatMillisHms(data.getDuration() / 1000));
                if (selectedMusic == data) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ResourceUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A View with a parent cannot be added elsewhere, so the player is first
                    // detached from whichever container currently holds it.
                    ViewGroup parentView = (ViewGroup) videoPlayView.getParent();
                    playContainer.removeAllViews();
                    if (parentView != null) {
                        parentView.removeView(videoPlayView);
                    }
                    playContainer.addView(videoPlayView, layoutParams);
                } else {
                    // Non-selected rows are emptied so a recycled holder never keeps showing the
                    // player.
                    playContainer.removeAllViews();
                }
            }
        };
    }


    @Override
    protected void dispatchItemClick(MusicInfo data, RvBaseHolder<MusicInfo> holder, View v, RvBaseAdapter<MusicInfo> adapter) {
        // When the network is required but not connected, the click does nothing: no selection, no
        // refresh, no listener call.
        if (needNetWork && !NetWorkUtils.isConnected()) return;
        // Clicking the already selected row changes nothing and skips the base dispatch.
        if (selectedMusic == data) return;
        selectedMusic = data;
        // selectedMusic is set before refresh so the rebinding rows place the player in the new
        // row; the music is given to the player only after that move.
        refresh();
        videoPlayView.setMusicInfo(data);
        super.dispatchItemClick(data, holder, v, adapter);
    }


    public interface OnMusicInfoUseSelect {
        void musicInfoSelect(MusicInfo resultModel);
    }
}
