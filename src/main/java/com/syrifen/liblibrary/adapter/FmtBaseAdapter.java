/*
 * Serves one page per FmtModel, reading the fragment and title from the list at the pager's
 * position.
 */
package com.syrifen.liblibrary.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syrifen.liblibrary.adapter.model.FmtModel;

import java.util.List;

/**
 * Pages of fragments; the page titles label a TabLayout set up with the pager.
 */
public class FmtBaseAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is kept as given, so its current size is the page count on each getCount
     * call.
     */
    private final List<FmtModel> models;

    public FmtBaseAdapter(FragmentManager fm, List<FmtModel> models) {
        super(fm);
        this.models = models;
    }

    @Override
    public Fragment getItem(int position) {
        return models.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return models.get(position).getTitle();
    }
}
