package com.syrifen.liblibrary.tab;

public interface CleanTabCallback {

    /**
     * A tab of a CleanTab was clicked; position is its index in the tab list.
     */
    void tabCallback(CleanBaseTable table, int position);
}
