package com.syrifen.liblibrary.ui.fmt;

/**
 * Told once a BaseFragment's view is created and its initView, initClick and initData have run. An
 * implementation overrides either name; BaseFragment calls both.
 */
public interface FragmentIniCallback {

    default void onFragmentInit() {
    }

    default void onInitialized() {
    }
}
