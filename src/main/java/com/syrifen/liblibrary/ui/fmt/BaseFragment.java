package com.syrifen.liblibrary.ui.fmt;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syrifen.liblibrary.anotate.AnotateHelper;
import com.syrifen.liblibrary.anotate.BindLoading;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.ui.loading.LoadingDialogView;
import com.syrifen.liblibrary.ui.permission.PermissonView;

/**
 * A fragment with the layout of its @BindLayout (else getLayout()). The root view is made once: the
 * first onCreateView runs initBeforView, initView, initClick and initData, later ones hand the same
 * root back and call showAfterCreateAgain.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * The host activity, set in onAttach.
     */
    protected FragmentActivity mContext;
    /**
     * True when the current root view was inflated by the latest onCreateView, false before that
     * and when a kept root view is shown again.
     */
    protected boolean isToCreateView;
    private View rootView;
    private FragmentIniCallback fragmentIniCallback;
    private LoadingDialogView loadingView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            isToCreateView = false;
            if (rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            showAfterCreateAgain();
            return rootView;
        }
        int layoutId = AnotateHelper.getLayoutId(getClass());
        rootView = inflater.inflate(layoutId != 0 ? layoutId : getLayout(), container, false);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return BaseFragment.this.onTouch();
            }
        });
        isToCreateView = true;
        initBeforView();
        initView();
        initClick();
        initData();
        if (fragmentIniCallback != null) {
            fragmentIniCallback.onFragmentInit();
            fragmentIniCallback.onInitialized();
        }
        return rootView;
    }

    protected int getLayout() {
        return 0;
    }

    protected void initBeforView() {
    }

    protected void initView() {
    }

    protected void initClick() {
    }

    protected void initData() {
    }

    /**
     * Called instead of the init methods when the kept root view is shown again.
     */
    protected void showAfterCreateAgain() {
    }

    /**
     * True makes the root view take every touch, so none reaches the views behind it.
     */
    protected boolean onTouch() {
        return false;
    }

    /**
     * False stops the host's back press.
     */
    public boolean canOnBackPressed() {
        return true;
    }

    public void setFragmentIniCallback(FragmentIniCallback callback) {
        this.fragmentIniCallback = callback;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(@IdRes int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }

    protected void setOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    protected void setOnClickListener(@IdRes int id) {
        setOnClickListener(findViewById(id));
    }

    /**
     * The fragment's own @BindLoading view, else the host BaseActivity's.
     */
    public LoadingDialogView getLoading() {
        if (loadingView == null) {
            BindLoading bindLoading = getClass().getAnnotation(BindLoading.class);
            if (bindLoading == null) {
                return ((BaseActivity) getActivity()).getLoading();
            }
            loadingView = AnotateHelper.newInstance(bindLoading.value());
            loadingView.init(null, this);
        }
        return loadingView;
    }

    /**
     * The host BaseActivity's permission view, which gets the request results.
     */
    public PermissonView getPermision() {
        return ((BaseActivity) getActivity()).getPermision();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingView != null) {
            loadingView.hideLoading(new Bundle());
        }
    }
}
