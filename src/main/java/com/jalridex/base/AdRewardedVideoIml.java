package com.jalridex.base;

import android.text.TextUtils;

import com.syrifen.liblibrary.helper.DataHelper;

import java.util.List;

/**
 * A rewarded-video provider: prepareAd requests an ad, load() shows it once isLoaded().
 */
public abstract class AdRewardedVideoIml extends AdBaseIml<AdRewardedVideoCallback> {

    protected String appId;
    protected String spId;

    public abstract boolean isLoaded();

    public abstract void load();

    public abstract void prepareAd();

    public abstract void prepareAd(String appId, String spId);

    /**
     * The AD_ID of the configured reward slot whose TAG is tag; "" when there is none.
     */
    @Override
    protected String getAdId(String tag) {
        DataHelper.Data data = DataHelper.getInstance().getData();
        List<DataHelper.Data.AdsData> ids = (adType == AdType.GDT ? data.GDT : data.CSJ).REWARD_ID;
        if (ids != null) {
            for (DataHelper.Data.AdsData id : ids) {
                if (TextUtils.equals(id.TAG, tag)) return id.AD_ID;
            }
        }
        return "";
    }
}
