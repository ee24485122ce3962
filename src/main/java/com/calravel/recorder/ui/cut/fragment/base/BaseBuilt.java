/*
 * Manages the time spans and the on-screen overlay for stickers and captions on an NvsTimeline.
 * The owner supplies the timeline, timeline editor, DrawRect and LiveWindow through setters. Span
 * calls do nothing until the editor is set, and visibility and touch binding need the DrawRect.
 * addTimeSpan creates a span whose listeners route trim changes to overridable hooks and make the
 * pressed span's object current. spanInfos pairs each span with its object, so selection and
 * removal match by reference. computeRange picks a default range near the playhead, and
 * dispatchPlayChange reports play ranges to the registered PlayCallback.
 */
package com.calravel.recorder.ui.cut.fragment.base;

import android.graphics.PointF;
import android.view.View;

import com.syrifen.liblibrary.utils.LogUtils;
import com.meicam.sdk.NvsObject;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.nv.sdk.LiveWindow;
import com.nv.sdk.NvsMultiThumbnailSequenceView2;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.widget.DrawRect;
import com.nv.sdk.widget.NvsTimelineEditor;
import com.nv.sdk.widget.NvsTimelineTimeSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base for editors that tie timeline objects (stickers, captions) to time spans on the timeline
 * editor and to the DrawRect overlay. DrawRect touches go to the handlers below, which the
 * editors override.
 */
public class BaseBuilt<T extends NvsObject, D extends BaseSpanInfo<T>, INFO> implements DrawRect.OnTouchListener {

    protected NvsTimeline timeline;
    protected NvsStreamingContext streamingContext;
    protected int state;
    protected int mode;
    protected NvsTimelineEditor timelineEditor;
    private NvsMultiThumbnailSequenceView2 thumbnailView;
    protected DrawRect drawRect;
    protected LiveWindow liveWindow;
    /**
     * The object being edited; null means nothing is selected, and span lookups compare it by
     * reference rather than by equals.
     */
    protected T current;
    protected ArrayList<INFO> infoList;

    /**
     * addTimeSpan does not add to this list, so the caller must record each span/object pair here
     * for selection and removal to find it.
     */
    protected List<D> spanInfos = new ArrayList<>();
    /**
     * Passed to the editor right before every add, so each span created here uses this type.
     */
    private String timeSpanType = "NvsTimelineTimeSpan";
    private PlayCallback playCallback;

    /**
     * Takes the shared streaming context singleton; the timeline and views arrive later through
     * setters.
     */
    public BaseBuilt() {
        streamingContext = NvsStreamingContext.getInstance();
    }

    /**
     * The DrawRect callbacks below only forward to overridable handlers: tap to handleTap, release
     * to onTouchEnd, delete to reapplyCaption, drag to translateCaption2, pinch to scaleAndRotate
     * and align to toggleAlignment. Flip and outside clicks do nothing.
     */
    @Override
    public void onTouchDown(PointF pointF) {
        handleTap(pointF);
    }

    @Override
    public void onHorizontalFlipClick() {
    }

    @Override
    public void onAlignClick() {
        toggleAlignment();
    }

    @Override
    public void onTouchUp(PointF pointF) {
        onTouchEnd(pointF);
    }

    @Override
    public void onDelete() {
        reapplyCaption();
    }

    @Override
    public void onBeyondDrawRectClick() {
    }

    @Override
    public void onDrag(PointF pointF, PointF pointF1) {
        translateCaption2(pointF, pointF1);
    }

    @Override
    public void onScaleAndRotate(float scale, PointF center, float rotation) {
        scaleAndRotate(scale, center, rotation);
    }

    public void handleTap(PointF pointF) {
    }

    public void onTouchEnd(PointF pointF) {
    }

    public void translateCaption2(PointF start, PointF end) {
    }

    public void scaleAndRotate(float scale, PointF center, float rotation) {
    }

    public void toggleAlignment() {
    }

    public void reapplyCaption() {
    }

    protected void showCaptionBounds(T object) {
    }

    protected void onModeChanged() {
    }


