/*
 * Checks the settings screens: each test launches MainActivity, taps its settings button and
 * follows every started intent into a built activity. It then checks stored preferences, view
 * texts and visibility, dialogs, toasts, started intents and the recorder's saved row. setUp
 * resets the process, registers a fake media store, makes the media player report a 1 s clip and
 * collects every Integer posted on RxBus into busEvents. tearDown disposes that subscription and
 * destroys each screen and service the test kept. Screens are added to screens by build, newest
 * first. recordAndStop starts and stops a real recording and waits for bus code 1002 before
 * reading the first saved row.
 */
package com.calravel.recorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calravel.recorder.AppTestSupport.bindServices;
import static com.calravel.recorder.AppTestSupport.idle;
import static com.calravel.recorder.AppTestSupport.newProcess;
import static com.calravel.recorder.AppTestSupport.noServer;
import static com.calravel.recorder.AppTestSupport.serverGone;
import static com.calravel.recorder.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.api.bean.LoginBean;
import com.api.bean.VipInfoBean;
import com.api.bean.VipPriceBean;
import com.calravel.recorder.AppTestSupport;
import com.calravel.recorder.AppTestSupport.MediaStoreProvider;
import com.calravel.recorder.R;
import com.calravel.recorder.bean.RecordBean;
import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.helper.RecorderHelper;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.m.RecordCons;
import com.calravel.recorder.ui.emu.Bits;
import com.calravel.recorder.ui.emu.FPS;
import com.calravel.recorder.ui.emu.Ratio;
import com.calravel.recorder.ui.service.RecordBackService;
import com.google.gson.Gson;
import com.login.UserManager;
import com.login.VipManager;
import com.login.acticity.H5Activity;
import com.login.acticity.LoginActivity;
import com.login.acticity.VipActivity;
import com.syrifen.liblibrary.db.sp.SpUtil;
import com.syrifen.liblibrary.http.rx.RxBus;

