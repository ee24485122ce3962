/*
 * Hosts the video editor, built from three fragment helpers inherited from the base class:
 * playFragmentHelper for the player, mainFragmentHelper for the main panel and
 * functionFragmentHelper for the active tool. Most overrides forward a call to the fragment
 * currently in the matching helper, after an instanceof check, and do nothing when another
 * fragment is shown. showFunsFragment and hidFunsFragment switch between a tool panel and the main
 * panel. canSave gates export and saveVideoSuccess writes or updates the RecordBean. Leaving
 * through the back key or the left button releases the SDK and clears the RevokeHelper before
 * finishing.
 */
package com.calravel.recorder.ui.cut.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.calravel.recorder.R;
import com.calravel.recorder.bean.RecordBean;
import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.helper.ActivityInitHelper;
import com.calravel.recorder.helper.DialogSaveProcessHelper;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.cut.PhotoMotionChange;
import com.calravel.recorder.ui.cut.activity.base.BaseVideoEditActivity;
import com.calravel.recorder.ui.cut.dialog.NeadRewardDialog;
import com.calravel.recorder.ui.cut.fragment.VideoEmptyFragment;
import com.calravel.recorder.ui.cut.fragment.VideoNewMainFragment;
import com.calravel.recorder.ui.cut.fragment.base.BaseVideoFragment2;
import com.calravel.recorder.ui.cut.fragment.play.VideoPlayerFragment;
import com.calravel.recorder.ui.cut.fragment.txt.BuidNewTxtIml;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLoading;
import com.syrifen.liblibrary.helper.ViewHelper;
import com.syrifen.liblibrary.helper.view_anim.AnimationHelper;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.login.VipManager;
import com.nv.sdk.NvSdk;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.revoke.RevokeHelper;

import java.io.File;

@BindActivityInit(value = ActivityInitHelper.class)
@BindLoading(value = DialogSaveProcessHelper.class)
public class VideoEditorActivity extends BaseVideoEditActivity {
    /**
     * Record passed as "bean" when an existing item is edited, otherwise null. saveVideoSuccess
     * creates it on the first save and keeps it, so later saves update the same record.
     */
    private RecordBean recordBean;
    /**
     * Created lazily on first request and then shared for the activity's life.
     */
    private PhotoMotionChange photoMotionChange;

    /**
     * Allows saving when export gating is off, or the user is VIP, has message type 100 or holds
     * the ad-save flag. Otherwise it shows the reward dialog and returns false. saveVideoSuccess
     * clears the ad-save flag, so a granted flag covers one save.
     */
    @Override
    protected boolean canSave() {
        if (!SpHelper.isNeedDaochu()) {
            return true;
        }
        if (VipManager.getInstance().isVip() || VipManager.getInstance().hasMessageType100() || SpHelper.isAdSaveP()) {
            return true;
        }
        new NeadRewardDialog(this, NeadRewardDialog.TO_VIDEO_EDIT).show();
        return false;
    }

    @Override
    public PhotoMotionChange getPhotoMotionChange() {
        if (photoMotionChange == null) {
            photoMotionChange = new PhotoMotionChange();
        }
        return photoMotionChange;
    }

    /**
     * Mirror of showFunsFragment: it stops playback, marks the main fragment as back in main,
     * hides flFunction and swaps in VideoEmptyFragment.
     */
    @Override
    public void hidFunsFragment() {
        stopEngine();
        BaseFragment fragment = mainFragmentHelper.getCurrentFragment();
        if (fragment != null && fragment instanceof VideoNewMainFragment) {
            ((VideoNewMainFragment) fragment).changeIsInMain(true);
        }
        ViewHelper.hide(flFunction);
        functionFragmentHelper.switchTo(VideoEmptyFragment.class);
        setBarAnim(true);
    }

    @Override
    protected void initData() {
        recordBean = (RecordBean) getIntent().getSerializableExtra("bean");
        View parent = findViewById(R.id.llParent);
        // The cast requires llParent to sit in a RelativeLayout. The top margin equal to the
        // status bar height keeps the content below the bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.getLayoutParams();
        params.topMargin = ResourceUtils.getStatusBarHeight();
        parent.setLayoutParams(params);

        playFragmentHelper.setReplace(true);
        Bundle bundle = new Bundle();
        bundle.putInt("titleHeight", getOtherHeight());
        playFragmentHelper.showFragment(VideoPlayerFragment.class, bundle);

        // The launch "type" (default -1) is forwarded unchanged to the main fragment as
        // "showType".
        int type = getIntent().getIntExtra("type", -1);
        Bundle b = new Bundle();
        b.putInt("showType", type);
        mainFragmentHelper.setReplace(true);
        mainFragmentHelper.showFragment(VideoNewMainFragment.class, b);
    }

    @Override
    protected void initView() {
        // buidTxt is assigned before super.initView() so it already exists when the base setup
        // runs.
        buidTxt = new BuidNewTxtIml();
        buidTxt.initInputDialog(this);
        super.initView();
    }

