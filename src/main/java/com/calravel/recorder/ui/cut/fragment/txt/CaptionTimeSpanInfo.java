/*
 * Pairs one timeline caption with its time span on the track, storing both in the fields inherited
 * from BaseSpanInfo.
 */
package com.calravel.recorder.ui.cut.fragment.txt;

import com.calravel.recorder.ui.cut.fragment.base.BaseSpanInfo;
import com.meicam.sdk.NvsTimelineCaption;
import com.nv.sdk.widget.NvsTimelineTimeSpan;

public class CaptionTimeSpanInfo extends BaseSpanInfo<NvsTimelineCaption> {
    public CaptionTimeSpanInfo(NvsTimelineCaption caption, NvsTimelineTimeSpan timeSpan) {
        object = caption;
        this.timeSpan = timeSpan;
    }
}
