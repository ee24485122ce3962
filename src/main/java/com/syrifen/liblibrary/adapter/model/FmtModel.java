package com.syrifen.liblibrary.adapter.model;

import android.support.v4.app.Fragment;

/**
 * One page of a {@link com.syrifen.liblibrary.adapter.FmtBaseAdapter}: its fragment and tab title.
 */
public class FmtModel {

    private final Fragment fragment;
    private final String title;

    public FmtModel(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
