/*
 * Drives the app's account, sign-in, VIP price and payment flows under Robolectric, mostly
 * starting from the main screen and checking dialogs, toasts, RxBus events and which requests
 * reached the server. For the whole class, a separate JDK process runs stubs/server/Server.java on
 * a free local port. Its temporary directory holds the price JSON that tests rewrite, and a log
 * whose new lines are counted to tell which requests arrived. Before each test, setUp calls
 * AppTestSupport.newProcess, clears the pay and share singletons, serves the unmodified prices and
 * marks the log's current length. Helpers then follow the intents each screen starts, swap in a
 * share SDK whose WeChat answers sign-in, and feed pay results through the WeChat pay entry
 * activity.
 */
package com.login.acticity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calravel.recorder.AppTestSupport.activityClass;
import static com.calravel.recorder.AppTestSupport.bindServices;
import static com.calravel.recorder.AppTestSupport.idle;
import static com.calravel.recorder.AppTestSupport.newProcess;
import static com.calravel.recorder.AppTestSupport.next;
import static com.calravel.recorder.AppTestSupport.server;
import static com.calravel.recorder.AppTestSupport.serverGone;
import static com.calravel.recorder.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.api.bean.VipInfoBean;
import com.calravel.recorder.AppTestSupport;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.activity.SettingActivity2;
import com.calravel.recorder.ui.activity.SplashActivity;
import com.calravel.recorder.ui.cut.dialog.NeadRewardDialog;
import com.calravel.recorder.wxapi.WXPayEntryActivity;
import com.lib.pay.R;
import com.lib.pay.WxPay;
import com.login.UserManager;
import com.login.VipManager;
import com.login.adapter.VipAdapter;
import com.login.dialog.PaySuccessDialog;
import com.login.dialog.ShiYongCallback;
import com.login.pay.Pay;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.ui.dialog.LoadingDialog;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * Account / VIP / pay jobs, each run from the launcher screen against the server stand-in
 * (stubs/server, run as its own JDK process and reached through the JVM proxy setting).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The server JVM, started once for the class in startServer and destroyed in stopServer.
     */
    private static Process server;
    /**
     * Temporary directory passed to the server as its second argument; it holds the server's
     * config, the price JSON it serves and its merged output log.
     */
    private static Path data;
    /**
     * Number of log lines present when the current test began; requests() skips them, so each test
     * counts only the requests it caused.
     */
    private static int logMark;
    /**
     * Controller of the settings screen last opened by openSettings, kept so refresh can pause and
     * resume that same activity.
     */
    private static ActivityController<SettingActivity2> settingsScreen;
    /**
     * Every String posted on RxBus during the test, in order; tests look here for the login and
     * logout events.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Subscription that fills events; it is disposed after each test so an old subscriber cannot
     * keep adding to a finished test's list.
     */
    private Disposable bus;

    @BeforeClass
    public static void startServer() throws Exception {
        // The two files are copied so tests can rewrite the served prices without touching
        // stubs/server.
        data = Files.createTempDirectory("server");
        for (String f : new String[]{"server.properties", "vip_price.json"}) {
            Files.copy(Paths.get("stubs/server", f), data.resolve(f));
        }
        int port;
        // Binding port 0 lets the OS pick a free port; the socket closes at once so the server can
        // bind the same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The JDK runs the single source file directly; stderr is merged into the log so
        // requests() sees all output in one file.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/Server.java",
                String.valueOf(port), data.toString()).redirectErrorStream(true)
                .redirectOutput(data.resolve("log").toFile()).start();
        // it compiles its source first: on a busy machine that may take a while
        for (long end = System.nanoTime() + 60_000_000_000L; ; ) {
            // Polls with a plain connect every 20 ms; past the 60 s deadline the last IOException
            // is rethrown and the whole class fails.
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (System.nanoTime() > end) throw e;
                Thread.sleep(20);
            }
        }
        // The port reaches AppTestSupport only after the server accepts connections.
        server(port);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        serverGone();
        // destroy then waitFor, so the process has exited before its files are deleted.
        server.destroy();
        server.waitFor();
        // Files.delete throws on a missing path, so teardown fails if the server removed any
        // listed file.
        for (String f : new String[]{"server.properties", "vip_price.json", "log", ""}) {
            Files.delete(data.resolve(f));
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs first, so the singletons cleared next are not rebuilt from a previous test's
        // process state.
        newProcess();
        // Nulls each class's static instance so the next getInstance builds a fresh one; a WeChat
        // app id kept in Pay by an earlier test would otherwise satisfy the waits on
        // Pay.getWxAppId.
        reset(Pay.class, WxPay.class, UMShareAPI.class);
        // With no types, the pristine price JSON is written back, undoing any rewrite by the
        // previous test.
        serveMessageTypes();
        // ISO-8859-1 maps every byte to a character, so reading the log never fails on malformed
        // input.
        logMark = Files.readAllLines(data.resolve("log"), StandardCharsets.ISO_8859_1).size();
        // Subscribed before any screen starts, so events posted while the app starts are caught
        // too.
        bus = RxBus.getInstance().toObservable(String.class).subscribe(events::add);
    }

    @After
    public void tearDown() throws Exception {
        bus.dispose();
        // Drops the UMShareAPI subclass that weChatAnswers may have installed, so it cannot answer
        // sign-in in a later test.
        reset(UMShareAPI.class);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void weChatLoginNeedsTheAgreementAndFailsWithoutWeChat() throws Exception {
        Activity login = openLogin(openSettings(startApp()));
        // The phone entry stays hidden while the served prices list the channel under no message
        // type.
        assertEquals(View.GONE, login.findViewById(R.id.tvPhoneLogin).getVisibility());
        // Without the agreement box (llYsXy) ticked, the login tap only shows a toast.
        login.findViewById(R.id.llLogin).performClick();
        assertEquals("请先同意服务协议和隐私政策！", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.llYsXy).performClick();
        // No replacement share SDK is installed, so the sign-in attempt fails at once and no
        // loading dialog is left up.
        login.findViewById(R.id.llLogin).performClick();
        assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(loadingShown());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void weChatLoginLeftWithoutAnAnswerIsCancelled() throws Exception {
        Activity settings = openSettings(startApp());
        settings.findViewById(R.id.rlPermission).performClick();
        // For a guest, rlPermission starts an intent that is replayed here into LoginActivity.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next(settings)).setup();
        // With null, the SDK calls only onStart, so the loading dialog stays up and no result ever
        // arrives.
        weChatAnswers(null);
        login.get().findViewById(R.id.llYsXy).performClick();
        login.get().findViewById(R.id.llLogin).performClick();
        assertTrue(loadingShown());
        // WeChat takes the foreground; the user comes back without signing in
        login.pause().stop().restart().start().resume();
        // No toast after 1400 ms of idle, but one 200 ms later, so the cancel is reported by a
        // delay of between 1.4 and 1.6 s after resuming, not by the resume itself.
        idle(1400);
        assertNull(ShadowToast.getTextOfLatestToast());
        idle(200);
        assertEquals("登录被取消！", ShadowToast.getTextOfLatestToast());
        assertFalse(loadingShown());
    }

    @Test
    public void weChatAuthDataSignsInOnTheServerAndFillsTheSettingsHeader() throws Exception {
        Activity settings = openSettings(startApp());
        Activity login = signIn(settings);
        assertTrue(events.contains("user_login"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Opened from the settings header, the login screen finishes without starting another
        // screen.
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The header reads the account only when settings resumes, so it is brought back to the
        // front first.
        refresh(settings);
        assertEquals("小明", text(settings, R.id.tv_name));
        assertTrue(text(settings, R.id.tv_id).startsWith("u"));
        assertEquals("退出登录", text(settings, R.id.login_btn));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.set_zhuxiao).getVisibility());
        assertFalse(VipManager.getInstance().isVip());
    }

    @Test
    public void phoneLoginWithTheTestAccount() throws Exception {
        // Type 200 lists the app's channel, which makes the phone login entry visible.
        serveMessageTypes(200);
        Activity settings = openSettings(startApp());
        settings.findViewById(R.id.login_btn).performClick();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next(settings)).setup();
        View phone = login.get().findViewById(R.id.tvPhoneLogin);
        assertEquals(View.VISIBLE, phone.getVisibility());
        login.get().findViewById(R.id.llYsXy).performClick();
        phone.performClick();
        // LoginActivity starts the number screen for a result, and that result finishes the login
        // screen at the end of this test.
        Intent intent = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        Activity number = Robolectric.buildActivity(LoginNumberActivity.class, intent).setup().get();
        assertEquals("账号登录", text(number, R.id.batch_action_title));

        // Checks run in order: empty phone, then empty password, then the server's answer, which
        // refuses the other number.
        assertEquals("手机号不能为空", enter(number, "", "123456"));
        assertEquals("密码不能为空", enter(number, "13800000000", ""));
        assertEquals("请输入正确的手机号和密码", enter(number, "13800000001", "123456"));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals("登录成功", enter(number, "13800000000", "123456"));
        assertTrue(UserManager.getInstance().isTestUser());
        assertEquals("测试账号", UserManager.getInstance().getNickName());
        // Four attempts but one user_login event: failed attempts post nothing.
        assertEquals(1, Collections.frequency(events, "user_login"));
        assertTrue(number.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(number).getResultCode());

        shadowOf(login.get()).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void vipPageShowsTheCachedPricesThenTheServers() throws Exception {
        Activity settings = openSettings(startApp());
        signIn(settings);
        // The server's prices change after app start, so the remark tells cached data from fresh
        // data; String.replace changes every item whose remark is empty.
        Files.write(data.resolve("vip_price.json"), prices().replace("\"remark\": \"\"}", "\"remark\": \"限时\"}")
                .getBytes(StandardCharsets.UTF_8));
        settings.findViewById(R.id.rlPermission).performClick();
        ActivityController<VipActivity> page = Robolectric.buildActivity(VipActivity.class, next(settings)).create();
        Activity vip = page.get();
        // the list the start of the app cached shows at once, before the server answers
        RecyclerView list = vip.findViewById(R.id.rvVip);
        assertEquals("", ((VipAdapter) list.getAdapter()).getData().get(0).getRemark());
        // The rest of the lifecycle starts the price request; the wait below ends when row 0's
        // discount badge shows the new remark.
        page.start().postCreate(null).resume().visible();
        assertEquals("会员中心", text(vip, R.id.batch_action_title));
        waitFor(() -> row(vip, 0).findViewById(R.id.tv_discount).getVisibility() == View.VISIBLE);

        View month = row(vip, 0), year = row(vip, 2);
        assertEquals("月度会员", text(month, R.id.tv_name));
        assertEquals("19.9", text(month, R.id.tv_wx_price));
        assertEquals("限时", text(month, R.id.tv_discount));
        assertEquals("30天所有功能无限使用", text(month, R.id.tv_desp));
        assertEquals(View.GONE, month.findViewById(R.id.rlAllMoney).getVisibility());
        assertEquals("90天所有功能无限使用", text(row(vip, 1), R.id.tv_desp));
        assertEquals("推荐", text(year, R.id.tv_discount));
        assertEquals("一年所有功能无限使用,便宜更划算", text(year, R.id.tv_desp));
        assertEquals(View.VISIBLE, year.findViewById(R.id.rlAllMoney).getVisibility());
        assertEquals("￥358.8", text(year, R.id.tvAllMoney));
        // Badge drawables per row in list order: month, quarter, year.
        int[] badges = {R.mipmap.pay_ic_yue, R.mipmap.pay_ic_ji, R.mipmap.pay_ic_nian};
        for (int i = 0; i < badges.length; i++) {
            ImageView badge = row(vip, i).findViewById(R.id.ivVipType);
            assertEquals(badges[i], shadowOf(badge.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void payingByWeChatWhileTheServerSaysUnpaidKeepsTheUserNonVip() throws Exception {
        Activity vip = openVip();
        // Row 2 is the yearly plan; its pay dialog shows that plan's price.
        Dialog pay = choose(vip, 2);
        assertEquals("99.9", text(pay, R.id.tv_price));
        pay.findViewById(R.id.ll_wechat_container).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        // Pay's WeChat app id appears only once the order answer has been handled.
        waitFor(() -> "wx0000000000000000".equals(Pay.getWxAppId()));
        assertTrue(loadingShown());

        // WeChat is not on the host: the test hands its pay answer to the entry activity as the SDK does
        weChatPayAnswers(0);
        assertFalse(loadingShown());
        assertTrue(paySuccessShown());
        waitFor(() -> ShadowToast.showedToast("vip获取失败，请联系客服"));
        // The success dialog closes once polling gives up with the failure toast.
        assertFalse(paySuccessShown());
        assertFalse(VipManager.getInstance().isVip());
        assertFalse(vip.isFinishing());
        // One VipInfo request happens before paying, as the cancelled-pay test shows, so the poll
        // after payment made three requests.
        assertEquals(3, requests("/api/Vip/VipInfo") - 1);
        // Five more idle seconds add no request: polling stops after its third try.
        idle(5000);
        assertEquals(3, requests("/api/Vip/VipInfo") - 1);
    }

    @Test
    public void logOutClearsTheAccount() throws Exception {
        Activity settings = openSettings(startApp());
        signIn(settings);
        // Refreshed so the header button acts as logout before it is tapped.
        refresh(settings);
        settings.findViewById(R.id.login_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否退出登录?", text(dialog, R.id.tv_content));
        dialog.findViewById(R.id.tv_sure).performClick();
        // Runs the work the confirm posted before the account state is checked.
        idle(0);
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(events.contains("user_login_out"));
        assertEquals("登录", text(settings, R.id.login_btn));
        assertEquals(View.GONE, settings.findViewById(R.id.set_zhuxiao).getVisibility());
    }

    @Test
    public void cancellingTheAccountAsksTheServer() throws Exception {
        Activity settings = openSettings(startApp());
        signIn(settings);
        refresh(settings);
        settings.findViewById(R.id.set_zhuxiao).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否注销登录账号?", text(dialog, R.id.tv_content));
        dialog.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> ShadowToast.showedToast("已注销登录"));
        // One CancelLogin request, after which the account is cleared locally as a logout is.
        assertEquals(1, requests("/api/User/CancelLogin"));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(events.contains("user_login_out"));
        assertEquals("登录", text(settings, R.id.tv_name));
    }

    @Test
    public void rewardGateLeadsAGuestToLoginThenToTheVipPage() throws Exception {
        Activity main = startApp();
        new NeadRewardDialog(main, NeadRewardDialog.TO_VIDEO_EDIT).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlToVip).performClick();
        // A guest is sent to sign-in with neadVip set.
        Intent intent = next(main);
        assertTrue(intent.getBooleanExtra("neadVip", false));
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        weChatAnswers(weChatUser());
        login.findViewById(R.id.llYsXy).performClick();
        login.findViewById(R.id.llLogin).performClick();
        // With neadVip, a successful sign-in goes on to the VIP page.
        assertEquals(VipActivity.class.getName(), next(login).getComponent().getClassName());

        // Now signed in, the same button opens the VIP page directly.
        new NeadRewardDialog(main, NeadRewardDialog.TO_VIDEO_EDIT).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlToVip).performClick();
        assertEquals(VipActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void trialDialogsOfferOneTryOnlyWhenTheChannelHasType100() throws Exception {
        // Type 100 lists the app's channel under the trial message type.
        serveMessageTypes(100);
        Activity main = startApp();
        // An array holds the count because the lambda can capture only effectively final locals.
        final int[] tries = {0};
        ShiYongCallback onTry = () -> tries[0]++;
        assertTrue(VipManager.getInstance().showPayDialog(main, onTry));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该功能需要升级为VIP方可使用,新用户可免费试用一次!", text(dialog, R.id.tv_content));
        // For a guest, the try button leads to sign-in without neadVip, while rlToVip in the
        // second dialog adds it.
        dialog.findViewById(R.id.tv_cancel).performClick();
        Intent intent = next(main);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("neadVip"));

        assertTrue(VipManager.getInstance().showPayDialog2(main, onTry));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvToSeeVideo).getVisibility());
        dialog.findViewById(R.id.rlToVip).performClick();
        intent = next(main);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("neadVip", false));

        // Once signed in, the try button runs the callback exactly once.
        signIn(openSettings(main));
        VipManager.getInstance().showPayDialog(main, onTry);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals(1, tries[0]);
        vipByTestCode();
        // As a VIP the user gets no dialog and showPayDialog returns false.
        assertFalse(VipManager.getInstance().showPayDialog(main, onTry));
    }

    @Test
    public void agreementLinksOpenTheH5PageWithTheirTitles() throws Exception {
        // On this launch the splash shows a dialog whose text carries two clickable links.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.dlg_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(content);
            Intent intent = next(splash);
            // Each link is matched to its page by the text at its span start.
            boolean terms = text.toString().substring(text.getSpanStart(link)).startsWith("《用户服务协议》");
            assertH5(intent, terms ? "用户服务协议" : "隐私政策",
                    "http://p.vendor.example/1/" + (terms ? "yhxy" : "yszc") + "/default.html");
        }

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_agreement).performClick();
        assertH5(next(login), "用户协议", "http://p.vendor.example/1/yhxy/default.html");
        login.findViewById(R.id.tv_protocol).performClick();
        assertH5(next(login), "隐私政策", "http://p.vendor.example/1/yszc/default.html");

        // Without key_url the H5 page loads nothing.
        Intent noUrl = new Intent().putExtra("key_title", "隐私政策");
        Activity h5 = Robolectric.buildActivity(H5Activity.class, noUrl).setup().get();
        assertNull(shadowOf((android.webkit.WebView) h5.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aboutPageShowsTheVersion() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于", text(about, R.id.batch_action_title));
        // The version text on the about page.
        assertEquals("1.0.0", text(about, R.id.tvCode));
    }

    // ---------------------------------------------------------------- rules

    /** Message type 300 hides WeChat pay: the order goes by Alipay, which the app cannot pay, so only the loading ends. */
    @Test
    public void type300HidesWeChatPayAndAlipayOrdersEndUnpaid() throws Exception {
        serveMessageTypes(300);
        Activity vip = openVip();
        Dialog pay = choose(vip, 0);
        assertEquals(View.GONE, pay.findViewById(R.id.ll_wechat_container).getVisibility());
        pay.findViewById(R.id.tv_pay).performClick();
        // Waits for the order request, then for the loading to close.
        waitFor(() -> requests("/api/Pay/PayInfo") == 1);
        waitFor(() -> !loadingShown());
        // The order body is logged, so its PayType field can be counted like a path.
        assertEquals(1, requests("\"PayType\":1"));
        // Still only the VipInfo request made before paying: no poll follows.
        assertEquals(1, requests("/api/Vip/VipInfo"));
    }

    /** WeChat reports the payment cancelled (-2): no success dialog, no VIP poll. */
    @Test
    public void payCancelledInWeChatOnlyEndsTheLoading() throws Exception {
        Activity vip = openVip();
        Dialog pay = choose(vip, 0);
        pay.findViewById(R.id.ll_wechat_container).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        // Both conditions mean the order answer was handled and the page waits for WeChat.
        waitFor(() -> Pay.getWxAppId() != null && loadingShown());
        weChatPayAnswers(-2);
        // Gives any polling five seconds to show itself before counting.
        idle(5000);
        assertFalse(loadingShown());
        assertFalse(paySuccessShown());
        assertEquals(1, requests("/api/Vip/VipInfo"));
    }

    // ---------------------------------------------------------------- helpers

    /** The launcher screen of a user who agreed before, followed to the main screen. */
    private static Activity startApp() {
        // Marks the agreement as already accepted, so startApp goes on to the main screen.
        SpHelper.setFirst(false);
        bindServices();
        return AppTestSupport.startApp().get();
    }

    private static Activity openSettings(Activity main) throws Exception {
        // Runs pending main-thread work so the settings button is ready before it is tapped.
        idle(0);
        main.findViewById(com.calravel.recorder.R.id.flSet).performClick();
        // The controller is kept for refresh.
        settingsScreen = Robolectric.buildActivity(SettingActivity2.class, next(main)).setup();
        return settingsScreen.get();
    }

    private static Activity openLogin(Activity settings) throws Exception {
        settings.findViewById(R.id.login_btn).performClick();
        return follow(settings);
    }

    /** Signs in from the settings header through WeChat, which hands the user's auth data. */
    private static Activity signIn(Activity settings) throws Exception {
        Activity login = openLogin(settings);
        weChatAnswers(weChatUser());
        login.findViewById(R.id.llYsXy).performClick();
        login.findViewById(R.id.llLogin).performClick();
        // Sign-in goes through the server, so the test waits until the login screen finishes.
        waitFor(login::isFinishing);
        return login;
    }

    private Activity openVip() throws Exception {
        Activity settings = openSettings(startApp());
        signIn(settings);
        settings.findViewById(R.id.rlPermission).performClick();
        Activity vip = Robolectric.buildActivity(VipActivity.class, next(settings)).setup().get();
        // the page refreshes its prices with its loading shown: an order starts once that answer is in, as a
        // user's tap comes after it (the page has one loading for both requests)
        waitFor(() -> requests("/api/Vip/VipPrice") >= 3 && !loadingShown());
        return vip;
    }

    private static Dialog choose(Activity vip, int position) {
        // Tapping a row opens the pay dialog for that plan.
        row(vip, position).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        return pay;
    }

    /** Only test code makes a VIP: the server stand-in never does. */
    private static void vipByTestCode() {
        VipInfoBean info = new VipInfoBean();
        info.setVipType(1);
        info.setVipEndTime("2099-12-31 12:30:00");
        // Saved only on the device; the server never reports a VIP.
        VipManager.getInstance().saveVipInfo(info);
    }

    private static Map<String, String> weChatUser() {
        Map<String, String> user = new HashMap<>();
        user.put("openid", "o-test");
        user.put("unionid", "un-test");
        user.put("name", "小明");
        // The icon URL is left empty.
        user.put("iconurl", "");
        return user;
    }

    /**
     * WeChat is not on the host: the share/sign-in SDK is replaced for this test by one whose WeChat
     * hands the user's auth data, or, with null, is left by the user without an answer.
     */
    private static void weChatAnswers(final Map<String, String> user) throws Exception {
        // Replaces the SDK's static singleton with a subclass whose getPlatformInfo answers
        // synchronously.
        ReflectionHelpers.setStaticField(UMShareAPI.class, "instance", new UMShareAPI() {
            @Override
            public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
                listener.onStart(platform);
                // ACTION_GET_PROFILE with the map is the profile answer the login screen reads.
                if (user != null) listener.onComplete(platform, UMShareAPI.ACTION_GET_PROFILE, user);
            }
        });
    }

    /** WeChat's pay answer reaches WXPayEntryActivity, which hands it on as the WeChat SDK calls back. */
    private static void weChatPayAnswers(int errCode) {
        // The entry activity is set up, then handed the response directly, as the SDK's callback
        // would.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        // Runs the work that the result posted, so dialog state can be checked right away.
        idle(0);
    }

    private static Activity follow(Activity from) {
        Intent next = next(from);
        // activityClass resolves which activity the intent names, so the caller need not know the
        // screen.
        return Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    /** The settings screen comes back to the front. */
    private static void refresh(Activity settings) {
        // refresh must act on the screen openSettings opened.
        assertTrue(settings == settingsScreen.get());
        // pause then resume runs onResume, where the header is filled again.
        settingsScreen.pause().resume();
    }

    private static boolean loadingShown() {
        return shown(LoadingDialog.class);
    }

    private static boolean paySuccessShown() {
        return shown(PaySuccessDialog.class);
    }

    private static boolean shown(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dismissed dialogs, so isShowing filters out the closed
            // ones.
            if (type.isInstance(dialog) && dialog.isShowing()) return true;
        }
        return false;
    }

    private static String enter(Activity number, String phone, String pass) {
        ((EditText) number.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) number.findViewById(R.id.et_pass)).setText(pass);
        // Returns the latest toast, which is an earlier one if this tap showed none.
        number.findViewById(R.id.llLogin).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void assertH5(Intent intent, String title, String url) {
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("key_url"));
        // The page is built from the same intent to check its title and the URL its WebView
        // loaded.
        Activity h5 = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        assertEquals(title, text(h5, R.id.batch_action_title));
        assertEquals(url, shadowOf((android.webkit.WebView) h5.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private static View row(Activity vip, int position) {
        RecyclerView list = vip.findViewById(R.id.rvVip);
        // Robolectric does no layout on its own; measuring and laying out at 1080x1920 makes the
        // list create view holders, and assertNotNull fails for rows outside that area.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    private static String text(Activity activity, int id) {
        // The three text overloads read a TextView from an activity, a view or a dialog.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** How many requests so far named the path (or held the text), from the server stand-in's log. */
    private static int requests(String part) throws IOException {
        int n = 0;
        List<String> lines = Files.readAllLines(data.resolve("log"), StandardCharsets.ISO_8859_1);
        for (String line : lines.subList(logMark, lines.size())) {
            // Plain substring matching, so a path or any logged body text can be counted.
            if (line.contains(part)) n++;
        }
        return n;
    }

    private static String prices() throws IOException {
        // Reads the pristine copy in stubs/server, not the served one in the temporary directory.
        return new String(Files.readAllBytes(Paths.get("stubs/server/vip_price.json")), StandardCharsets.UTF_8);
    }

    /** The server's price answer, with the app's channel ("default") listed under the given message types. */
    private static void serveMessageTypes(int... types) throws IOException {
        String json = prices();
        for (int type : types) {
            // Only the exact text with that spacing is changed; e.g. 200 turns "messageType": 200,
            // "downloadUrl": "" into the same entry with "default", and a type not present changes
            // nothing.
            json = json.replace("\"messageType\": " + type + ", \"downloadUrl\": \"\"",
                    "\"messageType\": " + type + ", \"downloadUrl\": \"default\"");
        }
        Files.write(data.resolve("vip_price.json"), json.getBytes(StandardCharsets.UTF_8));
    }

    private static void reset(Class<?>... singletons) {
        for (Class<?> type : singletons) {
            // The next getInstance on each class builds a new instance.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
    }
}
