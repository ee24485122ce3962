/*
 * Places the given tab views in one horizontal row inside the scroll view and wires their clicks.
 * A click marks only that tab selected and passes the tab and its list index to the callback.
 */
package com.syrifen.liblibrary.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A row of tabs that scrolls sideways when it is wider than the screen. A click selects the tab
 * and reports it to the callback.
 */
public class CleanTab extends HorizontalScrollView {

    private final LinearLayout llTabs;
    private List<CleanBaseTable> tabs;
    private CleanTabCallback callback;

    public CleanTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        llTabs = new LinearLayout(context);
        // A HorizontalScrollView takes a single child, so the tabs go into this inner row.
        addView(llTabs);
    }

    public void setTabList(List<CleanBaseTable> tabList) {
        tabs = tabList;
        llTabs.removeAllViews();
        for (int i = 0; i < tabList.size(); i++) {
            // Captured per tab, so the callback gets the index the tab had when this list was set.
            final int position = i;
            final CleanBaseTable tab = tabList.get(i);
            llTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection goes through setSelected on every tab, so a tab subclass such as
                    // CleanTabView can redraw itself.
                    for (CleanBaseTable other : tabs) {
                        other.setSelected(other == tab);
                    }
                    if (callback != null) {
                        callback.tabCallback(tab, position);
                    }
                }
            });
        }
    }

    public void setCallback(CleanTabCallback callback) {
        this.callback = callback;
    }
}