import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings jobs, each run from the launcher screen: SplashActivity -> MainActivity ->
 * the recording page's settings button -> SettingActivity2 and the screens it opens; then the
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mainController;
    /**
     * Every Integer posted on RxBus since setUp, in posting order; tests read codes such as 1 and
     * 1002 from it.
     */
    private final List<Integer> busEvents = new ArrayList<>();
    private Disposable busSubscription;

    @Before
    public void setUp() throws Exception {
        newProcess();
        noServer();
        mediaStore = new MediaStoreProvider().register();
        // The host has no video decoder: the player learns a 1 s clip from any file, as the system's would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The subscription stays open for the whole test, so events posted from any screen or
        // service are captured.
        busSubscription = RxBus.getInstance().toObservable(Integer.class).subscribe(busEvents::add);
    }

    @After
    public void tearDown() {
        busSubscription.dispose();
        // Screens are destroyed newest first, because build inserts each one at index 0.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        for (ServiceController<?> service : services) {
            // The services that startApp bound are destroyed after the screens that used them.
            service.destroy();
        }
        serverGone();
    }

    // ---- jobs ----

    @Test
    public void qualityChoicesAreStoredShownAndSizeTheNextRecording() {
        // The picture quality row of the settings page.
        click(settings(), R.id.rlRecordHuaZhi);
        SettingQualityActivity quality = open(SettingQualityActivity.class);
        // The three labels, joined by single spaces, show the defaults before any choice.
        assertEquals("超清1080P 自动 自动", texts(quality, R.id.tvHz, R.id.tvBits, R.id.tvZl));
        click(quality, R.id.rlRecordFbl);
        // Each row opens a choice dialog, and clickInDialog taps one option in the latest dialog.
        clickInDialog(R.id.tv720);
        click(quality, R.id.rlBits);
        clickInDialog(R.id.tv5);
        click(quality, R.id.rlZl);
        clickInDialog(R.id.tv30);
        assertEquals("高清720P 5 Mbps 30 FPS", texts(quality, R.id.tvHz, R.id.tvBits, R.id.tvZl));
        // A choice closes its dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        RecordBean row = recordAndStop();
        // The default screen here is 320x470: 720 wide gives 1057, evened to 1056.
        assertEquals("RATION_720 720x1056 5000000", row.type + " " + row.width + "x" + row.height + " " + row.bitras);
    }

    @Test
    public void windowSwitchesAreStoredAndTheAnchorRowOpensTheCameraSettings() {
        // The overlay permission is granted on a system page; here the test grants it.
        ShadowSettings.setCanDrawOverlays(true);
        click(settings(), R.id.rlWindow);
        SettingWindowActivity window = open(SettingWindowActivity.class);
        // The bubble is on by default: a tap turns it off, a second on again.
        click(window, R.id.slideXuanFu);
        assertFalse(SpHelper.isVideoNeedXf());
        click(window, R.id.slideXuanFu);
        assertTrue(SpHelper.isVideoNeedXf());
        // "Hide while recording" is off by default (the bubble shows while recording).
        click(window, R.id.slideTm);
        assertFalse(SpHelper.isVideoRecShow());
        // The anchor row must start SettingAnchorActivity, which open asserts.
        click(window, R.id.rlAnchor);
        open(SettingAnchorActivity.class);
    }

    @Test
    public void cameraOverlayChoicesAreStoredUnderTheKeysTheOverlayReadsAndShown() {
        click(settings(), R.id.rlWindow);
        click(open(SettingWindowActivity.class), R.id.rlAnchor);
        SettingAnchorActivity anchor = open(SettingAnchorActivity.class);
        // The labels before any choice.
        assertEquals("前摄像头 矩形 3:4 中", texts(anchor, R.id.tvCamera, R.id.tvShape, R.id.tvSize, R.id.tvBigSmall));
        click(anchor, R.id.rlCamera);
        clickInDialog(R.id.tvPos);
        click(anchor, R.id.rlShape);
        clickInDialog(R.id.tvCir);
        click(anchor, R.id.rlSize);
        clickInDialog(R.id.tv43);
        click(anchor, R.id.rlBigSmall);
        clickInDialog(R.id.tvBig);
        // Turns the position switch off; the last field read below is therefore false.
        click(anchor, R.id.slidePositionChange);
        assertEquals("后摄像头 圆形 4:3 大", texts(anchor, R.id.tvCamera, R.id.tvShape, R.id.tvSize, R.id.tvBigSmall));
        // The getters return enum names, so one string covers all five stored values.
        assertEquals("POSTPOSITION CIRCLE S43 BIG false", SpHelper.getVideoCamera() + " " + SpHelper.getVideoShape() + " "
                + SpHelper.getVideoSize() + " " + SpHelper.getVideoBigSmall() + " " + SpHelper.isVideoPosition());
        // A new screen with no intent must read its labels back from the stored values.
        SettingAnchorActivity again = build(SettingAnchorActivity.class, null).get();
        assertEquals("后摄像头 圆形 4:3 大", texts(again, R.id.tvCamera, R.id.tvShape, R.id.tvSize, R.id.tvBigSmall));
    }

    @Test
    public void shakeSettingIsStoredAndReadWhenTheMainScreenHearsAShake() {
        MainActivity main = startApp();
        click(settings(main), R.id.rlYaoYao);
        SettingShakeActivity shake = open(SettingShakeActivity.class);
        click(shake, R.id.slideYaoYao);
        assertFalse(SpHelper.isVideoShake());
        // Cleared so that only events from the hearShake call below are counted.
        busEvents.clear();
        // Called directly on the activity, with no sensor, so only the stored switch decides the
        // outcome.
        main.hearShake();
        // With shaking off, code 1 is not posted.
        assertFalse(busEvents.contains(1));
        // A fresh screen shows the stored "off": one tap turns it on again.
        click(build(SettingShakeActivity.class, null).get(), R.id.slideYaoYao);
        assertTrue(SpHelper.isVideoShake());
        main.hearShake();
        // 1: show the floating window (not recording)
        assertTrue(busEvents.contains(1));
    }

    @Test
    public void albumSwitchIsStoredRestoredAndPutsTheSavedRecordingInTheAlbum() {
        SettingActivity2 settings = settings();
        // slideZdXc starts on, so this tap stores off.
        click(settings, R.id.slideZdXc);
        assertFalse(SpHelper.isZdXc());
        // A fresh screen shows the stored "off": one tap turns it on again.
        click(build(SettingActivity2.class, null).get(), R.id.slideZdXc);
        assertTrue(SpHelper.isZdXc());

        RecordBean row = recordAndStop();
        // With the switch on, the saved file ends in .mp4 and exists. Its path is the DATA column
        // of the media store row, and a scan broadcast names it.
        assertTrue(row.path, row.path.endsWith(".mp4"));
        assertTrue(new File(row.path).exists());
        assertEquals(row.path, mediaStore.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(scanned(row.path));
    }

    @Test
    public void aboutPageAndTheLinkRows() {
        // The channel "default" has message type 200 (as the server's price answer would say).
        channelTypes(200);
        SettingActivity2 settings = settings();
        click(settings, R.id.rlAbout);
        AboutActivity about = open(AboutActivity.class);
        // The version label of the about page.
        assertEquals("v1.0.0", texts(about, R.id.tvVersion));
        // The flag the five-tap egg clears.
        SpUtil.putBoolean("record", "nead_daochu", true);
        // Five taps on rlYs trigger the egg.
        for (int i = 0; i < 5; i++) {
            click(about, R.id.rlYs);
        }
        assertEquals("已开启免广告导出彩蛋！！！", ShadowToast.getTextOfLatestToast());
        assertFalse(SpHelper.isNeedDaochu());
        // rlTs shows because channelTypes(200) stored a channel of type 200.
        assertEquals(View.VISIBLE, about.findViewById(R.id.rlTs).getVisibility());
        click(about, R.id.rlTs);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The push choice is stored as "tskg" under "about", and the row's title text changes with
        // it.
        assertTrue(SpUtil.getBoolean("about", "tskg", false));
        assertEquals("开启广告推送", texts(about, R.id.tv_item_setting_title));

        click(settings, R.id.rlXy);
        Intent agreement = startedIntent(H5Activity.class);
        assertEquals("用户协议", agreement.getStringExtra("key_title"));
        // Both page URLs end with the manifest channel name, "default".
        assertTrue(agreement.getStringExtra("key_url").endsWith("/yhxy/default.html"));
        click(settings, R.id.rlYs);
        assertTrue(startedIntent(H5Activity.class).getStringExtra("key_url").endsWith("/yszc/default.html"));
        // rlQQ copies a fixed number to the clipboard and shows a toast.
        click(settings, R.id.rlQQ);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("QQ群复制成功", ShadowToast.getTextOfLatestToast());
        // rlPingLun opens an ACTION_VIEW intent with a market URI for the app's package.
        click(settings, R.id.rlPingLun);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.calravel.recorder", market.getDataString());
    }

    @Test
    public void accountHeaderFollowsLoginVipAndLogout() {
        // The controller is kept so the screen can be paused and resumed after the login result is
        // stored.
        ActivityController<SettingActivity2> controller = settingsController();
        SettingActivity2 settings = controller.get();
        // When logged out, the name and the button both show the same login label.
        assertEquals("登录 登录", texts(settings, R.id.tv_name, R.id.login_btn));
        assertEquals(View.GONE, settings.findViewById(R.id.set_zhuxiao).getVisibility());
        click(settings, R.id.login_btn);
        startedIntent(LoginActivity.class);

        // Signing in happens on the login screen: here its result is stored as it would.
        UserManager.getInstance().saveLoginBean(new Gson().fromJson(
                "{\"nickName\":\"Ann\",\"userCode\":\"u42\",\"userHeader\":\"\"}", LoginBean.class));
        VipManager.getInstance().saveVipInfo(new Gson().fromJson(
                "{\"vipType\":1,\"vipEndTime\":\"2099-01-02 03:04:05\"}", VipInfoBean.class));
        // Resuming the screen rereads the stored login and VIP data.
        controller.pause().resume();
        // The VIP line shows only the date part of vipEndTime; the time of day is dropped.
        assertEquals("Ann u42 退出登录 vip到期时间:2099-01-02",
                texts(settings, R.id.tv_name, R.id.tv_id, R.id.login_btn, R.id.tv_vip_time));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.set_zhuxiao).getVisibility());

        // set_zhuxiao asks for confirmation in a dialog, which is dismissed here without
        // confirming.
        click(settings, R.id.set_zhuxiao);
        Dialog cancel = ShadowDialog.getLatestDialog();
        assertTrue(cancel.isShowing());
        assertEquals("是否注销登录账号?", ((TextView) cancel.findViewById(R.id.tv_content)).getText().toString());
        cancel.dismiss();

        // When logged in, login_btn asks to log out, and tv_sure confirms.
        click(settings, R.id.login_btn);
        Dialog logout = ShadowDialog.getLatestDialog();
        logout.findViewById(R.id.tv_sure).performClick();
        // Runs the work that the confirmation posted.
        idle(0);
        assertEquals("登录 登录", texts(settings, R.id.tv_name, R.id.login_btn));
        assertEquals(View.GONE, settings.findViewById(R.id.set_zhuxiao).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_vip_time).getVisibility());
        // The whole user row also opens the login screen once logged out.
        click(settings, R.id.ll_user);
        startedIntent(LoginActivity.class);
    }

    @Test
    public void permissionPageShowsHeldPermissionsAndAsksForMissingOnes() {
        // Only the microphone is held; the camera and overlay are not.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(settings(), R.id.rlSetPermission);
        ActivityController<SettingPermissionActivity> controller = openController(SettingPermissionActivity.class);
        SettingPermissionActivity page = controller.get();
        assertTrue(page.findViewById(R.id.ivHasRecordAudioPermission).isSelected());
        assertFalse(page.findViewById(R.id.ivHasCameraPermission).isSelected());
        assertFalse(page.findViewById(R.id.ivXuanFuPermission).isSelected());

        // A row whose permission is already held requests nothing.
        click(page, R.id.rlHasRecordAudioPermission);
        assertNull(shadowOf(page).getLastRequestedPermission());
        click(page, R.id.rlCameraPermission);
        // The library explains the camera permission first, then asks the system.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The user allows it: the system grants it and answers the request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Result 0 is PERMISSION_GRANTED; the page then marks the camera as held.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertTrue(page.findViewById(R.id.ivHasCameraPermission).isSelected());

        // The overlay row has no runtime request. It opens the system page, and the page is
        // checked again on resume.
        click(page, R.id.rlXuanFuPermission);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertTrue(page.findViewById(R.id.ivXuanFuPermission).isSelected());
    }

    @Test
    public void notificationBannerShowsWhileOffOpensSettingsAndEnablesTheRecordingNotification() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications start disabled, so MainActivity shows its banner.
        shadowOf(notifications).setNotificationsEnabled(false);
        MainActivity main = startApp();
        View banner = main.findViewById(R.id.llToNotifi);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The user allows notifications on the system page and comes back.
        shadowOf(notifications).setNotificationsEnabled(true);
        // Resuming rereads the notification setting; the banner hides.
        mainController.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
        // The record service has posted a foreground notification after the resume.
        assertNotNull(shadowOf(recordService).getLastForegroundNotification());
    }

    // ---- rules ----

    @Test
    public void recordConsPicksTheAutoBitRateBandAndTheStoredFrameRate() {
        startApp();
        // Ratio 480 with automatic bits and default frame rate.
        SpHelper.setVideoRatio(Ratio.RATION_480);
        SpHelper.setVideoBits(Bits.BZD);
        SpHelper.setVideoFps(FPS.FPS_DEFULT);
        // refresh reads the stored choices, so it is called again after each change.
        RecordCons cons = new RecordCons();
        cons.refresh();
        // 480x704 is in the 3.5 Mb/s band; "auto" frame rate is 25.
        assertEquals("480x704 3500000 25", cons.getWidth() + "x" + cons.getHeight() + " " + cons.getBitRate() + " " + cons.getFps());
        SpHelper.setVideoFps(FPS.FPS60);
        cons.refresh();
        assertEquals(60, cons.getFps());
    }

    @Test
    public void albumSwitchOffLeavesTheRecordingOutOfTheAlbum() {
        // slideZdXc starts on, so this one tap turns the album export off.
        click(settings(), R.id.slideZdXc);
        RecordBean row = recordAndStop();
        // With the switch off, the file keeps a non-mp4 name and no media store row is added.
        assertFalse(row.path.endsWith(".mp4"));
        assertTrue(mediaStore.rows.isEmpty());
    }

    @Test
    public void albumSwitchKeepsTheExportRewardGate() {
        startApp();
        // Export asks a non-VIP user for a reward while "nead_daochu" holds; the switch does not pass that.
        SpUtil.putBoolean("record", "nead_daochu", true);
        RecordBean row = recordAndStop();
        // The gate keeps the recording out of the album even though the switch is on by default.
        assertFalse(row.path.endsWith(".mp4"));
        assertTrue(mediaStore.rows.isEmpty());
    }

    @Test
    public void aboutPushRowNeedsChannelType200AndTheEggFiveTaps() {
        click(settings(), R.id.rlAbout);
        AboutActivity about = open(AboutActivity.class);
        // No channel type 200 was stored, so the push row stays hidden.
        assertEquals(View.GONE, about.findViewById(R.id.rlTs).getVisibility());
        SpUtil.putBoolean("record", "nead_daochu", true);
        // Four taps, one short of the egg, show no toast and leave the flag set.
        for (int i = 0; i < 4; i++) {
            click(about, R.id.rlYs);
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(SpHelper.isNeedDaochu());
    }

    @Test
    public void vipRowOpensLoginThenVipThenOnlyToasts() {
        SettingActivity2 settings = settings();
        // Logged out, the row opens the login screen.
        click(settings, R.id.rlPermission);
        startedIntent(LoginActivity.class);
        UserManager.getInstance().saveLoginBean(new Gson().fromJson("{\"userCode\":\"u42\"}", LoginBean.class));
        // Logged in without VIP, the row opens the VIP screen.
        click(settings, R.id.rlPermission);
        startedIntent(VipActivity.class);
        VipManager.getInstance().saveVipInfo(new Gson().fromJson(
                "{\"vipType\":1,\"vipEndTime\":\"2099-01-02 03:04:05\"}", VipInfoBean.class));
        click(settings, R.id.rlPermission);
        // As a VIP user, the row starts nothing and only toasts.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("您已是VIP会员", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipEndDateIsHiddenForChannelsWithType100() {
        // A channel of type 100 hides the VIP end line even for a logged-in VIP user.
        channelTypes(100);
        UserManager.getInstance().saveLoginBean(new Gson().fromJson("{\"userCode\":\"u42\"}", LoginBean.class));
        VipManager.getInstance().saveVipInfo(new Gson().fromJson(
                "{\"vipType\":1,\"vipEndTime\":\"2099-01-02 03:04:05\"}", VipInfoBean.class));
        SettingActivity2 settings = settings();
        assertEquals("退出登录", texts(settings, R.id.login_btn));
        assertEquals(View.GONE, settings.findViewById(R.id.tv_vip_time).getVisibility());
    }

    @Test
    public void permissionPageAsksForTheMicrophoneOnlyWhileItIsDenied() {
        click(settings(), R.id.rlSetPermission);
        SettingPermissionActivity page = open(SettingPermissionActivity.class);
        // Nothing was granted in this test, so the microphone row shows as not held, and a tap
        // requests RECORD_AUDIO.
        assertFalse(page.findViewById(R.id.ivHasRecordAudioPermission).isSelected());
        click(page, R.id.rlHasRecordAudioPermission);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void notificationBannerStaysWhenTheUserComesBackWithoutAllowing() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        MainActivity main = startApp();
        main.findViewById(R.id.llToNotifi).performClick();
        // The user returns with notifications still disabled.
        mainController.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llToNotifi).getVisibility());
        // No foreground notification is posted while notifications stay off.
        assertNull(shadowOf(recordService).getLastForegroundNotification());
    }

    // ---- helpers ----

    private MediaStoreProvider mediaStore;

    private RecordBackService recordService;
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private MainActivity startApp() {
        // bindServices returns the bound controllers, and the first one is the RecordBackService,
        // cast on the next line.
        services.addAll(bindServices());
        recordService = (RecordBackService) services.get(0).get();
        mainController = AppTestSupport.startApp();
        // MainActivity goes to the front of screens, so it is destroyed after any screen opened
        // from it.
        screens.add(0, mainController);
        idle(0);
        return mainController.get();
    }

    private SettingActivity2 settings() {
        return settings(startApp());
    }

    private SettingActivity2 settings(MainActivity main) {
        // flSet is the settings button; open asserts that SettingActivity2 was started.
        main.findViewById(R.id.flSet).performClick();
        return open(SettingActivity2.class);
    }

    private ActivityController<SettingActivity2> settingsController() {
        startApp().findViewById(R.id.flSet).performClick();
        return openController(SettingActivity2.class);
    }

    /** Starts a screen; it is closed after the test, so that its bus subscribers go with it. */
    private <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        // setup runs create, start and resume before the controller is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(0, controller);
        return controller;
    }

    private <T extends Activity> T open(Class<T> type) {
        return openController(type).get();
    }

    /** Builds the screen the app has just started, which must be of the given type. */
    private <T extends Activity> ActivityController<T> openController(Class<T> type) {
        // Uses the intent the app really started, so extras reach the built screen.
        return build(type, startedIntent(type));
    }

    private Intent startedIntent(Class<? extends Activity> type) {
        // Pops the next started intent; a second call returns the one after it, or null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Starts a recording through the recording helper and stops it as the stop button does (1003);
     * returns the saved row. The host has no screen capture: the recorder writes an empty file.
     */
    private RecordBean recordAndStop() {
        // Starts through the helper, without the panel or the capture prompt.
        RecorderHelper.getInstance().startRecordService();
        RxBus.getInstance().post(1003);
        // 1002 is the bus code this test waits on after posting 1003; the row is read only after
        // it arrives.
        waitFor(() -> busEvents.contains(1002));
        // Only the first row is read; each test starts a fresh process with an empty table.
        return DbHelper.getRecordDao().queryAll().get(0);
    }

    private boolean scanned(String path) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Matches a scan broadcast whose data is the file URI of the path.
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                    && ("file://" + path).equals(intent.getDataString())) {
                return true;
            }
        }
        return false;
    }

    /** The channel types the server's price answer lists for the manifest's channel "default". */
    private static void channelTypes(int... types) {
        StringBuilder infos = new StringBuilder();
        for (int type : types) {
            // Builds a JSON list with commas between entries; channelTypes(200) gives
            // {"messageInfos":[{"messageType":200,"downloadUrl":"default"}]}.
            infos.append(infos.length() == 0 ? "" : ",").append("{\"messageType\":").append(type).append(",\"downloadUrl\":\"default\"}");
        }
        VipManager.getInstance().saveVipPrice(new Gson().fromJson("{\"messageInfos\":[" + infos + "]}", VipPriceBean.class));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work that the click posted before the caller reads the screen.
        idle(0);
    }

    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(0);
    }

    private static String texts(Activity activity, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // Joins the texts with single spaces; the first text has no leading space.
            s.append(s.length() == 0 ? "" : " ").append(((TextView) activity.findViewById(id)).getText());
        }
        return s.toString();
    }
}
