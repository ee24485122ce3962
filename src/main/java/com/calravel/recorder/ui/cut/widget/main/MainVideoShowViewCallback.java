/*
 * Timeline events: scrolled start time, cover, clip transition, and add at an index.
 */
package com.calravel.recorder.ui.cut.widget.main;

import com.nv.sdk.dataInfo.ClipInfo;

public interface MainVideoShowViewCallback {
    void onScrollTimeChange(long startTimeMsec) ;

    void toCover();


    void toTransition(ClipInfo clipInfo);

    void toAddVideo(int index) ;
}
