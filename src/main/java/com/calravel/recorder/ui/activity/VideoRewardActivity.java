/*
 * Plays one rewarded video ad and records the reward in SpHelper. The inType extra selects both
 * the ad source and what gets saved on completion. With 101 the source is MIX_START_GDT and
 * saveAdP1080Date is called. With 100 the source is MIX_START_CSJ and saveAdSaveTime is called.
 * Any other value, including the default 0, uses MIX_START_CSJ and calls setAdSaveP(true).
 */
package com.calravel.recorder.ui.activity;

import com.jalridex.base.AdRewardedVideoCallback;
import com.jalridex.base.AdStart;
import com.jalridex.base.AdType;
import com.jalridex.show.AdRewardedVideoShow;
import com.calravel.recorder.R;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.cut.dialog.RewardErreDialog;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.internet.NetWorkUtils;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.lib.pay.um.MobclickHelper;

@BindLayout(R.layout.activity_reward_ad)
public class VideoRewardActivity extends BaseActivity {
    private AdRewardedVideoShow videoShow;

    @Override
    protected void initView() {
        // Read before the ad object is built, because both the source choice and the callbacks
        // depend on it. It is 0 when the extra is absent.
        inType = getIntent().getIntExtra("inType", 0);
        // The loading indicator stays up from here until the ad either loads or fails.
        getLoading().show(null);
        boolean hd = inType == 101;
        videoShow = new AdRewardedVideoShow(VideoRewardActivity.this, hd ? AdStart.MIX_START_GDT : AdStart.MIX_START_CSJ, new AdRewardedVideoCallback() {
            @Override
            public void onRewardedVideoADLoad(AdType adType) {
                getLoading().hide(null);
                // The ad is shown as soon as it loads, and closing it finishes this activity.
                videoShow.show();
            }

            @Override
            public void onRewardedVideoStartPrepare(AdType adType) {

            }

            @Override
            public void onRewardedVideoOk(AdType adType) {

            }

            @Override
            public void onRewardedVideoAdClosed(AdType adType) {
                VideoRewardActivity.this.finish();
            }

            @Override
            public void onRewardedVideoInstall(AdType adType) {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(AdType adType) {
                getLoading().hide(null);
                // When offline, a failure just finishes. When online, a failure for type 100
                // leaves the activity open with loading hidden. Other types get RewardErreDialog,
                // whose cut option sets the same setAdSaveP flag as a completed video for those
                // types.
                if (!NetWorkUtils.isConnected()) {
                    finish();
                    return;
                }
                if (inType != 100) {
                    new RewardErreDialog(VideoRewardActivity.this).setRewardErreCallback(new RewardErreDialog.RewardErreCallback() {
                                @Override
                                public void onCutVideo() {
                                    MobclickHelper.onEvent(VideoRewardActivity.this, UmHelper.REWARD_ERROR_CUT);
                                    SpHelper.setAdSaveP(true);
                                    finish();
                                }
                            }

                    ).show();
                }
            }

            @Override
            public void onRewardedVideoCompleted(AdType adType) {
                MobclickHelper.onEvent(VideoRewardActivity.this, UmHelper.REWARD_COMPLETED);
                if (inType != 100) {
                    if (inType == 101) {
                        SpHelper.saveAdP1080Date();
                    } else {
                        SpHelper.setAdSaveP(true);
                    }
                } else {
                    SpHelper.saveAdSaveTime();
                }
            }
        });
        // Starts loading; the outcome arrives through onRewardedVideoADLoad or
        // onRewardedVideoAdFailedToLoad.
        videoShow.prepare();
    }

    /**
     * Stays 0 until initView reads the extra, and the callbacks read the field at the time they
     * run.
     */
    private int inType = 0;
}
