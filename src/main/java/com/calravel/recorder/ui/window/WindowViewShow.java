package com.calravel.recorder.ui.window;

import com.calravel.recorder.ui.window.model.SmallToBigModel;

/**
 * The window operations: ScWindowManager posts them as event codes, ScWindowShowManager performs
 * them.
 */
public interface WindowViewShow {
    void showSmallWindow();

    void showCamera();

    void hideSmallWindow();

    void hideBigWindow();

    void hideAllWindows();

    void hideCamera();

    void toBigWindow();

    void toBigWindow(SmallToBigModel model);
}
