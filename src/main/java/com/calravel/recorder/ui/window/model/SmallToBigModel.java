/*
 * Carries an x and y integer pair handed over when switching to the big window.
 */
package com.calravel.recorder.ui.window.model;

import java.io.Serializable;

public class SmallToBigModel implements Serializable {

    public int x;
    public int y;
}
