package com.calravel.recorder.m;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.calravel.recorder.db.WorksListTest;
import com.calravel.recorder.helper.RecorderHelper;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.emu.Ratio;
import com.calravel.recorder.ui.service.RecordBackService;
import com.syrifen.liblibrary.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The recording size that RecordCons works out from the settings and the device's encoders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RecordConsTest {

    @Test
    public void shortSideFollowsTheRatioAndLandscapeSwapsTheSides() {
        Application app = RuntimeEnvironment.getApplication();
        WorksListTest.bindable(app, RecordBackService.class);
        // Lists the encoders that RecordCons checks the size against.
        RecorderHelper.getInstance().init(app);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        int longSide = 720 * (metrics.heightPixels + ResourceUtils.getNavigationBarHeight()) / metrics.widthPixels;
        longSide -= longSide % 2;

        SpHelper.setVideoRatio(Ratio.RATION_720);
        SpHelper.setUpRight(true);
        RecordCons cons = new RecordCons();
        assertEquals(Ratio.RATION_720, cons.refresh());
        assertEquals(720 + "x" + longSide, cons.getWidth() + "x" + cons.getHeight());

        SpHelper.setUpRight(false);
        cons.refresh();
        assertEquals(longSide + "x" + 720, cons.getWidth() + "x" + cons.getHeight());
    }
}
