/*
 * Supplies the fixed font choices for text overlays. getTtfList builds them as TxtTtf entries,
 * each pairing a mipmap icon with a font file name used as its id. The static download fields are
 * held here as shared state for the whole app process.
 */
package com.calravel.recorder.ui.cut.helper;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.bean.TxtTtf;
import com.syrifen.liblibrary.downFiles.OkDownLoad;

import java.util.ArrayList;
import java.util.List;

public class TxtTtfHelper {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    /**
     * Static, so a callback set through setDownCallback stays until it is replaced, whichever
     * caller set it.
     */
    private static OkDownLoad.OkDownCallback2 downCallback;
    private static OkDownLoad downLoader;
    private static String downloadPath;
    private static ArrayList<String> fileList = new ArrayList<>();

    public static void setDownCallback(OkDownLoad.OkDownCallback2 callback) {
        downCallback = callback;
    }

    public static void setTtfCallback(TxtTtfCallback callback) {

    }

    public interface TxtTtfCallback {
        void onTtfSelected(String ttfName);
    }


    /**
     * Builds a new list on every call, so callers may change it freely. The order is fixed: the
     * empty-id entry first, then ttf2, ttf3 and ttf10, four entries in all.
     */
    public static List<TxtTtf> getTtfList() {
        List<TxtTtf> list = new ArrayList<>();
        TxtTtf txtTtf = new TxtTtf();
        txtTtf.icon = R.mipmap.ic_clip_filter_no;
        // The first entry shows the no-filter icon and has an empty id, unlike the font entries,
        // which use a file name.
        txtTtf.id = "";
        list.add(txtTtf);

        TxtTtf txtTtf1 = new TxtTtf();
        txtTtf1.icon = R.mipmap.ttf2;
        txtTtf1.id = "ttf2.ttf";
        list.add(txtTtf1);

        TxtTtf txtTtf2 = new TxtTtf();
        txtTtf2.icon = R.mipmap.ttf3;
        txtTtf2.id = "ttf3.ttf";
        list.add(txtTtf2);

        TxtTtf txtTtf3 = new TxtTtf();
        txtTtf3.icon = R.mipmap.ttf10;
        txtTtf3.id = "ttf10.ttf";
        list.add(txtTtf3);
        return list;
    }

}
