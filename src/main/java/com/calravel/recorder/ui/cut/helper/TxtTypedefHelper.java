/*
 * Supplies the fixed palette of text colours as TxtColorModel entries, each built from a "#RRGGBB"
 * hex string. The order of the list is the order the choices come in, so callers that store a
 * position rather than the string depend on that order staying put.
 */
package com.calravel.recorder.ui.cut.helper;

import com.calravel.recorder.ui.cut.bean.TxtColorModel;

import java.util.ArrayList;
import java.util.List;

public class TxtTypedefHelper {

    // 字体颜色
    public static List<TxtColorModel> getTextColors() {
        // A fresh list is built on every call, so a caller that edits or sorts its copy does not
        // affect later callers. It holds 79 colours: eleven blocks of five, then seven shorter
        // blocks, six of three and one of six.
        List<TxtColorModel> list = new ArrayList<>();
        // The first block runs from white through three greys to black.
        list.add(new TxtColorModel("#FFFFFF"));
        list.add(new TxtColorModel("#CCCCCC"));
        list.add(new TxtColorModel("#999999"));
        list.add(new TxtColorModel("#666666"));
        list.add(new TxtColorModel("#000000"));

        // Each block of five from here on runs from a pale tint to a deep shade. Inserting or
        // removing a colour shifts the index of every later entry.
        list.add(new TxtColorModel("#FFCDD1"));
        list.add(new TxtColorModel("#FE8A80"));
        list.add(new TxtColorModel("#FE5252"));
        list.add(new TxtColorModel("#FF1937"));
        list.add(new TxtColorModel("#B71C1C"));

        list.add(new TxtColorModel("#FED9C6"));
        list.add(new TxtColorModel("#FFB08C"));
        list.add(new TxtColorModel("#F9864C"));
        list.add(new TxtColorModel("#FE7102"));
        list.add(new TxtColorModel("#AB4A37"));

        list.add(new TxtColorModel("#F9F3C4"));
        list.add(new TxtColorModel("#FFF588"));
        list.add(new TxtColorModel("#FEDE01"));
        list.add(new TxtColorModel("#FFBF17"));
        list.add(new TxtColorModel("#AB7433"));

        list.add(new TxtColorModel("#FFD9E8"));
        list.add(new TxtColorModel("#FEAAC1"));
        list.add(new TxtColorModel("#FF619D"));
        list.add(new TxtColorModel("#FF297F"));
        list.add(new TxtColorModel("#901E4B"));

        list.add(new TxtColorModel("#E7E2FF"));
        list.add(new TxtColorModel("#C4C4FE"));
        list.add(new TxtColorModel("#8E80E5"));
        list.add(new TxtColorModel("#9055FF"));
        list.add(new TxtColorModel("#42369A"));

        list.add(new TxtColorModel("#B7DBF6"));
        list.add(new TxtColorModel("#8DC2F9"));
        list.add(new TxtColorModel("#459DF3"));
        list.add(new TxtColorModel("#037BFF"));
        list.add(new TxtColorModel("#2D5094"));

        list.add(new TxtColorModel("#C0F1F5"));
        list.add(new TxtColorModel("#95E7ED"));
        list.add(new TxtColorModel("#60DBE4"));
        list.add(new TxtColorModel("#00CCE4"));
        list.add(new TxtColorModel("#006F87"));

        list.add(new TxtColorModel("#D4F1E9"));
        list.add(new TxtColorModel("#B9F4CA"));
        list.add(new TxtColorModel("#68F0AE"));
        list.add(new TxtColorModel("#00E676"));
        list.add(new TxtColorModel("#17893D"));

        list.add(new TxtColorModel("#E9EAC8"));
        list.add(new TxtColorModel("#C2CF47"));
        list.add(new TxtColorModel("#899F24"));
        list.add(new TxtColorModel("#517933"));
        list.add(new TxtColorModel("#3C5C37"));

        list.add(new TxtColorModel("#DAD1CF"));
        list.add(new TxtColorModel("#B3A6A1"));
        list.add(new TxtColorModel("#87776D"));
        list.add(new TxtColorModel("#6A5A4F"));
        list.add(new TxtColorModel("#4A4238"));

        // The first shorter block starts at index 55, after the eleven blocks of five (11 × 5 =
        // 55).
        list.add(new TxtColorModel("#EFD2CD"));
        list.add(new TxtColorModel("#D47971"));
        list.add(new TxtColorModel("#A74F59"));

        list.add(new TxtColorModel("#F1C196"));
        list.add(new TxtColorModel("#DD9775"));
        list.add(new TxtColorModel("#BB7D55"));

        // This is the only six-entry block among the shorter ones, so the blocks after it start at
        // 61, 64, 67 and 70, and 76 for the last.
        list.add(new TxtColorModel("#E9D7A4"));
        list.add(new TxtColorModel("#EDC65D"));
        list.add(new TxtColorModel("#C9AF62"));
        list.add(new TxtColorModel("#BFC37E"));
        list.add(new TxtColorModel("#889B73"));
        list.add(new TxtColorModel("#4F6F59"));

        list.add(new TxtColorModel("#70A09C"));
        list.add(new TxtColorModel("#009388"));
        list.add(new TxtColorModel("#277E73"));

        list.add(new TxtColorModel("#90C2CD"));
        list.add(new TxtColorModel("#6FBDC2"));
        list.add(new TxtColorModel("#167E9E"));

        list.add(new TxtColorModel("#A4BDD2"));
        list.add(new TxtColorModel("#6B8FC0"));
        list.add(new TxtColorModel("#465773"));

        list.add(new TxtColorModel("#CDB7C8"));
        list.add(new TxtColorModel("#A993A8"));
        list.add(new TxtColorModel("#7E526C"));
        // The last index is 78, which matches a size of 79.
        return list;
    }
}
