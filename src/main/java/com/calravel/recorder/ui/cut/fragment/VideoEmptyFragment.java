package com.calravel.recorder.ui.cut.fragment;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;

@BindLayout(R.layout.fragment_new_funs_empty)
public class VideoEmptyFragment extends BaseFragment {
    /**
     * Has no views or logic, only its bound layout.
     */
    @Override
    protected void initView() {
    }
}
