/*
 * Builds the edit tab: three fixed header tiles and two four-column grids of feature tiles, each
 * tile opening a selection or editing activity. initView creates both grid adapters with this
 * fragment as their item listener, and initData then fills them, so initView has to run first or
 * the setItems calls hit null adapters. Grid taps arrive in itemClick and header taps in onClick,
 * and each path logs an analytics event through MobclickHelper before it starts the target
 * activity with UiHelper.
 */
package com.calravel.recorder.ui.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.bean.MainEditBean;
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.adapter.MainCutEditAdapter;
import com.calravel.recorder.ui.cut.activity.MusicEditSelectActivity;
import com.calravel.recorder.ui.cut.activity.MusicVideoSelectActivity;
import com.calravel.recorder.ui.cut.activity.VideoPhotoVideoSelectActivity;
import com.calravel.recorder.ui.cut.activity.VideoUpendActivity;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;
import com.lib.pay.um.MobclickHelper;
import com.nv.sdk.NvSdk;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.fragment_main_edit)
public class MainEditFragment extends BaseFragment implements OnItemClickListener<MainEditBean> {


    /**
     * Adapter for the first grid, which holds the five tiles of types 1 to 5; it is created in
     * initView.
     */
    private MainCutEditAdapter mainCutEditAdapter;
    /**
     * Adapter for the second grid, which holds the two tiles of types 9 and 10.
     */
    private MainCutEditAdapter mainClEditAdapter;

    @Override
    protected void initClick() {
        setOnClickListener(R.id.flVideoCut);
        setOnClickListener(R.id.flMusicTq);
        setOnClickListener(R.id.flMusicCut);
    }

    @Override
    protected void initData() {
        // The third constructor argument is the type code that itemClick switches on; it must
        // match a case there, or tapping the tile does nothing.
        List<MainEditBean> list1 = new ArrayList<>();
        list1.add(new MainEditBean("\u89c6\u9891\u526a\u88c1", R.mipmap.edit_video_clipping, 1));
        list1.add(new MainEditBean("\u89c6\u9891\u5206\u5272", R.mipmap.edit_video_segmentation, 2));
        list1.add(new MainEditBean("\u89c6\u9891\u53d8\u901f", R.mipmap.icon_spbs, 3));
        list1.add(new MainEditBean("\u89c6\u9891\u914d\u4e50", R.mipmap.edit_background_music, 4));
        list1.add(new MainEditBean("\u89c6\u9891\u914d\u97f3", R.mipmap.edit_video_metaphone, 5));
        mainCutEditAdapter.setItems(list1);

        List<MainEditBean> list2 = new ArrayList<>();
        list2.add(new MainEditBean("\u89c6\u9891\u538b\u7f29", R.mipmap.edit_video_compos, 9));
        list2.add(new MainEditBean("\u89c6\u9891\u5012\u653e", R.mipmap.edit_video_upend, 10));
        mainClEditAdapter.setItems(list2);


    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvVideoCut);
        // With four columns the five-tile list wraps onto a second row, while the two-tile list
        // fills half of one row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        // Turns off the grid's own nested scrolling, so it moves with its parent rather than
        // scrolling by itself.
        recyclerView.setNestedScrollingEnabled(false);
        // Both adapters get this fragment as their click listener, so taps from either grid land
        // in the same itemClick.
        mainCutEditAdapter = new MainCutEditAdapter(mContext, this);
        recyclerView.setAdapter(mainCutEditAdapter);


        RecyclerView recyclerView1 = (RecyclerView) findViewById(R.id.rvVideoCl);
        recyclerView1.setLayoutManager(new GridLayoutManager(mContext, 4));
        recyclerView1.setNestedScrollingEnabled(false);
        mainClEditAdapter = new MainCutEditAdapter(mContext, this);
        recyclerView1.setAdapter(mainClEditAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.flVideoCut:
                MobclickHelper.onEvent(mContext, UmHelper.mainToVideoCut);
                // Opens the same selector with the same visitMethod value as grid type 2, but from
                // the header tile.
                UiHelper.with(this).putExtra("visitMethod", Integer.valueOf(1001)).startActivity(VideoPhotoVideoSelectActivity.class);
                break;
            case R.id.flMusicTq:
                MobclickHelper.onEvent(mContext, UmHelper.mainToAudioTq);
                // This is the only launch in this class that sets a request code, 100; it also
                // sends type 1601 to the selector.
                UiHelper.with(this).setRequestCode(100).putExtra("type", Integer.valueOf(1601)).startActivity(MusicVideoSelectActivity.class);
                break;
            case R.id.flMusicCut:
                MobclickHelper.onEvent(mContext, UmHelper.mainToAudioCut);
                UiHelper.with(this).startActivity(MusicEditSelectActivity.class);
                break;
        }
    }

    @Override
    public void itemClick(MainEditBean bean, final int position, View v, final RvBaseAdapter mRvAdapter) {
        switch (bean.type) {
            case 1:
                MobclickHelper.onEvent(mContext, UmHelper.mainToFunsVideoCut);
                // Types 1, 3, 4 and 5 all open VideoPhotoVideoSelectActivity with visitMethod 1001
                // and differ only in the type extra (1, 4, 2 and 3 in that order), while type 2
                // sends no type extra at all.
                UiHelper.with(this).putExtra("type", Integer.valueOf(1)).putExtra("visitMethod", Integer.valueOf(1001)).startActivity(VideoPhotoVideoSelectActivity.class);

                break;
            case 2:
                MobclickHelper.onEvent(mContext, UmHelper.mainToFunsVideoBreak);
                UiHelper.with(this).putExtra("visitMethod", Integer.valueOf(1001)).startActivity(VideoPhotoVideoSelectActivity.class);

                break;
            case 3:
                MobclickHelper.onEvent(mContext, UmHelper.mainToFunsVideoSpeed);
                UiHelper.with(this).putExtra("type", Integer.valueOf(4)).putExtra("visitMethod", Integer.valueOf(1001)).startActivity(VideoPhotoVideoSelectActivity.class);

                break;
            case 4:
                MobclickHelper.onEvent(mContext, UmHelper.mainToFunsVideoMusic);
                UiHelper.with(this).putExtra("type", Integer.valueOf(2)).putExtra("visitMethod", Integer.valueOf(1001)).startActivity(VideoPhotoVideoSelectActivity.class);

                break;
            case 5:
                MobclickHelper.onEvent(mContext, UmHelper.mainToFunsVideoRecod);
                UiHelper.with(this).putExtra("type", Integer.valueOf(3)).putExtra("visitMethod", Integer.valueOf(1001)).startActivity(VideoPhotoVideoSelectActivity.class);

                break;
            case 9:
                MobclickHelper.onEvent(mContext, UmHelper.mainToFunsVideoCompress);
                // Compression goes to MusicVideoSelectActivity with type 1603, not the 1601 that
                // the header tile sends.
                UiHelper.with(this).putExtra("type", Integer.valueOf(1603)).startActivity(MusicVideoSelectActivity.class);
                break;
            case 10:
                // Runs before the analytics event and the launch, so the SDK's prepare step has
                // been called by the time VideoUpendActivity starts.
                NvSdk.prepare();
                MobclickHelper.onEvent(mContext, UmHelper.mainToFunsVideoUpend);
                UiHelper.with(this).startActivity(VideoUpendActivity.class);
                break;
        }
    }
}