    public void setTimeline(NvsTimeline mTimeline) {
        this.timeline = mTimeline;
    }

    public void setPlayCallback(PlayCallback callback) {
        this.playCallback = callback;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * thumbnailView is assigned here and nowhere else, so a non-null thumbnailView also means
     * timelineEditor was set.
     */
    public void setTimelineEditor(NvsTimelineEditor timelineEditor) {
        this.timelineEditor = timelineEditor;
        thumbnailView = timelineEditor.getMultiThumbnailSequenceView();
    }

    public void setDrawRect(DrawRect drawRect) {
        this.drawRect = drawRect;
    }

    public void setLiveWindow(LiveWindow liveWindow) {
        this.liveWindow = liveWindow;
    }

    protected void onPointChanged(PointF point) {

    }

    protected float getDefaultScale() {
        return 0;
    }

    public void clearCurrent() {
        current = null;
    }

    /**
     * Needs drawRect set, because hiding goes through setVisibility; clearSpans is skipped without
     * an editor, which leaves spanInfos as it is.
     */
    public void reset() {
        clearSpans();
        setViewVisible(false);
        clearCurrent();
    }

    public T getCurrent() {
        return current;
    }

    public long getTimelineDuration() {
        return timeline.getDuration();
    }

    public long getTimelinePosition() {
        return TimelineUtil2.getCurrentPosition(timeline);
    }

    /**
     * -1 marks the absence of a valid time.
     */
    public long getInvalidTime() {
        return -1;
    }

    protected int getVideoHeight() {
        return timeline.getVideoRes().imageHeight;
    }

    protected int getVideoWidth() {
        return timeline.getVideoRes().imageWidth;
    }


    public boolean hasNoCurrent() {
        return (current == null);
    }

    /**
     * The list and the editor's spans are cleared together to keep them in step.
     */
    public void clearSpans() {
        if (timelineEditor == null) {
            return;
        }
        spanInfos.clear();
        timelineEditor.removeAllTimeSpans();
    }

    protected void scrollToPosition() {
        if (timelineEditor == null) {
            return;
        }
        if (thumbnailView != null) {
            // Maps the playhead to a pixel offset in proportion to the sequence width. For
            // example, position 3000000 of 12000000 on an 800-pixel sequence gives scrollX 200.
            // The float cast keeps the long division from truncating to 0.
            long currentPos = streamingContext.getTimelineCurrentPosition(timeline);
            long duration = timeline.getDuration();
            int scrolled = timelineEditor.getSequenceWidth();
            int scrollX = Math.round((float) currentPos / duration * scrolled);
            thumbnailView.scrollTo(scrollX, 0);
        }
    }


    /**
     * Selects the span of the first entry whose object is current by reference; nothing changes if
     * no entry matches.
     */
    protected void selectCurrentSpan() {
        if (timelineEditor == null) {
            return;
        }
        for (int i = 0; i < spanInfos.size(); i++) {
            if (spanInfos.get(i).object == current) {
                timelineEditor.selectTimeSpan(spanInfos.get(i).timeSpan);
                break;
            }
        }
    }

    /**
     * Removes only the first matching entry, and breaking right after remove keeps the loop from
     * stepping over the shifted next index. A null object removes nothing.
     */
    protected void removeSpan(T object) {
        if (timelineEditor == null) {
            return;
        }
        for (int i = 0; i < spanInfos.size(); i++) {
            if (object != null && spanInfos.get(i).object == object) {
                timelineEditor.removeTimeSpan(spanInfos.get(i).timeSpan);
                spanInfos.remove(i);
                break;
            }
        }
    }


    /**
     * Removes the object from the timeline by its concrete type, then removes its span, then
     * removes its info record from infoList by equals. An object of any other type only loses its
     * span. infoList is not set in this class, so a subclass must assign it before an object with
     * info is removed.
     */
    protected void removeObject(T t) {
        if (t == null) {
            return;
        }
        Object info = null;
        if (t instanceof NvsTimelineAnimatedSticker) {
            timeline.removeAnimatedSticker((NvsTimelineAnimatedSticker) t);
            info = TimelineUtil2.getStickerInfo((NvsTimelineAnimatedSticker) t);
        } else if (t instanceof NvsTimelineCaption) {
            timeline.removeCaption((NvsTimelineCaption) t);
            info = TimelineUtil2.getCaptionInfo((NvsTimelineCaption) t);
        }
        removeSpan(t);
        if (info != null) {
            infoList.remove(info);
        }
    }


    /**
     * Uses the same proportion as scrollToPosition but with the given values and a smooth scroll.
     * No editor check is needed because thumbnailView is only non-null once an editor was set.
     */
    public void scrollToProgress(long position, long duration) {
        if (thumbnailView != null) {
            int srollWidth = timelineEditor.getSequenceWidth();
            int scrollX = Math.round((float) position / duration * srollWidth);
            thumbnailView.smoothScrollTo(scrollX, 0);
        }
    }

    // 返回 {起点, 终点, 时长}
    protected long[] computeRange(boolean before) {
        // Example with duration 12000000 and before false: a playhead at 10000000 gives start
        // 10000000, end clamped to 12000000 and length 2000000. A playhead at 11000000 clamps the
        // length to 1000000, so the length becomes 2000000 and start moves back to 10000000. On a
        // 1500000-long timeline the range becomes the whole timeline from 0.
        long start;
        if (before) {
            // When before is true, start is pulled back by 80000 and then clamped at 0.
            start = streamingContext.getTimelineCurrentPosition(timeline) - 80000;
        } else {
            start = streamingContext.getTimelineCurrentPosition(timeline);
        }
        if (start < 0l) {
            start = 0l;
        }

        long draft = 4000000l;
        long end = start + draft;
        long time = timeline.getDuration();
        if (end > time) {
            end = time;
            draft = end - start;
            // When clamping leaves 2000000 or less, the range is widened to 2000000 ending at the
            // timeline end, or to the whole timeline when it is shorter. end stays at the timeline
            // duration.
            if (draft <= 2000000l) {
                draft = time <= 2000000l ? time : 2000000l;
                start = time <= 2000000l ? 0 : time - draft;
            }
        }
        return new long[]{start, end, draft};
    }

    protected NvsTimelineTimeSpan addTimeSpan(long start, long reduce) {
        if (timelineEditor == null) {
            return null;
        }
        timelineEditor.setTimeSpanType(timeSpanType);
        final NvsTimelineTimeSpan timeSpan = timelineEditor.addTimeSpan(start, reduce);
        // Failure is logged and null returned, so callers must check the result before recording a
        // span/object pair.
        if (timeSpan == null) {
            LogUtils.log("addTimeSpan:  添加TimeSpan失败!");
            return null;
        }
        // The trim listeners only forward to the hooks below; the two setOnChangeListener calls
        // are overloads taking different listener types.
        timeSpan.setOnChangeListener(new NvsTimelineTimeSpan.OnTrimInChangeListener() {
            @Override
            public void onTrimInChange(long l, boolean b) {
                onTrimChanged(l, b);
            }
        });
        timeSpan.setOnChangeListener(new NvsTimelineTimeSpan.OnTrimOutChangeListener() {
            @Override
            public void onTrimOutChange(long l, boolean b) {
                onTrimOutChanged(l, b);
            }
        });
        timeSpan.setOnTrimInOutChangeListener(new NvsTimelineTimeSpan.OnTrimInOutChangeListener() {
            @Override
            public void onTrimInOutChange(long l, long l1, boolean b) {
                onTrimInOutChanged(l, l1, b);
            }
        });
        timeSpan.setOnSelectChangeListener(new NvsTimelineTimeSpan.OnSelectChangeListener() {
            @Override
            public void onSelectChange(boolean hasSelect, NvsTimelineTimeSpan nvsTimeSpan) {
                // Every selection change first clears the editor selection and current. When
                // hasSelect is false, the entry owning this span becomes current, the span is
                // selected again and onUpdate runs. Otherwise current stays null and
                // showIfSelected hides the overlay. onSelectChanged then receives the flag
                // unchanged.
                timelineEditor.unselectAllTimeSpans();
                clearCurrent();
                if (!hasSelect) {
                    for (int i = 0; i < spanInfos.size(); i++) {
                        BaseSpanInfo info = spanInfos.get(i);
                        if (info.timeSpan == nvsTimeSpan) {
                            current = (T) info.object;
                            timelineEditor.selectTimeSpan(nvsTimeSpan);
                            onUpdate();
                            break;
                        }
                    }
                } else {
                    showIfSelected();
                }
                onSelectChanged(hasSelect);
            }
        });
        timeSpan.setOnLongSelectListener(new NvsTimelineTimeSpan.OnLongSelectListener() {
            @Override
            public void onLongSelect(NvsTimelineTimeSpan ts, boolean selected, boolean hasTimeSpanSelected) {
                // A long press that selects while no span is selected clears selection and current
                // and hides the overlay. Otherwise the pressed span's object becomes current. The
                // editor selection is cleared only when that object differs from current, so
                // pressing the current object's span keeps its selection.
                if (selected) {
                    if (!hasTimeSpanSelected) {
                        timelineEditor.unselectAllTimeSpans();
                        clearCurrent();
                        showIfSelected();
                    }
                } else {
                    for (int i = 0; i < spanInfos.size(); i++) {
                        BaseSpanInfo info = spanInfos.get(i);
                        if (info.timeSpan == ts) {
                            if (current != info.object) {
                                timelineEditor.unselectAllTimeSpans();
                            }
                            current = (T) info.object;
                            onUpdate();
                            break;
                        }
                    }

                }

            }
        });
        return timeSpan;
    }


    protected void onTrimInOutChanged(long in, long out, boolean friendDrag) {

    }

    protected void onSelectChanged(boolean hasSelect) {

    }

    protected void onTrimChanged(long in, boolean friendDrag) {

    }

    protected void onTrimOutChanged(long out, boolean friendDrag) {

    }


    /**
     * Reports a play range with mode 0; notifyPlayCallback logs every call and skips the callback
     * when none is registered.
     */
    protected void dispatchPlayChange(long start, long end, boolean isLoop) {
        notifyPlayCallback(start, end, isLoop, 0);
    }

    protected void notifyPlayCallback(long start, long end, boolean isLoop, int mode) {
        LogUtils.log(getClass().getName() + "   " + start + "   " + end + "   " + isLoop + "    " + mode);
        if (this.playCallback != null) {
            playCallback.onPlayChanged(start, end, isLoop, mode);
        }
    }

    /**
     * Shows the overlay only while an object is current.
     */
    protected void showIfSelected() {
        setViewVisible(current != null);
    }

    /**
     * Both this method and applyViewMode need setDrawRect called first.
     */
    public void bindTouchListener() {
        drawRect.setOnTouchListener(this);
    }

    public void applyViewMode() {
        drawRect.setViewMode(getViewMode());
    }

    protected int getViewMode() {
        return 0;
    }

    public void stopPlayback() {
        if (streamingContext != null) {
            streamingContext.stop();
        }
    }

    protected void onObjectChanged(T t) {

    }

    /**
     * 2 is the base value, which subclasses can override.
     */
    public int getSpanLimit() {
        return 2;
    }

    public void setViewVisible(boolean show) {
        setVisibility(show, true);
    }

    /**
     * The base toggles only between VISIBLE and GONE, so a hidden overlay takes no layout space.
     */
    public void setVisibility(boolean show, boolean animator) {
        drawRect.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void onShow() {

    }

    public void onUpdate(){

    }

    public void onRelease() {
    }

    public void onStartEdit() {
    }

    public void onStopEdit() {
    }

    public void onRefresh() {
    }

    public void onLayout() {
    }

    public void onPrepare(){}

    public void onExtraData(Map<String, Object> context) {
    }

    public void onIndexChanged(int number) {
    }


    public interface PlayCallback {
        void onPlayChanged(long start, long end, boolean isLoop, int mode);
    }
}
