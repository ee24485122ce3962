/*
 * Caches the user's VIP status and the price and message configuration in a singleton. Each value
 * is read lazily from one SpUtil store under its own key and replaced by the matching save method.
 * isVip decides membership from the stored type and end time, and hasMessageType checks whether a
 * numbered message entry lists the current distribution channel. The pay-dialog helpers open a
 * dialog only for non-VIP users. The two static refresh methods bind a UserViewModel to an
 * activity and send a request, whose results are handled by observers of that view model.
 */
package com.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.api.UserViewModel;
import com.api.bean.VipInfoBean;
import com.api.bean.VipPriceBean;
import com.syrifen.liblibrary.db.sp.SpUtil;
import com.syrifen.liblibrary.mvvm.BaseViewModel;
import com.lib.pay.um.MobclickHelper;
import com.login.dialog.NeadPayDialog;
import com.login.dialog.NeadPayDialog2;
import com.login.dialog.ShiYongCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * VIP相关
 */
public class VipManager {
    //价格变动通知事件
    public static final String priceEvent = "vip_price";
    //保存的sp 名字
    private static final String vipSpName = "vip_xm_name";
    //保存的用户vip信息key
    private static final String vipInfoKey = "vip_xm_key";
    //保存的价格信息key
    private static final String vipPriceKey = "vip_price_key";
    //vip信息
    private VipInfoBean vipInfo;
    //价格信息
    private VipPriceBean vipPrice;
    //实例
    private static VipManager instance;
    //时间格式
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 获取管理示例
     */
    public static VipManager getInstance() {
        // Same double-checked locking as UserManager: the inner test stops two threads that both
        // saw null from each creating an instance.
        if (instance == null) {
            synchronized (VipManager.class) {
                if (instance == null) {
                    instance = new VipManager();
                }
            }
        }

        return instance;
    }

    /**
     * 加载vip用户信息
     */
    private void loadVipInfo() {
        // Storage is read only while the cache is empty; saveVipInfo replaces the cache
        // afterwards.
        if (vipInfo == null) {
            vipInfo = (VipInfoBean) SpUtil.readObject(vipSpName, vipInfoKey);
            //为空就进行创建
            if (vipInfo == null) {
                vipInfo = new VipInfoBean();
            }
        }
    }

    /**
     * 加载价格信息
     */
    private void loadVipPrice() {
        if (vipPrice == null) {
            // Price data shares the VIP store but has its own key, so saving VIP info never
            // overwrites it.
            vipPrice = (VipPriceBean) SpUtil.readObject(vipSpName, vipPriceKey);
            //为空就进行创建
            if (vipPrice == null) {
                vipPrice = new VipPriceBean();
                // Empty lists let list display and the message loop run on first launch without a
                // null check on these lists.
                vipPrice.setMessageInfos(new ArrayList<>());
                vipPrice.setShowPriceTypes(new ArrayList<>());
            }
        }
    }

    /**
     * 获取价格信息
     */
    public VipPriceBean getVipPrice() {
        // Returns the cached object itself, so a caller's changes show in later reads until the
        // next saveVipPrice.
        loadVipPrice();
        return vipPrice;
    }

    /**
     * 获取vip结束时间
     */
    public String getVipEndTime() {
        loadVipInfo();
        return vipInfo.getVipEndTime();
    }


    /**
     * 当前渠道是否开启类型100
     */
    public boolean hasMessageType100() {
        return hasMessageType(100);
    }

    /**
     * 当前渠道是否开启类型101
     */
    public boolean hasMessageType101() {
        return hasMessageType(101);
    }

    /**
     * 无广告
     */
    public boolean hasMessageType200() {
        // UserManager.checkNeedAd treats true here as "no ads needed".
        return hasMessageType(200);
    }

    /**
     * 当前渠道是否开启类型300
     */
    public boolean hasMessageType300() {
        return hasMessageType(300);
    }

    /**
     * 当前渠道是否开启类型400
     */
    public boolean hasMessageType400() {
        return hasMessageType(400);
    }

