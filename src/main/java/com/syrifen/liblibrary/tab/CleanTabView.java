/*
 * A tab that inflates an icon-over-title layout and keeps two icon and two text-colour resource
 * ids. refresh applies the pair that matches the selected state whenever a value or the state
 * changes. The index tag is only stored for the owner to read.
 */
package com.syrifen.liblibrary.tab;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrifen.liblibrary.R;

/**
 * A tab with an icon above its title. When selected it shows the select icon and colour.
 */
public class CleanTabView extends CleanBaseTable {

    private final ImageView ivIcon;
    private final TextView tvTitle;
    private int normalIcon;
    private int selectIcon;
    private int selectTxtColor;
    private int unSelectTxtColor;
    private int indexTag;

    public CleanTabView(Context context) {
        super(context);
        inflate(context, R.layout.lib_clean_tab_view, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ivIcon = findViewById(R.id.lib_tab_icon);
        tvTitle = findViewById(R.id.lib_tab_title);
    }

    /**
     * The last argument is not used: CleanTab reports a tab by its index in the tab list.
     */
    public void setTabInfo(int normalIcon, int selectIcon, String title, int position) {
        this.normalIcon = normalIcon;
        this.selectIcon = selectIcon;
        tvTitle.setText(title);
        // The icon for the current state is applied at once, so a tab selected before its info was
        // set still shows the select icon.
        refresh();
    }

    public void setTabData(int normalIcon, int selectIcon, String title, int position) {
        setTabInfo(normalIcon, selectIcon, title, position);
    }

    public void setSelectTxtColor(int colorRes) {
        selectTxtColor = colorRes;
        refresh();
    }

    public void setUnSelectTxtColor(int colorRes) {
        unSelectTxtColor = colorRes;
        refresh();
    }

    public void setIndexTag(int indexTag) {
        this.indexTag = indexTag;
    }

    @Override
    public int getIndexTag() {
        return indexTag;
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first because refresh reads isSelected().
        super.setSelected(selected);
        refresh();
    }

    private void refresh() {
        int icon = isSelected() ? selectIcon : normalIcon;
        // A resource id of 0 means not set, so the current image or colour stays; e.g. before
        // setSelectTxtColor a selected title keeps its layout colour.
        if (icon != 0) {
            ivIcon.setImageResource(icon);
        }
        int color = isSelected() ? selectTxtColor : unSelectTxtColor;
        if (color != 0) {
            // The fields hold colour resource ids, which are resolved here to colour values.
            tvTitle.setTextColor(ContextCompat.getColor(getContext(), color));
        }
    }
}
