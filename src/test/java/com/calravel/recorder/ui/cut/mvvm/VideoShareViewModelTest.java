/*
 * Checks that an event on the view model's timelineConect reaches only the observers registered
 * before it is set or sent, each value once and in order.
 */
package com.calravel.recorder.ui.cut.mvvm;

import static org.junit.Assert.assertEquals;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoShareViewModelTest {

    /**
     * Each value delivered is appended to the list, so the assertions can compare what an observer
     * saw and in what order.
     */
    private static Observer<Integer> into(final List<Integer> list) {
        return new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                list.add(value);
            }
        };
    }

    @Test
    public void anEventReachesOnlyTheScreensWatchingWhenItIsSent() {
        // setup() resumes the activity, so observers bound to it are active and get values at
        // once.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoShareViewModel model = ViewModelProviders.of(screen).get(VideoShareViewModel.class);
        List<Integer> early = new ArrayList<>();
        List<Integer> late = new ArrayList<>();

        model.timelineConect.observeEvent(screen, into(early));
        model.timelineConect.setValue(1);
        model.timelineConect.observeEvent(screen, into(late));
        model.timelineConect.send(2);

        assertEquals(Arrays.asList(1, 2), early);
        // Registered after 1 was set, the late observer gets only 2, so a held value is not
        // replayed to a new observer.
        assertEquals(Arrays.asList(2), late);
    }
}
