/*
 * Handles creating new timeline captions on top of a shared caption-editing base, which supplies
 * the current caption, timeline, span list, draw rectangle, mode and newCaption. It can delete the
 * current caption, or append a copy of it directly after its out point with a matching selected
 * time span. It tracks the edit mode, ignores taps while input is disallowed or the mode is 2, and
 * applies dialog text to the current caption. Each change ends by refreshing playback through
 * notifyPlayCallback.
 */
package com.calravel.recorder.ui.cut.fragment.txt;

import android.graphics.PointF;

import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.meicam.sdk.NvsObject;
import com.meicam.sdk.NvsTimelineCaption;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.widget.NvsTimelineTimeSpan;

import java.util.Map;

public class BuidNewTxtIml extends BuidTxtIml {

    private boolean allowInput;

    /**
     * Removes the current caption from the timeline, clears the selection, hides the overlay, then
     * refreshes with span limit 2.
     */
    public void getInOutPoints() {
        removeObject(current);
        clearCurrent();
        setViewVisible(false);
        // 刷新字幕
        notifyPlayCallback(getTimelinePosition(), getTimelineDuration(), true, 2);
    }

    public void appendCaption() {
        NvsObject current = this.current;
        if (current == null) return;
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) current);
        if (captionInfo == null) return;
        // At least 1,000,000 timeline units must remain after the current out point; e.g. duration
        // 10,000,000 with out point 9,500,000 leaves 500,000, so a toast is shown and nothing is
        // added.
        if (getTimelineDuration() - this.current.getOutPoint() < 1000000L) {
            ToastUtils.showShort("剩余时间过短");
            return;
        }

        CaptionInfo newCaption = captionInfo.clone();
        newCaption.setInPoint(this.current.getOutPoint());
        // Clamps the copy to the timeline end: with timeline 10,000,000, in point 8,000,000 and
        // duration 3,000,000, the duration becomes 2,000,000.
        if (newCaption.getInPoint() + newCaption.getDuration() > timeline.getDuration()) {
            newCaption.setDuration(timeline.getDuration() - newCaption.getInPoint());
        }

        // The caption goes into the timeline and the shared data list before its span is made; if
        // addTimeSpan returns null, the caption stays but gets no span entry and no refresh.
        NvsTimelineCaption appendCaption = TimelineUtil2.addCaption(timeline, newCaption);
        TimelineData.instance().getCaptionData().add(newCaption);
        NvsTimelineTimeSpan span = addTimeSpan(newCaption.getInPoint(), newCaption.getInPoint() + newCaption.getDuration());
        if (span == null) return;
        span.select();

        spanInfos.add(new CaptionTimeSpanInfo(appendCaption, span));
        // 刷新字幕
        notifyPlayCallback(getTimelinePosition(), getTimelineDuration(), true, getSpanLimit());
    }

    @Override
    public void onIndexChanged(int index) {
        // Each mode change rebinds touch handling and resets the translation and bounds indexes;
        // entering mode 2 stores a clone of the current caption's info in savedCaptionInfo.
        mode2 = index;
        bindTouchListener();
        translationStep = -1;
        boundsIndex = -1;
        if (index == 2) {
            if (current != null) savedCaptionInfo = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) current).clone();
        }
    }

    public void setAllowInput(boolean allowInput) {
        this.allowInput = allowInput;
    }

    @Override
    public void onExtraData(Map<String, Object> map) {
        // Clears newCaption before the base class processes the extra data.
        newCaption = null;
        super.onExtraData(map);
    }

    @Override
    public void handleTap(PointF limitPoint) {
        if (!allowInput) return;
        if (mode2 == 2) return;
        boolean insideRect = drawRect.containsPoint((int) limitPoint.x, (int) limitPoint.y);
        // A tap outside the draw rectangle moves the point, stops playback if a caption is
        // selected, selects its span and copies its alignment; a tap inside goes straight to
        // onTouchResult.
        if (!insideRect) {
            onPointChanged(limitPoint);
            if (current != null) stopPlayback();// 先停止播放
            showIfSelected();
            selectCurrentSpan();// 选中区域
            if (current != null) drawRect.setAlignIndex(((NvsTimelineCaption) current).getTextAlignment());
        }
        onTouchResult(limitPoint, insideRect);
        if (current != null && imlCallback != null) imlCallback.onStateUpdated(true);
    }

    @Override
    public void onTextInput(String text, boolean confirmed) {
        LogUtils.debug("inputCallback ==> " + text + "    " + confirmed + "    " + ((current == null)) + "    " + (current == newCaption) + "    " + inputDialog.isAdd());
        if (current == null) return;
        if (confirmed) {
            ((NvsTimelineCaption) current).setText(text);
        } else {
            // When the dialog was adding a caption and the current one is still newCaption,
            // cancelling ends editing instead of setting the text.
            if (inputDialog.isAdd()) {
                // Cancelling input on a caption that was just added and is still newCaption ends
                // editing instead of setting its text.
                if (current == newCaption) {
                    onStopEdit();
                } else {
                    ((NvsTimelineCaption) current).setText(text);
                }
            } else {
                current.setText(text);
            }
        }
        // After every branch, the object's text is copied back into its CaptionInfo so stored data
        // matches the timeline. Then the caption is refreshed, playback is notified with duration
        // 0 and limit 2, and onPrepare runs.
        CaptionInfo captionInfo = TimelineUtil2.getCaptionInfo(current);
        if (captionInfo != null) captionInfo.setText(current.getText());
        TimelineUtil2.refreshCaption(current);
        onObjectChanged(current);
        if (current != null && imlCallback != null) imlCallback.onStateUpdated(true);
        notifyPlayCallback(getTimelinePosition(), 0L, true, 2);
        onPrepare();
    }
}
