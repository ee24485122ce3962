/*
 * Bottom panel modes; each value other than DEFULT reveals its own action row.
 */
package com.calravel.recorder.ui.cut.widget.main;

public enum BottomType {
    DEFULT, MUSIC, RECOD, TXT
}
