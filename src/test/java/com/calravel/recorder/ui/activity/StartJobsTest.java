/*
 * Exercises the app from launch: the first-run privacy prompt and both of its answers, a later
 * start that skips dialogs, the main screen's tab switching, Back, and the rating prompt. Every
 * test begins from setUp's newProcess, noServer and bindServices, and tearDown calls serverGone.
 * Launch paths are followed by reading the intent an activity started, through next() or shadowOf,
 * and building the activity it names with Robolectric. startApp() gives a controller on
 * MainActivity after the launch path, and repeated calls in one test count as repeated starts of
 * the app.
 */
package com.calravel.recorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.calravel.recorder.AppTestSupport.bindServices;
import static com.calravel.recorder.AppTestSupport.newProcess;
import static com.calravel.recorder.AppTestSupport.next;
import static com.calravel.recorder.AppTestSupport.noServer;
import static com.calravel.recorder.AppTestSupport.serverGone;
import static com.calravel.recorder.AppTestSupport.startApp;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.api.bean.VipPriceBean;
import com.calravel.recorder.R;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.dialog.HaoPingDialog;
import com.calravel.recorder.ui.fragment.MainEditFragment;
import com.calravel.recorder.ui.fragment.MainFragment2;
import com.calravel.recorder.ui.fragment.WorkFragment;
import com.calravel.recorder.utils.ForegroundCallbacks;
import com.google.gson.Gson;
import com.login.VipManager;
import com.login.dialog.PrivacyDialog;
import com.syrifen.liblibrary.adapter.FmtBaseAdapter;
import com.syrifen.liblibrary.ui.widget.LibViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** The start from the launcher to the main screen, its tabs, Back and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the first test depends on this giving first-run state, so that
        // the privacy dialog shows.
        newProcess();
        noServer();
        bindServices();
    }

    @After
    public void tearDown() {
        // Pairs with noServer() in setUp.
        serverGone();
    }

    @Test
    public void firstStartAsksConsentAndReachesMainThroughTheSplashAd() throws Exception {
        // On a first start the splash screen opens the privacy dialog at once.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog declined = ShadowDialog.getLatestDialog();
        assertTrue(declined instanceof PrivacyDialog && declined.isShowing());
        // The left button declines; the splash finishes, and the foreground tracker has not been
        // created.
        declined.findViewById(com.lib.pay.R.id.dlg_left_btn).performClick();
        assertTrue(splash.isFinishing());
        // The private static field is read by reflection, so the check does not go through
        // getInstance().
        assertNull(ReflectionHelpers.getStaticField(ForegroundCallbacks.class, "instance"));

        // Declining stored no consent, so a second launch builds a new privacy dialog, which
        // assertNotSame checks.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotSame(declined, privacy);
        assertTrue(privacy instanceof PrivacyDialog && privacy.isShowing());
        // The right button accepts, which clears the first-start flag.
        privacy.findViewById(com.lib.pay.R.id.dlg_right_btn).performClick();
        assertFalse(SpHelper.isFirst());
        // next() gives the intent the splash screen started.
        Intent ad = next(splash);
        assertEquals(SplashAdActivity.class.getName(), ad.getComponent().getClassName());
        Activity splashAd = Robolectric.buildActivity(SplashAdActivity.class, ad).setup().get();
        // the ad SDK answers no ad: on to the main screen
        assertEquals(MainActivity.class.getName(), next(splashAd).getComponent().getClassName());
        // the libraries are up: the foreground tracker follows this app's activities
        assertTrue(ForegroundCallbacks.getInstance().isForeground());
    }

    /** On a channel whose price list holds message type 200 (no ads), a later start goes straight to MainActivity. */
    @Test
    public void laterStartShowsNoDialogAndReachesMain() throws Exception {
        // Marks the app as already started once, so no privacy dialog is due.
        SpHelper.setFirst(false);
        VipManager.getInstance().saveVipPrice(new Gson().fromJson(
                "{\"messageInfos\":[{\"messageType\":200,\"downloadUrl\":\"default\"}]}", VipPriceBean.class));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Null means no dialog at all was shown in this process.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tabsShowRecordingWorksAndEditPages() {
        // startApp() follows the launch path; get() gives the MainActivity it reached.
        MainActivity main = startApp().get();
        LibViewPager pager = main.findViewById(R.id.vpMain);
        int[] tabs = {R.id.flHome, R.id.flVideo, R.id.flEdit};
        Class<?>[] pages = {MainFragment2.class, WorkFragment.class, MainEditFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Runs the posted work of the tab click before the pager's current item is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The page is looked up through the pager's adapter at the current index and checked
            // by class only.
            Fragment page = ((FmtBaseAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            assertSame(pages[i], page.getClass());
            assertTrue(page.getView().isShown());
            // Exactly one tab is selected, the one just clicked: i == j holds only for it.
            for (int j = 0; j < tabs.length; j++) {
                assertEquals(i == j, main.findViewById(tabs[j]).isSelected());
            }
            if (page instanceof WorkFragment) {
                TabLayout works = page.getView().findViewById(R.id.tabWork);
                // The works page's tab titles, in display order.
                String[] names = {"录制", "截图", "剪辑", "音乐"};
                assertEquals(names.length, works.getTabCount());
                for (int t = 0; t < names.length; t++) {
                    assertEquals(names[t], works.getTabAt(t).getText().toString());
                }
            } else if (page instanceof MainEditFragment) {
                // The edit page's two tool lists hold 5 and 2 tiles.
                assertEquals(5, ((RecyclerView) page.getView().findViewById(R.id.rvVideoCut)).getAdapter().getItemCount());
                assertEquals(2, ((RecyclerView) page.getView().findViewById(R.id.rvVideoCl)).getAdapter().getItemCount());
            } else {
                assertNotNull(page.getView().findViewById(R.id.ivUp));
            }
        }
    }

    @Test
    public void backGoesHomeWithoutFinishing() {
        MainActivity main = startApp().get();
        // Back must send the user to the home screen with a toast instead of closing the main
        // screen.
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals("已切换到后台运行", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void ratingDialogShowsOnceOnALaterStart() {
        // The first start in this process shows the privacy dialog and no rating dialog.
        startApp();
        // the last dialog is the splash screen's privacy terms: the main screen showed none
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        // A second start in the same process counts as a later start, where the rating dialog
        // appears.
        MainActivity second = startApp().get();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof HaoPingDialog && rating.isShowing());
        // This button closes the dialog and starts an ACTION_VIEW intent.
        rating.findViewById(R.id.tvToPinglin).performClick();
        assertFalse(rating.isShowing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(second).getNextStartedActivity().getAction());
        startApp();
        // A third start created no new dialog, so the latest one is still the rating dialog: it
        // shows only once.
        assertSame(rating, ShadowDialog.getLatestDialog());
    }
}
