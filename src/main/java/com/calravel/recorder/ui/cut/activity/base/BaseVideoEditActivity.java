/*
 * Abstract editor screen built on the activity_editor layout. It binds the action bar, playback
 * controls, time label and function panel. Three FragmentHelpers fill the video, main and function
 * containers. The play toggle, back and save buttons are routed through onClick. The heights of
 * the action bar, the function area and the control bar are tracked so subclasses can size content
 * and the top bar can slide in and out. Saving goes through rightClick, which checks for an
 * overlay track and canSave() before opening the inherited save dialog.
 */
package com.calravel.recorder.ui.cut.activity.base;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper;
import com.calravel.recorder.helper.DialogSaveProcessHelper;
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.cut.MainVideoTimelineHelper;
import com.calravel.recorder.ui.cut.fragment.VideoEmptyFragment;
import com.calravel.recorder.ui.cut.fragment.base.BaseVideoFragment2;
import com.calravel.recorder.utils.TimeUtils;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindLoading;
import com.syrifen.liblibrary.helper.FragmentHelper;
import com.syrifen.liblibrary.helper.ViewHelper;
import com.syrifen.liblibrary.helper.view_anim.AnimationHelper;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.lib.pay.um.MobclickHelper;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.timeline.TimelineUtil2;

@BindActivityInit(ActivityInitHelper.class)
@BindLayout(R.layout.activity_editor)
@BindLoading(DialogSaveProcessHelper.class)
public abstract class BaseVideoEditActivity extends BaseVideoActivity {

    protected FrameLayout flFunction;
    protected FrameLayout flFun;
    protected View batch_rl_action;
    protected View rlControl;
    protected View ivControll;
    protected TextView tvTime;

    protected FragmentHelper functionFragmentHelper;
    protected FragmentHelper playFragmentHelper;
    protected FragmentHelper mainFragmentHelper;
    private TextView batch_action_title;

    /**
     * These start as the heights declared in the layout params, not measured sizes. funsHeight
     * also changes through changeFlFunHeight.
     */
    protected int funsHeight;
    protected int controlHeight;
    protected int actionHeight;
    /**
     * The action bar starts visible, so setBarAnim(true) does nothing until the bar has been
     * hidden.
     */
    private boolean isVisibleBar = true;

    protected void changeFlFunHeight(int height) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flFun.getLayoutParams();
        layoutParams.height = height;
        flFun.setLayoutParams(layoutParams);

