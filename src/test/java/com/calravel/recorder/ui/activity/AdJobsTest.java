/*
 * Robolectric tests of the app's ad screens and reward gates. Each test starts as a fresh process
 * with its server unreachable, then drives the splash, splash ad, main, reward and music cut
 * screens through clicks, key events and the main looper's clock. It checks which screen starts
 * next, which dialog shows, and whether SpHelper's save unlock is set. The helpers at the end
 * build a later start at the splash ad screen, the main screen with its services bound, and a
 * reward screen for a given inType.
 */
package com.calravel.recorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calravel.recorder.AppTestSupport.bindServices;
import static com.calravel.recorder.AppTestSupport.idle;
import static com.calravel.recorder.AppTestSupport.media;
import static com.calravel.recorder.AppTestSupport.newProcess;
import static com.calravel.recorder.AppTestSupport.next;
import static com.calravel.recorder.AppTestSupport.noServer;
import static com.calravel.recorder.AppTestSupport.serverGone;
import static com.calravel.recorder.AppTestSupport.song;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calravel.recorder.AppTestSupport;
import com.calravel.recorder.R;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.cut.activity.MusicEditorCutActivity;
import com.calravel.recorder.ui.cut.dialog.NeadRewardDialog;
import com.calravel.recorder.ui.cut.dialog.RewardErreDialog;
import com.calravel.recorder.ui.dialog.MainRewardDialog;
import com.calravel.recorder.ui.dialog.RenameDialog;
import com.jalridex.base.AdBannerCallback;
import com.jalridex.show.AdBannerShow;
import com.syrifen.liblibrary.ui.dialog.LoadingDialog;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ads, run from the launcher screen through the ad SDK stand-in (whose init fails, so no
 * ad is ever served). The app's server is out of reach here (its proxy port is closed): the price
 * request fails, the channel has no "no ads" type, and the splash ad screen comes.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    @Before
    public void setUp() throws Exception {
        // Static singletons and folder paths outlive Robolectric's per-test application, so they
        // are reset before anything of the app runs.
        newProcess();
        // Every plain-HTTP request goes to a closed local port and fails at once.
        noServer();
    }

    @After
    public void tearDown() {
        // The proxy settings are JVM-wide system properties, so they are cleared to keep them out
        // of later test classes.
        serverGone();
    }

    @Test
    public void splashAdWaitsForTheSdkThenOpensMainOnce() throws Exception {
        Activity ad = splashAd();
        // The ad screen must consume both Back and Home: dispatchKeyEvent returns true for each
        // down event.
        for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME}) {
            assertTrue(ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // After 1400 ms the screen is still open and has started nothing. Only 400 ms later, at
        // 1800 ms in total, does it start MainActivity and finish.
        idle(1400);
        assertFalse(ad.isFinishing());
        assertNull(shadowOf(ad).getNextStartedActivity());
        idle(400);
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
        // Once the timed move has happened, a Skip click must not start MainActivity a second
        // time.
        ad.findViewById(R.id.tvGo2).performClick();
        assertNull(shadowOf(ad).getNextStartedActivity());
    }

    @Test
    public void skipOpensMainAtOnceAndOnlyOnce() throws Exception {
        Activity ad = splashAd();
        // Skip starts MainActivity with no idle at all. A further 3000 ms of clock then starts
        // nothing, so the timed move does not fire after it.
        ad.findViewById(R.id.tvGo2).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        idle(3000);
        assertNull(shadowOf(ad).getNextStartedActivity());
    }

    /** Consent starts the ad SDK with the app id of the settings file (assets/xmkj_data, CSJ.APPID). */
    @Test
    public void consentStartsTheAdSdkWithTheSettingsAppId() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No TTAdSdk line is logged before the privacy dialog is accepted.
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").isEmpty());
        // Accepting the terms logs exactly one init line, carrying app id 5000000, and the splash
        // then starts SplashAdActivity.
        ShadowDialog.getLatestDialog().findViewById(com.lib.pay.R.id.dlg_right_btn).performClick();
        assertEquals(1, ShadowLog.getLogsForTag("TTAdSdk").size());
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").get(0).msg.startsWith("init app 5000000 "));
        assertEquals(SplashAdActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    /** The main screen's reward dialog (inType 100): without an ad the screen stays, and nothing is unlocked. */
    @Test
    public void rewardedVideoFromTheMainRewardDialogStaysWithoutAnAd() throws Exception {
        Activity main = startApp();
        new MainRewardDialog(main).show();
        TextView watch = ShadowDialog.getLatestDialog().findViewById(R.id.tvToSeeVideo);
        // The check only looks at the label's ending text.
        assertTrue(watch.getText().toString().endsWith("赞助一次"));
        watch.performClick();
        // The click's started intent carries inType 100. Robolectric does not launch it, so it is
        // replayed into a new VideoRewardActivity.
        Intent intent = next(main);
        assertEquals(100, intent.getIntExtra("inType", 0));
        Activity reward = Robolectric.buildActivity(VideoRewardActivity.class, intent).setup().get();
        // A LoadingDialog was created but is not showing. The reward screen stays open, and
        // neither save flag is set.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(reward.isFinishing());
        assertFalse(SpHelper.isAdSaveP() || SpHelper.isAdSavedToday());
    }

    /** Any other inType (102, the save gates' video option): the failure dialog's button unlocks one save. */
    @Test
    public void failedRewardedVideoStillUnlocksOneSave() {
        Activity reward = reward(102);
        Dialog failure = ShadowDialog.getLatestDialog();
        // With no ad served, inType 102 shows the RewardErreDialog, and the unlock stays off until
        // its button is pressed.
        assertTrue(failure instanceof RewardErreDialog && failure.isShowing());
        assertFalse(SpHelper.isAdSaveP());
        failure.findViewById(R.id.tvToCutVideo).performClick();
        assertTrue(SpHelper.isAdSaveP());
        assertTrue(reward.isFinishing());
    }

    /** That unlock opens a save gate which stopped the non-VIP before: the music cut's save. */
    @Test
    public void theUnlockOpensASaveGate() throws Exception {
        // Storage is granted so the cut screen can read the song. The file holds 0 bytes, but the
        // metadata reader reports it as 20000 ms.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicInfo song = song(media("song.mp3", 20000, 0), 20000);
        ActivityController<MusicEditorCutActivity> screen =
                Robolectric.buildActivity(MusicEditorCutActivity.class, new Intent().putExtra("data", song)).setup();
        Activity cut = screen.get();
        // With no unlock, the save button shows NeadRewardDialog instead of going on.
        cut.findViewById(R.id.batch_action_right).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NeadRewardDialog);

        // The same failed reward flow as in the test above sets the unlock, and save then reaches
        // the RenameDialog.
        reward(102);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvToCutVideo).performClick();
        cut.findViewById(R.id.batch_action_right).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RenameDialog);
        // the engine's callbacks are the app's singletons: let go of this screen's
        screen.pause().stop().destroy();
    }

    @Test
    public void rewardedVideoOfflineFinishes() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device is offline.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity reward = reward(102);
        // Offline, the reward screen finishes at once behind its LoadingDialog and unlocks
        // nothing.
        assertTrue(reward.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(SpHelper.isAdSaveP());
    }

    /** inType 101 asks the second provider first, which the app does not hold: the loading stays. */
    @Test
    public void rewardedVideo101WaitsOnTheAbsentSecondProvider() {
        Activity reward = reward(101);
        // 5000 ms of clock leave the loading dialog showing and the screen open.
        idle(5000);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        assertFalse(reward.isFinishing());
    }

    @Test
    public void bannerIsClosedWhileTheSdkIsNotReady() throws Exception {
        // Events are kept in call order, so the assertion also checks that showView comes before
        // closed and that no received, show or noAd arrives.
        final List<String> events = new ArrayList<>();
        new AdBannerShow(startApp(), new AdBannerCallback() {
            public void onADReceiv() { events.add("received"); }
            public ViewGroup showView(View adView) { events.add("showView"); return null; }
            public void onNoAD() { events.add("noAd"); }
            public void onADShow() { events.add("show"); }
            public void onADClick() { events.add("click"); }
            public void onADClosed() { events.add("closed"); }
        }).load();
        idle(1000);
        assertEquals(Arrays.asList("showView", "closed"), events);
    }

    // ---------------------------------------------------------------- helpers

    /** A later start of the app, at the splash ad screen. */
    private static Activity splashAd() {
        // Marks this start as not the first. The splash then starts the splash ad screen, and
        // next() waits for that intent.
        SpHelper.setFirst(false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(SplashAdActivity.class, next(splash)).setup().get();
    }

    private static Activity startApp() {
        SpHelper.setFirst(false);
        // MainActivity binds both services on start, so their binders must be registered before it
        // is built.
        bindServices();
        return AppTestSupport.startApp().get();
    }

    private static Activity reward(int inType) {
        // The reward screen is built from an intent that carries nothing but inType.
        return Robolectric.buildActivity(VideoRewardActivity.class, new Intent().putExtra("inType", inType)).setup().get();
    }
}
