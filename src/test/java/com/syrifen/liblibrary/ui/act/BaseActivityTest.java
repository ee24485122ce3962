/*
 * Checks how a BaseActivity subclass starts under Robolectric's setup. The @BindLayout layout is
 * already in the content view when initView runs, then initClick and initData follow in that
 * order. The started activity is AppManager's current one. A subclass that inherits the layout and
 * adds @BindAction with actionNead shows a title bar with the actionTitle string, and clicking its
 * back view finishes the activity.
 */
package com.syrifen.liblibrary.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.syrifen.liblibrary.R;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The start of a BaseActivity screen: its layout, title bar and init order. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @BindLayout(R.layout.view_footer_no)
    public static class OrderActivity extends BaseActivity {
        /**
         * Records each init call in order, so one string comparison checks the whole sequence.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected void initView() {
            ViewGroup content = findViewById(android.R.id.content);
            // The expected count of 1 shows the bound layout was added to content before initView
            // ran.
            calls.add("initView, content views: " + content.getChildCount());
        }

        @Override
        protected void initClick() {
            calls.add("initClick");
        }

        @Override
        protected void initData() {
            calls.add("initData");
        }
    }

    /** Inherits the layout; asks for the title bar. */
    @BindAction(actionNead = true, actionTitle = R.string.lib_no_more)
    public static class BarActivity extends OrderActivity {
    }

    @Test
    public void layoutThenInitViewInitClickInitData() {
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        assertEquals("[initView, content views: 1, initClick, initData]", activity.calls.toString());
        assertSame(activity, AppManager.getInstance().currentActivity());
    }

    @Test
    public void titleBarShowsTitleAndBackFinishes() {
        BarActivity activity = Robolectric.buildActivity(BarActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.batch_action_title);
        assertEquals("没有更多了", title.getText().toString());
        assertNotNull(activity.findViewById(R.id.batch_rl_action));
        // isFinishing after the click shows the back view's handler called finish on this
        // activity.
        activity.findViewById(R.id.batch_action_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
