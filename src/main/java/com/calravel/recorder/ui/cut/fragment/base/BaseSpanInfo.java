/*
 * Pairs one timeline editor time span with the object it represents.
 */
package com.calravel.recorder.ui.cut.fragment.base;

import com.nv.sdk.widget.NvsTimelineTimeSpan;

public class BaseSpanInfo<T> {
    public NvsTimelineTimeSpan timeSpan;
    public T object;
}
