/*
 * Fetches the remote file "android_cad.json", decides from it whether ads should show for this
 * build's channel, saves the answer through SpHelper and reports it to an optional callback. Any
 * failed request counts as "no ads".
 */
package com.calravel.recorder.ui.mvvm;

import android.text.TextUtils;

import com.calravel.recorder.bean.AdBean;
import com.calravel.recorder.helper.SpHelper;
import com.syrifen.liblibrary.mvvm.BaseViewModel;
import com.syrifen.liblibrary.mvvm.ModuleCallback;
import com.syrifen.liblibrary.mvvm.ModuleResult;
import com.syrifen.liblibrary.utils.GsonUtils;
import com.lib.pay.um.MobclickHelper;

import java.util.List;

public class FileMessageViewModel extends BaseViewModel {


    /**
     * Returns false when the JSON cannot be parsed, and true for any version other than 100. For
     * version 100 it returns the nead flag of the first entry whose name equals the channel, or
     * false if no entry matches. Example: with version 100 and entries {a:true, b:false} on
     * channel b, the result is false.
     */
    private boolean parseAdNeed(String string) {
        AdBean adBean = GsonUtils.fromJson(string, AdBean.class);
        if (adBean == null) {
            return false;
        }
        if (adBean.version == 100) {
            List<AdBean.DataBean> data = adBean.data;
            for (AdBean.DataBean dataBean : data) {
                if (TextUtils.equals(MobclickHelper.getChannel(), dataBean.name)) {
                    return dataBean.nead;
                }
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * The result is persisted before the callback runs, so the stored flag is already up to date
     * when onAdResult is called; the callback may be null.
     */
    public void getAdNead(final AdCallback adCallback) {
        getModule(FileMessageModel.class)
                .fileMessage("android_cad.json")
                .enqueue(new ModuleCallback<String>() {
                    @Override
                    public void onModuleCallback(ModuleResult<String> result) {
                        if (result.isSuccess()) {
                            boolean parseAdNeed = parseAdNeed(result.data);
                            SpHelper.setAdShowHttp(parseAdNeed);
                            if (adCallback != null) {
                                adCallback.onAdResult(parseAdNeed);
                            }
                        } else {
                            // A failed request stores false, which overwrites any earlier true.
                            SpHelper.setAdShowHttp(false);
                            if (adCallback != null) {
                                adCallback.onAdResult(false);
                            }
                        }
                    }
                });
    }

    public interface AdCallback {
        void onAdResult(boolean b);
    }
}
