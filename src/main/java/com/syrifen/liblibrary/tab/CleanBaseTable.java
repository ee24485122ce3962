package com.syrifen.liblibrary.tab;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * One tab of a CleanTab.
 */
public abstract class CleanBaseTable extends LinearLayout {

    public CleanBaseTable(Context context) {
        super(context);
    }

    /**
     * The tag the owner gave the tab to tell it apart.
     */
    public abstract int getIndexTag();
}
