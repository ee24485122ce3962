/*
 * Checks that an RxBusInit for Integer, bound to a set-up activity, passes its callback only
 * Integer posts. These come through getInstance on the test thread and through getDefault from
 * another thread. Delivery stops once the activity is destroyed. The main looper is idled after
 * the posts so that deliveries queued there run before the assertions.
 */
package com.syrifen.liblibrary.http.rx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** RxBus events reach a subscriber bound to an activity, as MainActivity binds one, until the activity is destroyed. */
@RunWith(RobolectricTestRunner.class)
public class RxBusInitTest {

    @Test
    public void deliversToBoundSubscriberUntilOwnerDestroyed() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        final List<Integer> got = new ArrayList<>();
        new RxBusInit<Integer>(Integer.class, controller.get(), new RxBusCallback<Integer>() {
            @Override
            public void rxBusNext(Integer value) {
                got.add(value);
            }
        });
        RxBus.getInstance().post(1004);
        // A String post: the expected list shows the Integer subscriber must skip it.
        RxBus.getDefault().post("not an Integer");
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                RxBus.getDefault().post(1003);
            }
        });
        poster.start();
        // join ensures the other thread's post has happened before the looper is idled, or 1003
        // could be missed.
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        RxBus.getInstance().post(1005);
        shadowOf(Looper.getMainLooper()).idle();
        // 1004 comes before 1003 in post order. 1005 is absent because it was posted after destroy
        // and after the second idle.
        assertEquals(java.util.Arrays.asList(1004, 1003), got);
    }
}