    /**
     * finish() sits in finally, so the screen closes even if release throws; the exception is
     * discarded.
     */
    @Override
    protected void leftClick() {
        try {
            release();
        } catch (Exception e) {
        } finally {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // An open tool fragment can veto leaving by returning false from canOnBackPressed. Unlike
        // leftClick, an exception from release still propagates here after finish().
        if (functionFragmentHelper.getCurrentFragment() != null) {
            if (!functionFragmentHelper.getCurrentFragment().canOnBackPressed()) {
                return;
            }
        }
        try {
            release();
        } finally {
            finish();
        }
    }

    @Override
    protected void onCreateToSaveInstanceState(Bundle savedInstanceState) {
        // "isSave" is the marker written in onSaveInstanceState; the value "save" means the
        // activity is being recreated from saved state.
        Bundle bundle = savedInstanceState;
        String json = bundle.getString("isSave", "");
        if (TextUtils.equals(json, "save")) {
            // 未保存而被关闭
            boolean isEmpty = TimelineData.instance().getClipInfoData().isEmpty();
        }
    }

    @Override
    public void onPlayContrastTouch(boolean isDown) {
        BaseFragment fragment = functionFragmentHelper.getCurrentFragment();
        if (fragment != null && fragment instanceof BaseVideoFragment2) {
            ((BaseVideoFragment2) fragment).onPlayContrastTouch(isDown);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("isSave", "save");
    }

    @Override
    public void refreshToMainFragment(int isSave) {
        BaseFragment fragment = mainFragmentHelper.getCurrentFragment();
        if (fragment != null && fragment instanceof VideoNewMainFragment) {
            ((VideoNewMainFragment) fragment).refreshToMainFragment(isSave);
        }
    }

    @Override
    protected void release() {
        // The isRelease check lets leftClick and onBackPressed both call this without releasing
        // the SDK twice.
        if (isRelease) return;
        NvSdk.release();
        RevokeHelper.getInstance().clear();
        super.release();
    }

    @Override
    protected void saveVideoSuccess(File file) {
        // Consumes the one-time ad-save permission checked in canSave.
        SpHelper.setAdSaveP(false);
        if (recordBean != null) { //保存过一次后，应该替换之前保存的地址
            recordBean.path = file.getAbsolutePath();
            recordBean.updateTime=String.valueOf(System.currentTimeMillis());
            recordBean.title = FileUtils.getFileNameNoExtension(file.getName());
            DbHelper.getInstance().saveRecord(recordBean);
            RxBus.getInstance().post(Integer.valueOf(1012));
        } else {
            // New records get isOver 100 and are kept in the field, so the next save takes the
            // update branch instead of adding another record.
            recordBean = new RecordBean();
            recordBean.isOver = 100;
            recordBean.path = file.getAbsolutePath();
            recordBean.updateTime = String.valueOf(System.currentTimeMillis());
            recordBean.title = FileUtils.getFileNameNoExtension(file.getName());
            DbHelper.getInstance().saveRecord(recordBean);
            RxBus.getInstance().post(Integer.valueOf(1012));
        }
    }

    @Override
    public void setCoverPath(String thumb) {
        BaseFragment fragment = playFragmentHelper.getCurrentFragment();
        if (fragment != null && fragment instanceof VideoPlayerFragment) {
            ((VideoPlayerFragment) fragment).setCoverPath(thumb);
        }
    }

    @Override
    public void setSelectAudioInfo(BaseInfo audio) {
        BaseFragment fragment = mainFragmentHelper.getCurrentFragment();
        if (fragment != null && fragment instanceof VideoNewMainFragment) {
            ((VideoNewMainFragment) fragment).setSelectAudioInfo(audio);
        }
    }

    @Override
    public void showFunsFragment(Class<? extends BaseVideoFragment2> clazz, Bundle bundle) {
        stopEngine();
        BaseFragment fragment = mainFragmentHelper.getCurrentFragment();
        if (fragment != null && fragment instanceof VideoNewMainFragment) {
            ((VideoNewMainFragment) fragment).changeIsInMain(false);
        }
        AnimationHelper.show(flFunction);
        functionFragmentHelper.showFragment(clazz, bundle);
        setBarAnim(false);
    }

    @Override
    public void showPhotoCutView(boolean show) {
        BaseFragment fragment = playFragmentHelper.getCurrentFragment();
        if (fragment != null && fragment instanceof VideoPlayerFragment) {
            ((VideoPlayerFragment) fragment).showPhotoCutView(show);
        }
    }

    @Override
    public void showPlayCOntroll(boolean show) {
        // The play button and the time label are always shown or hidden together.
        ivControll.setVisibility(show ? View.VISIBLE : View.GONE);
        tvTime.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPlayContrastView(boolean show) {
        BaseFragment fragment = playFragmentHelper.getCurrentFragment();
        if (fragment != null && fragment instanceof VideoPlayerFragment) {
            ((VideoPlayerFragment) fragment).showPlayContrastView(show);
        }
    }

    @Override
    public void showSizeChangeView(boolean show) {
        BaseFragment fragment = playFragmentHelper.getCurrentFragment();
        if (fragment != null && fragment instanceof VideoPlayerFragment) {
            ((VideoPlayerFragment) fragment).showSizeChangeView(show);
        }
    }

    @Override
    public void showVoiceChangeView(boolean show) {
        BaseFragment fragment = playFragmentHelper.getCurrentFragment();
        if (fragment != null && fragment instanceof VideoPlayerFragment) {
            ((VideoPlayerFragment) fragment).showVoiceChangeView(show);
        }
    }

    @Override
    public boolean toPlay() {
        // While a tool fragment is open it handles playback and isPlayOver is reset first;
        // otherwise the base class plays the timeline.
        BaseFragment fragment = functionFragmentHelper.getCurrentFragment();
        if (fragment != null && fragment instanceof BaseVideoFragment2) {
            isPlayOver = false;
            return ((BaseVideoFragment2) fragment).toPlay();
        } else {
            return super.toPlay();
        }
    }
}
