package com.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.api.bean.VipInfoBean;
import com.lib.pay.R;
import com.login.dialog.VipDialog;
import com.api.bean.VipPriceBean;
import com.api.callback.NeadAdCallback;
import com.google.gson.Gson;
import com.syrifen.liblibrary.utils.LibUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

/** VipManager's channel message types and VIP end time, and UserManager's "need ad" answer. */
@RunWith(RobolectricTestRunner.class)
public class VipManagerTest {

    @Before
    public void setUp() {
        LibUtils.init(RuntimeEnvironment.getApplication());
    }

    /** The manifest's channel is "default"; only the first entry of a type counts. */
    @Test
    public void messageTypeHoldsWhenItsFirstEntryListsTheChannel() {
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
        VipDialog dialog = new VipDialog(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        final int[] payType = {0};
        dialog.setCallback(new VipDialog.PayCallback() {
            @Override
            public void onPay(VipPriceBean.ShowPriceTypesBean priceBean, int selectIndex) {
                payType[0] = selectIndex;
            }
        });
        dialog.setPriceBean(new VipPriceBean.ShowPriceTypesBean());
        dialog.show();
        dialog.findViewById(R.id.tv_pay).performClick();
        assertEquals(2, payType[0]);
    }

    @Test
    public void isVipOnlyBeforeTheEndTime() {
        long day = 24 * 3600 * 1000L;
        assertTrue(vip(1, System.currentTimeMillis() + day));
        assertFalse(vip(1, System.currentTimeMillis() - day));
        assertFalse(vip(0, System.currentTimeMillis() + day));
    }

    private static boolean vip(int type, long end) {
        VipInfoBean info = new VipInfoBean();
        info.setVipType(type);
        info.setVipEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(end)));
        VipManager.getInstance().saveVipInfo(info);
        return VipManager.getInstance().isVip();
    }

    /** The server cannot be reached (its proxy port is closed): ads are needed, and the splash goes on. */
    @Test
    public void checkNeedAdAnswersAfterAFailedRequest() throws Exception {
        VipManager.getInstance().saveVipPrice(new VipPriceBean());
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            final Boolean[] answer = {null};
            UserManager.getInstance().checkNeedAd(activity, new NeadAdCallback() {
                @Override
                public void neadAd(boolean needAd) {
                    answer[0] = needAd;
                }
            });
            for (int i = 0; i < 500 && answer[0] == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Boolean.TRUE, answer[0]);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
