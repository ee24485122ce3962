/*
 * Serializable holder for a text colour entry: a colour string, an integer background value and a
 * VIP flag.
 */
package com.calravel.recorder.ui.cut.bean;

import java.io.Serializable;

public class TxtColorModel implements Serializable {
    public String txtColor;
    public int txtBack;
    public boolean isVip;

    public TxtColorModel() {
    }

    /**
     * Sets only the colour; txtBack stays 0 and isVip stays false.
     */
    public TxtColorModel(String txtColor) {
        this.txtColor = txtColor;
    }
}
