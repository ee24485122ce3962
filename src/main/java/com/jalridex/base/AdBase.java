/*
 * Resolves the provider-specific app id from DataHelper's shared data according to adType, which
 * subclasses set through setAdType; getAdId is an overridable hook that returns an empty string
 * here.
 */
package com.jalridex.base;

import com.syrifen.liblibrary.helper.DataHelper;

public class AdBase {

    protected AdType adType;

    public String getAppId() {
        String id;
        // adType must be set before this call, because a switch on a null enum throws.
        switch (adType) {
            case GDT:
                id = DataHelper.getInstance().getData().GDT.APPID;
                break;
            case CSJ:
                id = DataHelper.getInstance().getData().CSJ.APPID;
                break;
            case DEFULT:
            default:
                id = DataHelper.getInstance().getData().CSJ.APPID;
        }
        return id;
    }

    protected void setAdType(AdType adType) {
        this.adType = adType;
    }

    protected String getAdId(String spId) {
        return "";
    }


}
