/*
 * Tests VipManager's VIP check and its channel message types; the types come from a VipPriceBean
 * parsed with Gson, and the VIP check from a saved VipInfoBean. The pay dialog test shows those
 * types steering the VipDialog from the shared singleton, and each test starts from newProcess so
 * no earlier test's saved data can leak in.
 */
package com.login;

import static com.calravel.recorder.AppTestSupport.newProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.api.bean.VipInfoBean;
import com.lib.pay.R;
import com.login.dialog.VipDialog;
import com.api.bean.VipPriceBean;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** VipManager's channel message types and VIP end time. */
@RunWith(RobolectricTestRunner.class)
public class VipManagerTest {

    @Before
    public void setUp() {
        newProcess();
    }

    /** The manifest's channel is "default"; only the first entry of a type counts. */
    @Test
    public void messageTypeHoldsWhenItsFirstEntryListsTheChannel() {
        // 100 lists "default" among semicolon-separated channels; 200's first entry lacks it even
        // though its second has it; 300 is empty; 400's "defaults" is not an exact match; 101 has
        // no entry at all.
        VipManager.getInstance().saveVipPrice(new Gson().fromJson("{\"messageInfos\":["
                + "{\"messageType\":100,\"downloadUrl\":\"a;default;b\"},"
                + "{\"messageType\":200,\"downloadUrl\":\"a;b\"},{\"messageType\":200,\"downloadUrl\":\"default\"},"
                + "{\"messageType\":300,\"downloadUrl\":\"\"},{\"messageType\":400,\"downloadUrl\":\"defaults\"}]}",
                VipPriceBean.class));
        VipManager vip = VipManager.getInstance();
        assertTrue(vip.hasMessageType100());
        assertFalse(vip.hasMessageType200());
        assertFalse(vip.hasMessageType300());
        assertFalse(vip.hasMessageType400());
        assertFalse(vip.hasMessageType101());
    }

    /** Message type 400 hides Alipay for the channel: the pay dialog then pays by WeChat (2). */
    @Test
    public void vipDialogPaysByWeChatWhenTheChannelHidesAlipay() {
        VipManager.getInstance().saveVipPrice(new Gson().fromJson(
                "{\"messageInfos\":[{\"messageType\":400,\"downloadUrl\":\"default\"}]}", VipPriceBean.class));
        // Built on a plain FragmentActivity, so only the saved price data steers the dialog.
        VipDialog dialog = new VipDialog(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        final int[] payType = {0};
        dialog.setCallback(new VipDialog.PayCallback() {
            @Override
            public void onPay(VipPriceBean.ShowPriceTypesBean priceBean, int selectIndex) {
                payType[0] = selectIndex;
            }
        });
        // An empty price bean is enough, because the test checks only the payment index passed to
        // onPay.
        dialog.setPriceBean(new VipPriceBean.ShowPriceTypesBean());
        dialog.show();
        dialog.findViewById(R.id.tv_pay).performClick();
        assertEquals(2, payType[0]);
    }

    @Test
    public void isVipOnlyBeforeTheEndTime() {
        // 24 * 3600 * 1000 = 86400000 ms, one day.
        long day = 24 * 3600 * 1000L;
        assertTrue(vip(1, System.currentTimeMillis() + day));
        assertFalse(vip(1, System.currentTimeMillis() - day));
        // Type 0 is not VIP even when the end time has not passed.
        assertFalse(vip(0, System.currentTimeMillis() + day));
    }

    private static boolean vip(int type, long end) {
        VipInfoBean info = new VipInfoBean();
        info.setVipType(type);
        // The end time is saved as a local-time "yyyy-MM-dd HH:mm:ss" string, the same form used
        // by the VIP test in WorksJobsTest.
        info.setVipEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(end)));
        VipManager.getInstance().saveVipInfo(info);
        return VipManager.getInstance().isVip();
    }
}