    /**
     * 是否是vip
     */
    public boolean isVip() {
        loadVipInfo();
        // VIP requires a type above zero and a non-empty end time later than now; for example,
        // type 0 is never VIP, and type 1 with an empty end time is not VIP.
        int vipType = vipInfo.getVipType();
        if (vipType > 0) {
            //判读是否过期
            String vipEndTime = vipInfo.getVipEndTime();
            if (!TextUtils.isEmpty(vipEndTime)) {
                try {
                    // Parsed with the pattern yyyy-MM-dd HH:mm:ss in device local time; an end
                    // time equal to the current millisecond counts as expired.
                    long time = dateFormat.parse(vipEndTime).getTime();
                    long current = System.currentTimeMillis();
                    if (time > current) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A non-empty end time that fails to parse is treated as VIP.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 非vip时显示会员弹窗
     */
    public boolean showPayDialog2(Context context, ShiYongCallback shiYongCallback) {
        // Returns false and shows nothing for a VIP, and true once the dialog has been shown.
        if (isVip()) {
            return false;
        }
        NeadPayDialog2 neadPayDialog2 = new NeadPayDialog2(context);
        neadPayDialog2.setCallback(shiYongCallback);
        neadPayDialog2.show();
        return true;
    }

    /**
     * 刷新价格
     */
    public static void refreshVipPrice(FragmentActivity activity) {
        UserViewModel userViewModel = BaseViewModel.bind(activity, UserViewModel.class);
        // The response is handled by whoever observes this view model's price data; nothing here
        // saves it.
        userViewModel.vipPrice();
    }

    /**
     * 保存vip信息
     */
    public void saveVipInfo(VipInfoBean vipInfoBean) {
        this.vipInfo = vipInfoBean;
        // Cache and storage change together; the account-cancel flow passes an empty bean here to
        // clear membership.
        SpUtil.saveObject(vipInfoBean, vipSpName, vipInfoKey);
    }

    /**
     * 保存价格
     */
    public void saveVipPrice(VipPriceBean vipPriceBean) {
        this.vipPrice = vipPriceBean;
        SpUtil.saveObject(vipPriceBean, vipSpName, vipPriceKey);
    }

    /**
     * 该类型的第一条消息的渠道列表里是否包含当前渠道
     */
    private boolean hasMessageType(int type) {
        // Any exception in the lookup, such as a null downloadUrl or a failing channel lookup, is
        // caught and the method returns false.
        try {
            loadVipPrice();
            List<VipPriceBean.MessageInfosBean> messageInfos = vipPrice.getMessageInfos();
            if (messageInfos == null) {
                return false;
            }
            for (VipPriceBean.MessageInfosBean messageInfosBean : messageInfos) {
                // Only the first entry with this type is checked: the break stops the loop there
                // even when its channel list has no match, so later entries of the same type are
                // ignored.
                if (messageInfosBean.getMessageType() == type) {
                    String downloadUrl = messageInfosBean.getDownloadUrl();
                    if (!downloadUrl.isEmpty()) {
                        // downloadUrl is read as a semicolon-separated channel list; for example
                        // "a;b" gives true for channel "b" and false for channel "c".
                        String[] split = downloadUrl.split(";");
                        String currentChannel = MobclickHelper.getChannel();
                        for (String channel : split) {
                            if (TextUtils.equals(channel, currentChannel)) {
                                return true;
                            }
                        }
                    }
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 非vip时显示会员弹窗
     */
    public boolean showPayDialog(Context context, ShiYongCallback shiYongCallback) {
        // Same rule as showPayDialog2 but opens NeadPayDialog: false for a VIP, true once shown.
        if (VipManager.getInstance().isVip()) {
            return false;
        }
        NeadPayDialog neadPayDialog = new NeadPayDialog(context);
        neadPayDialog.setCallback(shiYongCallback);
        neadPayDialog.show();
        return true;
    }

    /**
     * 刷新会员详情
     */
    public static void refreshVipInfo(FragmentActivity activity) {
        // No request is made for a logged-out user, that is, one with an empty user code.
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        UserViewModel userViewModel = BaseViewModel.bind(activity, UserViewModel.class);
        userViewModel.vipInfo();
    }
}
