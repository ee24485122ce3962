/*
 * Each BaseActivity stays on the AppManager stack from onCreate to onDestroy and builds its
 * content from annotations on its class before the subclass hooks. The permission view receives
 * onRequestPermissionsResult, and the init hooks wait for its answer when @BindPermissionManifest
 * is present. onDestroy releases the shared helper and hides any loading view.
 */
package com.syrifen.liblibrary.ui.act;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrifen.liblibrary.R;
import com.syrifen.liblibrary.anotate.AnotateHelper;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLoading;
import com.syrifen.liblibrary.anotate.BindPermission;
import com.syrifen.liblibrary.anotate.BindPermissionManifest;
import com.syrifen.liblibrary.mvvm.BaseViewModel;
import com.syrifen.liblibrary.ui.AppManager;
import com.syrifen.liblibrary.ui.loading.LibLoadingDialogView;
import com.syrifen.liblibrary.ui.loading.LoadingDialogView;
import com.syrifen.liblibrary.ui.permission.LibPermissionView;
import com.syrifen.liblibrary.ui.permission.PermissionCallback;
import com.syrifen.liblibrary.ui.permission.PermissonView;

/**
 * The base of every screen. onCreate: beforInit, the layout of @BindLayout (else getLayout()) under
 * the library title bar when @BindAction asks for it, the @BindActivityInit helper, the permission
 * view, the @BindPermissionManifest permissions, then initView, initClick and initData. Without a
 * grant of those permissions the screen finishes instead.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private ActivityCommentInit activityInit;
    private PermissonView permissonView;
    /**
     * Made lazily by getLoading, so onDestroy hides it only if it was made.
     */
    private LoadingDialogView loadingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added first, so currentActivity already returns this activity during the subclass hooks.
        AppManager.getInstance().addActivity(this);
        beforInit();
        int layoutId = AnotateHelper.getLayoutId(getClass());
        // 0 means the class has no @BindLayout; if getLayout() is also 0, no content view is set
        // unless the title bar is asked for.
        if (layoutId == 0) {
            layoutId = getLayout();
        }
        BindAction bindAction = getClass().getAnnotation(BindAction.class);
        // A @BindAction whose actionNead is false is treated like no annotation.
        if (bindAction != null && bindAction.actionNead()) {
            setContentView(withActionBar(bindAction, layoutId));
        } else if (layoutId != 0) {
            setContentView(layoutId);
        }
        BindActivityInit bindInit = getClass().getAnnotation(BindActivityInit.class);
        if (bindInit != null) {
            activityInit = AnotateHelper.newInstance(bindInit.value());
            // Runs after setContentView so the helper can reach the layout's views.
            activityInit.init(this);
        }
        BindPermission bindPermission = getClass().getAnnotation(BindPermission.class);
        // Attached before the subscribe below and before any permission result arrives in
        // onRequestPermissionsResult.
        permissonView = bindPermission != null ? AnotateHelper.newInstance(bindPermission.value()) : new LibPermissionView();
        permissonView.attach(this);
        // Restored state is handed over before initView, so the subclass can read it while it sets
        // up its views.
        if (savedInstanceState != null) {
            onCreateToSaveInstanceState(savedInstanceState);
        }
        BindPermissionManifest manifest = getClass().getAnnotation(BindPermissionManifest.class);
        // Without the manifest annotation the hooks run at once, inside onCreate.
        if (manifest == null) {
            initAll();
            return;
        }
        // initView, initClick and initData run only on a grant; a refusal finishes the activity
        // without them.
        permissonView.subscribe(manifest.value(), new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    initAll();
                } else {
                    finish();
                }
            }
        });
    }

    private void initAll() {
        initView();
        initClick();
        initData();
    }

    /**
     * The title bar above the layout: colours, back image and title from the annotation, back to
     * leftClick() and the right button to rightClick().
     */
    private View withActionBar(BindAction bindAction, int layoutId) {
        // This root becomes the content view, so the bar stays above the layout.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = getLayoutInflater();
        View bar = inflater.inflate(R.layout.lib_layout_action, root, false);
        root.addView(bar);
        if (layoutId != 0) {
            View content = inflater.inflate(layoutId, root, false);
            // A height of 0 with weight 1 gives the content all the height the bar leaves.
            root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        // Each annotation value left at 0 keeps what lib_layout_action itself sets.
        if (bindAction.actionBackground() != 0) {
            bar.setBackgroundColor(ContextCompat.getColor(this, bindAction.actionBackground()));
        }
        ImageView back = bar.findViewById(R.id.batch_action_back);
        if (bindAction.actionBackImage() != 0) {
            back.setImageResource(bindAction.actionBackImage());
        }
        TextView title = bar.findViewById(R.id.batch_action_title);
        if (bindAction.actionTitle() != 0) {
            title.setText(bindAction.actionTitle());
        }
        if (bindAction.actionTitleColor() != 0) {
            title.setTextColor(ContextCompat.getColor(this, bindAction.actionTitleColor()));
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftClick();
            }
        });
        bar.findViewById(R.id.batch_action_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightClick();
            }
        });
        return root;
    }

    protected int getLayout() {
        // 0 means no layout; subclasses without @BindLayout override this to supply one.
        return 0;
    }

    /**
     * Runs after super.onCreate, before the layout is set.
     */
    protected void beforInit() {
    }

    protected void initView() {
    }

    protected void initClick() {
    }

    protected void initData() {
    }

    /**
     * Called in onCreate with the saved state of a recreated activity.
     */
    protected void onCreateToSaveInstanceState(Bundle savedInstanceState) {
    }

    protected void leftClick() {
        // The title bar's back image finishes the activity unless a subclass overrides this.
        finish();
    }

    protected void rightClick() {
    }

    /**
     * Writes the batch_action_title of the library bar or of the activity's own layout.
     */
    public void setActionTitle(String title) {
        // findViewById gives null when no view has that id, e.g. a screen with neither the bar nor
        // its own title view, and then nothing happens.
        TextView tvTitle = findViewById(R.id.batch_action_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
    }

    protected void setOnClickListener(View view) {
        // A null view is skipped, so an id missing from the layout does not throw.
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    protected void setOnClickListener(@IdRes int id) {
        setOnClickListener(findViewById(id));
    }

    public PermissonView getPermision() {
        return permissonView;
    }

    /**
     * The @BindLoading view, else the library's spinner; made at the first call.
     */
    public LoadingDialogView getLoading() {
        if (loadingView == null) {
            BindLoading bindLoading = getClass().getAnnotation(BindLoading.class);
            loadingView = bindLoading != null ? AnotateHelper.newInstance(bindLoading.value()) : new LibLoadingDialogView();
            // Made at most once per activity, so every show and dismiss reaches the same view.
            loadingView.init(null, this);
        }
        return loadingView;
    }

    /**
     * Shows getLoading() while the view model's requests run.
     */
    public void registerLoadingViewModel(BaseViewModel viewModel) {
        viewModel.loading.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                // A null value, like false, dismisses the view.
                if (loading != null && loading) {
                    getLoading().show(null);
                } else {
                    getLoading().dismiss(null);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the permission view learns the user's answer to its requests.
        permissonView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityInit != null) {
            // Release gets the same helper instance that init used.
            activityInit.release(this);
        }
        if (loadingView != null) {
            loadingView.hideLoading(new Bundle());
        }
        // Removed last, so currentActivity still returns this activity until its teardown is done.
        AppManager.getInstance().removeActivity(this);
    }
}