        // funsHeight is kept in sync so getOtherHeight and setBarAnim use the new height.
        funsHeight = layoutParams.height;
    }

    protected abstract boolean canSave();

    protected int getOtherHeight() {
        // Total vertical space taken by the fixed areas. Example: an action bar of 120, a function
        // area of 300, a control bar of 100 and a status bar of 60 give 580.
        return actionHeight + funsHeight + controlHeight + ResourceUtils.getStatusBarHeight();
    }

    @Override
    public void hidFunsFragment() {
        // Playback is stopped before the panel is hidden. Switching to VideoEmptyFragment leaves
        // the function container holding a blank fragment instead of the last tool.
        stopEngine();
        // 隐藏底部菜单栏
        ViewHelper.hide(flFunction);
        functionFragmentHelper.switchTo(VideoEmptyFragment.class);
    }

    @Override
    protected void initClick() {
        setOnClickListener(ivControll);
        setOnClickListener(R.id.batch_action_back);
        setOnClickListener(R.id.batch_action_right);
    }

    @Override
    protected void initView() {

        batch_rl_action = findViewById(R.id.batch_rl_action);
        rlControl = findViewById(R.id.rlControl);
        ivControll = findViewById(R.id.ivControll);
        tvTime = findViewById(R.id.tvTime);
        flFunction = findViewById(R.id.flFunction);
        flFun = findViewById(R.id.flFun);

        batch_action_title = findViewById(R.id.batch_action_title);

        // These casts assume the three views sit directly inside a LinearLayout.
        actionHeight = ((LinearLayout.LayoutParams) batch_rl_action.getLayoutParams()).height;
        funsHeight = ((LinearLayout.LayoutParams) flFun.getLayoutParams()).height;
        controlHeight = ((LinearLayout.LayoutParams) rlControl.getLayoutParams()).height;

        playFragmentHelper = new FragmentHelper(getSupportFragmentManager(), R.id.flVideo);
        mainFragmentHelper = new FragmentHelper(getSupportFragmentManager(), R.id.flMain);
        functionFragmentHelper = new FragmentHelper(getSupportFragmentManager(), R.id.flFunction);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivControll:
                // The selected state means playing, because onPlayStart sets it and onPlayStop
                // clears it. The state before the click is published first. If toPlay() returns
                // true, the default toggle is skipped.
                videoShareViewModel.playClick.setValue(ivControll.isSelected());
                if (toPlay()) return;

                if (ivControll.isSelected()) {
                    stopEngine();
                } else {
                    startPlay(getTimelineCurrentPosition(), getDuration());
                }
                break;
            case R.id.batch_action_back:
                leftClick();
                break;
            case R.id.batch_action_right:
                // Playback is stopped before the save flow starts.
                stopEngine();
                rightClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isPlay()) {
            stopEngine();
        }
    }

    @Override
    public void onPlayStart() {
        ivControll.setSelected(true);
    }

    @Override
    public void onPlayStop() {
        ivControll.setSelected(false);
    }

    @Override
    protected void onTimeChange(long time) {
        // Shows "current/total", with both values formatted from microseconds.
        tvTime.setText(TextUtils.concat(TimeUtils.formatMicros(time), "/", TimeUtils.formatMicros(getDuration())));
    }

    @Override
    protected void release() {
        try {
            // The fragments are cleared before the base release runs. Failures are ignored so the
            // base release always happens.
            functionFragmentHelper.clearAll();
            playFragmentHelper.clearAll();
            mainFragmentHelper.clearAll();
        } catch (Exception ignored) {

        }
        super.release();
    }

    @Override
    protected void rightClick() {
        NvsTimeline timeline = MainVideoTimelineHelper.getTimeline();
        // Saving is skipped when the shared timeline has no overlay video track, or when the
        // subclass refuses through canSave().
        if (TimelineUtil2.getOverlayVideoTrack(timeline) == null) {
            return;
        }

        if (!canSave()){
            return;
        }

        MobclickHelper.onEvent(this, UmHelper.saveVideoEdit);

        showSaveRenameDialog(timeline);
    }

    protected void setActionTitle(int titleStr) {
        if (batch_action_title != null) {
            batch_action_title.setText(titleStr);
        }
    }

    @Override
    public void showFunsFragment(Class<? extends BaseVideoFragment2> fragment, Bundle bundle) {
        // Playback is stopped before the panel opens, so a tool fragment starts on a paused
        // timeline.
        stopEngine();
        // 显示底部菜单栏
        AnimationHelper.showWithAnim(flFunction);
        functionFragmentHelper.switchFragment(fragment, bundle);
    }

    @Override
    public void setBarAnim(boolean flag) {
        // Repeated calls with the current state are ignored, so an animation is not restarted.
        if (isVisibleBar == flag) {
            return;
        }

        isVisibleBar = flag;

        // Animates from 0 to actionHeight over 500 ms. funsHeight stays fixed, so the function
        // area takes the space the bar gives up. Example: with a bar of 120 and funsHeight of 300,
        // hiding ends with a bar of 0 and flFun at 420. Showing ends at 120 and 300.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(actionHeight);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flFun.getLayoutParams();
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) batch_rl_action.getLayoutParams();
                int value = (int) animation.getAnimatedValue();
                // 可见
                if (isVisibleBar) {
                    layoutParams1.height = value;
                    layoutParams.height = funsHeight + (actionHeight - value);

                } else {
                    layoutParams1.height = actionHeight - value;
                    layoutParams.height = funsHeight + value;
                }

                flFun.setLayoutParams(layoutParams);
                batch_rl_action.setLayoutParams(layoutParams1);
            }
        });
        valueAnimator.start();

    }

    @Override
    public void setBarAnim2(boolean flag) {

    }
}
