/*
 * Music list adapter that binds each MusicInfo's title, artist and formatted duration into an
 * item_music_work row. Clicks go to the listener passed to the base adapter.
 */
package com.calravel.recorder.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.utils.TimeUtils;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.Utils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

public class MusicWorkAdapter extends RvBaseAdapter<MusicInfo> {

    public MusicWorkAdapter(Context context, OnItemClickListener<MusicInfo> itemListener) {
        super(context, itemListener);
    }

    @Override
    protected RvBaseHolder<MusicInfo> createItemViewHolder(ViewGroup parent, int viewType) {
        // The holder caches its views once per inflate, and bindData only sets text, so rows keep
        // no state between recycles.
        return new RvBaseHolder<MusicInfo>(inflateView(R.layout.item_music_work, parent)) {
            TextView titleView;
            TextView artistView;
            TextView timeView;

            FrameLayout playLayout;

            @Override
            public void initView() {
                titleView = (TextView) findView(R.id.tv_title);
                artistView = (TextView) findView(R.id.tv_name);
                timeView = (TextView) findView(R.id.tv_time);
                playLayout = (FrameLayout) findView(R.id.fl_play);
            }

            @Override
            public void bindData(MusicInfo data, RvBaseAdapter adapter, int position) {
                titleView.setText(data.getTitle());
                // A null or empty artist shows a fixed placeholder instead of blank text.
                if (!Utils.isEmptyOrNull(data.getArtist())) {
                    artistView.setText(data.getArtist());
                } else {
                    artistView.setText("未知");
                }
                // The duration is divided by 1000 before formatting, so 65000 is passed as 65, and
                // the shown text is whatever TimeUtils.formatMillisHms makes of that value.
                String timeLenth = TimeUtils.formatMillisHms(data.getDuration() / 1000);
                timeView.setText(timeLenth);
            }
        };
    }
}
