package com.syrifen.liblibrary.click;

import android.widget.SeekBar;

/**
 * A SeekBar listener whose methods do nothing unless overridden.
 */
public abstract class LibOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
