/*
 * Builds the tabbed work screen. initView finds the TabLayout and ViewPager, and initData then
 * fills the pager with two or four child pages and binds the tabs to it, so each tab shows its
 * FmtModel title.
 */
package com.calravel.recorder.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.SpHelper;
import com.syrifen.liblibrary.adapter.FmtBaseAdapter;
import com.syrifen.liblibrary.adapter.model.FmtModel;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.fragment_work)
public class WorkFragment extends BaseFragment {
    private TabLayout tabWork;
    private ViewPager vpWork;

    @Override
    protected void initData() {
        List<FmtModel> fmtList = new ArrayList<>();
        fmtList.add(new FmtModel(new WorkVideoFragment(), "录制"));
        fmtList.add(new FmtModel(new WorkPictureFragment(), "截图"));
        // The editing and music pages are added unless isDisabledFeature returns true.
        if (!SpHelper.isDisabledFeature()) {
            fmtList.add(new FmtModel(new WorkEditFragment(), "剪辑"));
            fmtList.add(new FmtModel(new WorkMusicFragment(), "音乐"));
        }
        // Uses the child fragment manager because the pages are nested inside this fragment.
        FmtBaseAdapter adapter = new FmtBaseAdapter(getChildFragmentManager(), fmtList);
        vpWork.setAdapter(adapter);
        tabWork.setupWithViewPager(vpWork);
    }

    @Override
    protected void initView() {
        tabWork = (TabLayout) findViewById(R.id.tabWork);
        vpWork = (ViewPager) findViewById(R.id.vpWork);
    }
}
