/*
 * Forwards display mode, visibility, clip binding, bottom height and motion application to a
 * PhotoMotionChangeView. setView must be called first, since every view-forwarding method except
 * setDrawRectVisible dereferences the view without a null check.
 */
package com.calravel.recorder.ui.cut;

import android.view.View;

import com.calravel.recorder.ui.cut.widget.PhotoMotionChangeView;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.nv.sdk.dataInfo.ClipInfo;

public class PhotoMotionChange {
    private PhotoMotionChangeView view;
    private NvsTimeline timeline;

    public void setView(PhotoMotionChangeView view) {
        this.view = view;
    }

    public void setDisplayMode(int mode) {
        view.setImgDispalyMode(mode);
    }

    public void setTimeline(NvsTimeline timeline) {
        this.timeline = timeline;
    }

    public void setViewVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Same as the two-argument form with type 0.
     */
    public void setClipInfo(ClipInfo clipInfo) {
        view.bindClip(clipInfo, 0);
    }

    public void setClipInfo(ClipInfo clipInfo, int type) {
        view.bindClip(clipInfo, type);
    }

    public void setBottomHeight(int yy) {
        view.setBottomHeight(yy);
    }

    public void setDrawRectVisible(boolean visible) {
        if (view != null) {
            view.setDrawRectVisible(visible);
        }
    }

    /**
     * Counts INVISIBLE as not visible, just like GONE.
     */
    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void setClip(NvsVideoClip clip) {
        view.applyMotionToClip(clip);
    }
}
