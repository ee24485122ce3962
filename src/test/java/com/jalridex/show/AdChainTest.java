package com.jalridex.show;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jalridex.base.AdSplashCallback;
import com.jalridex.base.AdType;
import com.syrifen.liblibrary.utils.LibUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The ad chain with the ad SDK stand-in, whose init always fails: the splash ends in "no ad". */
@RunWith(RobolectricTestRunner.class)
public class AdChainTest {

    @Test
    public void splashAnswersNoAdWhenTheAdSdkFails() {
        LibUtils.init(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AdShowInit.initAd(activity);
        final List<String> events = new ArrayList<>();
        new AdSplashShow(activity, new AdSplashCallback() {
            public boolean neadAd() { return true; }
            public void next() { events.add("next"); }
            public View showSkip() { return null; }
            public ViewGroup showView() { return null; }
            public void onADPresent(AdType type) { events.add("present"); }
            public void onADDismissed() { events.add("dismissed"); }
            public void onNoAD() { events.add("noAd"); }
            public void onADClicked(AdType type) { events.add("clicked"); }
            public void onADTick(long l) { }
        }).load();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("[noAd]", events.toString());
    }
}
