/*
 * Keeps one process-wide NvsTimeline, built lazily through TimelineUtil2 on first request and
 * dropped by release, after which the next request builds a new one.
 */
package com.calravel.recorder.ui.cut;

import com.syrifen.liblibrary.utils.LibUtils;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.timeline.TimelineUtil2;

public class MainVideoTimelineHelper {

    private static NvsTimeline timeline;

    public static NvsTimeline getTimeline(){
        createTimeline(true);
        return timeline;
    }

    public static void release(){
        if(timeline!=null)
        synchronized (MainVideoTimelineHelper.class){
            if(timeline!=null) {
                TimelineUtil2.removeTimeline(timeline);
                timeline = null;
            }
        }
    }
    /**
     * isMute only matters when no timeline exists yet; if one is already held it is returned
     * unchanged, so getTimeline's muted request has no effect on an earlier unmuted timeline.
     */
    public static NvsTimeline createTimeline(boolean isMute){
        if(timeline==null)
            synchronized (MainVideoTimelineHelper.class){
                if(timeline==null) {
                    timeline = TimelineUtil2.createTimeline(LibUtils.getContext(),isMute);
                }
            }
        return timeline;
    }
}
