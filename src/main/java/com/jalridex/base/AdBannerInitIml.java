package com.jalridex.base;

import android.text.TextUtils;

import com.syrifen.liblibrary.helper.DataHelper;

import java.util.List;

/**
 * A banner provider, loading a banner of the size given by setSize.
 */
public abstract class AdBannerInitIml extends AdBaseIml<AdBannerCallback> {

    protected int width;
    protected int height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void load();

    public abstract void load(String appId, String spId);

    /**
     * The AD_ID of the configured banner slot whose TAG is tag; "" when there is none.
     */
    @Override
    protected String getAdId(String tag) {
        DataHelper.Data data = DataHelper.getInstance().getData();
        List<DataHelper.Data.AdsData> ids = (adType == AdType.GDT ? data.GDT : data.CSJ).BANNER_ID;
        if (ids != null) {
            for (DataHelper.Data.AdsData id : ids) {
                if (TextUtils.equals(id.TAG, tag)) return id.AD_ID;
            }
        }
        return "";
    }
}
