/*
 * Manages caption editing on a video timeline: it mirrors the timeline's captions as time spans on
 * a track editor, tracks one selected caption in `current`, and draws that caption's bounds
 * through `drawRect`. Each edit (trim, move, scale, rotate, align) changes both the caption object
 * and its attached CaptionInfo, so the saved caption data stays in step with what is shown. The
 * first onIndexChanged call snapshots the shared caption data. onRelease then removes the captions
 * added in this session and restores that snapshot, while onStartEdit drops the snapshot to keep
 * the edits. onRelease and onStartEdit both expect that snapshot to exist.
 */
package com.calravel.recorder.ui.cut.fragment.txt;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.view.View;

import com.calravel.recorder.ui.cut.fragment.base.BaseBuilt;
import com.syrifen.liblibrary.utils.LogUtils;
import com.meicam.sdk.NvsTimelineCaption;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.Util;
import com.nv.sdk.widget.NvsTimelineEditor;
import com.nv.sdk.widget.NvsTimelineTimeSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuiltTxt extends BaseBuilt<NvsTimelineCaption, CaptionTimeSpanInfo, CaptionInfo>{

    /**
     * Both flags are true while no trim drag is running; the first uncommitted trim event clears
     * the flag and widens the caption, and the commit event sets it back.
     */
    private boolean inTrimApplied = true;
    private boolean outTrimApplied = true;

    /**
     * Copy of TimelineData's caption list taken on the first onIndexChanged; onRelease copies it
     * back into the shared list.
     */
    private ArrayList<CaptionInfo> savedCaptionData;
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_LOCKED = 2;
    public static final int MODE_ADD = 3;
    /**
     * Set from the position passed to onIndexChanged; MODE_LOCKED makes handleTap ignore taps, and
     * MODE_ADD lets onExtraData keep a caption whose time span could not be created.
     */
    protected int mode2 = MODE_DEFAULT;
    /**
     * CaptionInfos created by onExtraData in this session; onRelease removes their captions from
     * the timeline and from infoList, and removeObject drops entries whose caption was deleted.
     */
    private ArrayList<CaptionInfo> addedInfos;

    public static final String KEY_TEXT = "key_txt";
    public static final String DEFAULT_TEXT = "请点击输入文本";

    /**
     * infoList is the singleton's own caption list, so adding or removing here changes
     * TimelineData directly.
     */
    public BuiltTxt() {
        super();
        infoList = TimelineData.instance().getCaptionData();
        addedInfos = new ArrayList<>();
    }


    @Override
    public void onShow() {
        onRefresh();
        notifyPlayCallback(getTimelinePosition(), timeline.getDuration(),true, MODE_LOCKED);
    }

    /**
     * Style template copied onto every caption that onExtraData creates.
     */
    protected CaptionInfo defaultStyle = new CaptionInfo();

    /**
     * Shows the selected caption's bounds when the playhead lies within its in and out points,
     * ends included; otherwise it empties the vertices and leaves the view visible.
     */
    public void updateCaptionAtPlayhead() {
        if (timeline == null) {
            return;
        }
        long currentPos = TimelineUtil2.getCurrentPosition(timeline);
        notifyPlayCallback(currentPos, timeline.getDuration(), true, MODE_LOCKED);
        if(current == null) {
            return;
        }

        if (currentPos >= current.getInPoint() && currentPos <= current.getOutPoint()) {
            drawRect.setVisibility(View.VISIBLE);
            showCaptionBounds(current);
        } else {
            drawRect.setVisibility(View.VISIBLE);
            drawRect.setVertices(null, 0);
        }
    }

    /**
     * Caption added by onExtraData and not yet confirmed; while it is set, further adds are
     * refused, and onStopEdit deletes it.
     */
    protected NvsTimelineCaption newCaption;

    @Override
    public void onPrepare() {
        if(timelineEditor == null) { return; }
        // Spans are rebuilt from scratch by walking the timeline's captions from first to last.
        clearSpans();

        NvsTimelineCaption caption = timeline.getFirstCaption();
        while (caption != null) {
            int category = caption.getCategory();
            int roleInTheme = caption.getRoleInTheme();

            // 主题字幕不生成时间段
            if (category == 2 && roleInTheme != 0) {
                caption = timeline.getNextCaption(caption);
                continue;
            }

            // addTimeSpan can return null, in which case the caption gets no span entry.
            NvsTimelineTimeSpan timeSpan = addTimeSpan(caption.getInPoint(), caption.getOutPoint());
            if (timeSpan != null) {
                CaptionTimeSpanInfo spanInfo = new CaptionTimeSpanInfo(caption, timeSpan);
                spanInfos.add(spanInfo);
            }

            caption = timeline.getNextCaption(caption);
        }

        // Once the spans exist, bounds and track selection are brought in line with `current`.
        onUpdate();
        showIfSelected();

        if (current != null) {
            drawRect.setAlignIndex(current.getTextAlignment());
            selectCurrentSpan();
        } else {
            NvsTimelineEditor timelineEditor = this.timelineEditor;
            if(timelineEditor == null) { return; }
            timelineEditor.clearSelection();
        }

    }


    @Override
    public void onRelease() {
        for (CaptionInfo info : addedInfos) {
            TimelineUtil2.removeCaption(timeline, info);
        }

        infoList.removeAll(addedInfos);
        addedInfos.clear();

        // The snapshot is copied into the existing list instead of replacing it, so infoList still
        // points at the list that TimelineData holds.
        TimelineData.instance().getCaptionData().clear();
        TimelineData.instance().getCaptionData().addAll(savedCaptionData);
        savedCaptionData.clear();
        savedCaptionData = null;
    }

    /**
     * Returns the highest caption z value plus one, so a new caption is drawn above the rest; for
     * z values 0 and 2.5 it returns 3.5, and with no captions it returns 1.
     */
    @Override
    protected float getDefaultScale() {
        float scale = 0;
        NvsTimelineCaption caption = timeline.getFirstCaption();
        while (caption != null) {
            float zValue = caption.getZValue();
            if (zValue > scale) {
                scale = zValue;
            }

            caption = timeline.getNextCaption(caption);
        }

        return (float) (scale + 1.0);
    }


    @Override
    public long getInvalidTime() {
        // -1 signals that no caption is selected.
        if (current == null) {
            return -1;
        }
        return current.getInPoint();
    }

    @Override
    protected int getViewMode() {
        return 0;
    }

    @Override
    public int getSpanLimit() {
        return super.getSpanLimit();
    }

    /**
     * Keeps this session's work: the snapshot is discarded and added captions are forgotten, so
     * they will no longer be rolled back.
     */
    @Override
    public void onStartEdit() {
        savedCaptionData.clear();
        savedCaptionData = null;
        addedInfos.clear();
    }

    @Override
    public void onStopEdit() {
        // Only a caption still pending from onExtraData is removed, and the selection and track
        // are then refreshed.
        if (newCaption != null) {
            removeObject(newCaption);
            clearCurrent();
            newCaption = null;
            showIfSelected();
            notifyPlayCallback(getTimelinePosition(), timeline.getDuration(), true, MODE_LOCKED);
        }
    }

    /**
     * Selects the topmost caption under the playhead, the one with the highest z value; because
     * the comparison is strict, the earliest wins a tie, so z values 1, 3, 3 pick index 1.
     */
    @Override
    public void onLayout() {
        long timelinePosition = streamingContext.getTimelineCurrentPosition(timeline);
        List<NvsTimelineCaption> captionList = timeline.getCaptionsByTimelinePosition(timelinePosition);
        int size = captionList.size();

        if (size > 0) {
            float scale = captionList.get(0).getZValue();
            int index = 0;

            for (int i = 0; i < size; i++) {
                float zValue = captionList.get(i).getZValue();
                if (zValue > scale) {
                    scale = zValue;
                    index = i;
                }
            }

            current = captionList.get(index);

            // A caption with category 2 and a non-zero theme role is never left selected.
            if (current.getCategory() == 2 && current.getRoleInTheme() != 0) {
                clearCurrent();
            }
        } else {
            clearCurrent();
        }
    }

    @Override
    public void onRefresh() {
        onLayout();
        showCaptionBounds(current);
        showIfSelected();

        if (current != null) {
            drawRect.setAlignIndex(current.getTextAlignment());
            selectCurrentSpan();
        } else {
            NvsTimelineEditor timelineEditor = this.timelineEditor;
            if(timelineEditor == null) { return; }
            timelineEditor.clearSelection();
        }
    }

    /**
     * Unlike updateCaptionAtPlayhead, the range test excludes both ends, so at exactly the in
     * point the bounds are cleared.
     */
    @Override
    public void onUpdate() {
        if (current == null) {
            showIfSelected();
            return;
        }

        long currentPos = TimelineUtil2.getCurrentPosition(timeline);
        LogUtils.debug("setCurSpecialIsShow ==> " + currentPos + "   " + current.getInPoint() + "   " + current.getOutPoint());

        if (currentPos > current.getInPoint() && currentPos < current.getOutPoint()) {
            drawRect.setVisibility(View.VISIBLE);
            showCaptionBounds(current);
        } else {
            drawRect.setVisibility(View.VISIBLE);
            drawRect.setVertices(null, 0);
        }
    }

    @Override
    protected void showCaptionBounds(NvsTimelineCaption caption) {
        if (caption == null) { return; }

        // Posted to the live window so the vertex lookup and redraw run on its UI thread after any
        // pending work.
        liveWindow.post(new Runnable() {
            @Override
            public void run() {
                List<PointF> vertices = caption.getBoundingRectangleVertices();
                // Fewer than four corner points means no quadrilateral can be drawn, so the old
                // outline stays.
                if (vertices == null || vertices.size() < 4) { return; }

                List<PointF> list = new ArrayList<>();
                for (int i = 0; i < vertices.size(); i++) {
                    // Caption vertices are in canonical coordinates and must be mapped to view
                    // pixels before drawing.
                    PointF viewPointF = liveWindow.mapCanonicalToView(vertices.get(i));
                    list.add(viewPointF);
                }
                drawRect.setVertices(list, 0);
                onDataChanged();
            }
        });
    }


    /**
     * Hit-tests the tap against each caption at the playhead, in list order, and selects the first
     * whose outline contains it; if none matches, `current` stays unchanged.
     */
    @Override
    protected void onPointChanged(PointF pointOnScreenF) {
        if(timeline == null) { return; }
        List<NvsTimelineCaption> captionList = timeline.getCaptionsByTimelinePosition(streamingContext.getTimelineCurrentPosition(timeline));
        if (captionList.size() < 1) { return; }

        for (int i = 0; i < captionList.size(); i++) {
            NvsTimelineCaption caption = captionList.get(i);
            List<PointF> vertices = caption.getBoundingRectangleVertices();
            List<PointF> list = new ArrayList<>();

            for (int j = 0; j < vertices.size(); j++) {
                list.add(liveWindow.mapCanonicalToView(vertices.get(j)));
            }

            RectF rect = new RectF();
            Path path = new Path();
            path.moveTo(list.get(0).x, list.get(0).y);
            path.lineTo(list.get(1).x, list.get(1).y);
            path.lineTo(list.get(2).x, list.get(2).y);
            path.lineTo(list.get(3).x, list.get(3).y);
            path.close();
            path.computeBounds(rect, true);

            Region region = new Region();
            // Region.setPath needs a clip region, here the path's bounding box with coordinates
            // truncated to ints.
            Region globleRegion = new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
            region.setPath(path, globleRegion);

            if (region.contains((int) pointOnScreenF.x, (int) pointOnScreenF.y)) {
                // A hit on a category-2 caption with a theme role falls through, so the loop goes
                // on to the next caption.
                if (caption.getCategory() == 2 && caption.getRoleInTheme() != 0) {
                    // 如果是主题字幕则直接跳过
                }else{
                    drawRect.setVertices(list, 0);
                    this.current = caption;
                    break;
                }
            }
        }
    }

    @Override
    public void onIndexChanged(final int position) {

        // Only the first mode change takes the snapshot, so later changes keep the state from
        // before editing began.
        if (savedCaptionData == null) {
            savedCaptionData = TimelineData.instance().cloneCaptionData();
        }

        mode2 = position;

        onModeChanged();

        newCaption = null;
    }

    /**
     * While dragging the end handle, the caption is first stretched to the timeline end so it
     * covers every preview position; the real out point is set on commit.
     */
    @Override
    protected void onTrimOutChanged(long timestamp, boolean isCommit) {
        showIfSelected();
        LogUtils.debug("trimOutChange ==> timeStamp:" + timestamp + "    " + timeline.getDuration());

        if (current == null) { return; }
        CaptionInfo info = TimelineUtil2.getCaptionInfo(current);
        if (info == null) { return; }

        // Near-end snap: with a duration of 10,000,000 and a timestamp of 9,990,000 the gap is
        // 10,000, which is under 20,000, so the out point becomes 10,000,000.
        if (timeline.getDuration() - timestamp < 20000L) { // 阈值
            timestamp = timeline.getDuration();
        }

        if(outTrimApplied) {
            outTrimApplied = false;
            current.changeOutPoint(timeline.getDuration());
            info.setDuration(timeline.getDuration() - info.getInPoint());
        }

        // Preview is placed 40000 before the new end, so playback shows a frame that is still
        // inside the caption.
        notifyPlayCallback(timestamp - 40000L, timeline.getDuration(), true, MODE_LOCKED);

        if(isCommit) {
            outTrimApplied = true;
            current.changeOutPoint(timestamp);
            info.setDuration(timestamp - info.getInPoint());
            scrollToPosition();
        }
    }

    @Override
    public void onExtraData(Map<String, Object> extersdData) {
        if(newCaption != null) {
            return;
        }
        // computeRange returns an array: the caption uses elements 0 and 2, and the track span
        // uses elements 0 and 1.
        long[] position = computeRange(true);

        String text = "";
        if(extersdData != null) {
           // A value under KEY_TEXT that is not a String throws ClassCastException; a missing or
           // empty value gives an empty caption.
           text = (String) extersdData.get(KEY_TEXT);
        }
        text = TextUtils.isEmpty(text) ? "" : text;
        newCaption = timeline.addCaption(text, position[0], position[2], null);
        if (newCaption == null) {
            LogUtils.debug("addCaption:  添加字幕失败！");
            return;
        }

        newCaption.setZValue(getDefaultScale());
        NvsTimelineTimeSpan timeSpan = addTimeSpan(position[0], position[1]);
        // In MODE_ADD a null span is accepted, and the span info then holds a null time span.
        if (timeSpan == null && mode2 != MODE_ADD) {
            LogUtils.debug("addCaption:  添加TimeSpan失败！");
            return;
        }
        // The new caption is registered in spanInfos, infoList and addedInfos, so rollback and
        // removal can find it later.
        spanInfos.add(new CaptionTimeSpanInfo(newCaption, timeSpan));
        CaptionInfo info = Util.buildCaptionInfo(newCaption);
        copyStyle(defaultStyle, info);
        TimelineUtil2.setCaptionInfo(newCaption, info);
        TimelineUtil2.refreshCaption(newCaption);
        infoList.add(info);
        addedInfos.add(info);
        current = newCaption;
        showIfSelected();
        showCaptionBounds(current);
        drawRect.setAlignIndex(current.getTextAlignment());
        selectCurrentSpan();

        // Seeks just after the new caption's in point so it is visible in the preview.
        notifyPlayCallback(position[0] + 40000L, timeline.getDuration(), true, MODE_LOCKED);
    }

    @Override
    protected void onTrimInOutChanged(long inPoint, long outPoint, boolean isCommit) {
        LogUtils.debug("trimInOutChange ==>" + inPoint + "   " + outPoint);

        long currentPos = TimelineUtil2.getCurrentPosition(timeline);

        // Bounds are shown only while the playhead lies strictly inside the proposed range, and
        // they are not recomputed on commit.
        if (currentPos > inPoint && currentPos < outPoint) {
            if(!isCommit) {
                showCaptionBounds(current);
            }
            setVisibility(true, false);
        } else {
            setVisibility(false, false);
        }

        if (current == null) { return; }
        CaptionInfo info = TimelineUtil2.getCaptionInfo(current);
        if (info == null) { return; }

        if (timeline.getDuration() - outPoint < 20000L) { // 阈值
            outPoint = timeline.getDuration();
        }

        // Timeline caption and CaptionInfo get the same in point and duration so that the saved
        // data matches playback.
        current.changeInPoint(inPoint);
        current.changeOutPoint(outPoint);
        info.setDuration(outPoint - inPoint);
        info.setInPoint(inPoint);

        notifyPlayCallback(currentPos, timeline.getDuration(), true, MODE_LOCKED);
    }

    @Override
    public void reapplyCaption() {
        if(current == null) { return; }

        removeObject(current);
        clearCurrent();
        if(mode2 == MODE_LOCKED || mode2 == MODE_ADD) {
            newCaption = null;
        }

        showIfSelected();
        onRefresh();
        notifyPlayCallback(getTimelinePosition(), timeline.getDuration(), true, MODE_LOCKED);
    }

    /**
     * Copies style, translation and flag fields from src onto dst; text, timing and alignment are
     * left as they are.
     */
    void copyStyle(CaptionInfo src, CaptionInfo dst) {
        dst.setCaptionStyleUuid(src.getCaptionStyleUuid());
        dst.setCaptionColor(src.getCaptionColor());
        dst.setCaptionColorAlpha(src.getCaptionColorAlpha());
        dst.setHasOutline(src.isHasOutline());
        dst.setOutlineColor(src.getOutlineColor());
        dst.setOutlineColorAlpha(src.getOutlineColorAlpha());
        dst.setOutlineWidth(src.getOutlineWidth());
        dst.setCaptionFont(src.getCaptionFont());
        dst.setBold(src.isBold());
        dst.setItalic(src.isItalic());
        dst.setShadow(src.isShadow());
        dst.setCaptionSize(src.getCaptionSize());
        dst.setTranslation(src.getTranslation());
        dst.setBold(src.isBold());
        dst.setItalic(src.isItalic());
        dst.setShadow(src.isShadow());
        dst.setCaptionSize(src.getCaptionSize());
        dst.setUsedIsBoldFlag(src.getUsedIsBoldFlag());
        dst.setUsedIsItalicFlag(src.getUsedIsItalicFlag());
        dst.setUsedShadowFlag(src.getUsedShadowFlag());
        dst.setVipCaption(src.isVipCaption());
        dst.setVipCaptionColor(src.isVipCaptionColor());
        dst.setVipOutlineColor(src.isVipOutlineColor());
        dst.setVipTtf(src.isVipTtf());
    }

    @Override
    public void toggleAlignment() {
        if (current == null) { return; }

        // 对齐方式按 0 -> 1 -> 2 -> 0 循环切换
        switch (current.getTextAlignment()) {
            case 0:
                current.setTextAlignment(1);
                drawRect.setAlignIndex(1);
                break;
            case 1:
                current.setTextAlignment(2);
                drawRect.setAlignIndex(2);
                break;
            case 2:
                current.setTextAlignment(0);
                drawRect.setAlignIndex(0);
                break;
            default:
                break;
        }

        notifyPlayCallback(getTimelinePosition(), 0L, true, MODE_LOCKED);
        // CaptionInfo is updated too, so the chosen alignment is kept in the saved data.
        CaptionInfo info = TimelineUtil2.getCaptionInfo(current);
        if (info != null) {
            info.setAlignVal(current.getTextAlignment());
        }
        showCaptionBounds(current);

    }

    /**
     * While dragging the start handle, the caption is first widened to begin at 0; on commit the
     * in point becomes the timestamp, so an out point of 5,000,000 and a timestamp of 2,000,000
     * give a duration of 3,000,000.
     */
    @Override
    protected void onTrimChanged(final long timestamp, boolean isCommit) {
        showIfSelected();

        if (current == null) { return; }
        CaptionInfo info = TimelineUtil2.getCaptionInfo(current);
        if (info == null) { return; }

        if (inTrimApplied) {
            // 开始拖动时先将入点置为0
            inTrimApplied = false;
            current.changeInPoint(0);
            info.setInPoint(0);
            info.setDuration(current.getOutPoint());
        }

        notifyPlayCallback(timestamp, timeline.getDuration(), true, MODE_LOCKED);

        if(isCommit) { // 松手的时候
            inTrimApplied = true;
            current.changeInPoint(timestamp);
            info.setInPoint(timestamp);
            info.setDuration(current.getOutPoint() - timestamp);
            scrollToPosition();
        }
    }

    @Override
    public void translateCaption2(PointF start, PointF endPoint) {
        // Both touch points are mapped to canonical space, and the caption moves by their
        // difference.
        PointF startDstPoint = liveWindow.mapViewToCanonical(start);
        PointF endDstPoint = liveWindow.mapViewToCanonical(endPoint);
        PointF p = new PointF(endDstPoint.x - startDstPoint.x, endDstPoint.y - startDstPoint.y);

        if (current != null) {
            current.translateCaption(p);

            showCaptionBounds(current);
            notifyPlayCallback(getTimelinePosition(), 0L,true, MODE_LOCKED);

            CaptionInfo info = TimelineUtil2.getCaptionInfo(current);
            if (info != null) {
                info.setTranslation(current.getCaptionTranslation());
            }


        }
    }

    @Override
    public void scaleAndRotate(float scale, PointF anchorPointPixelF, float rotation) {
        // Only the anchor needs mapping, since scale and rotation do not depend on coordinates.
        PointF anchorPointF = liveWindow.mapViewToCanonical(anchorPointPixelF);

        if (current != null) {
            current.scaleCaption(scale, anchorPointF);
            current.rotateCaption(rotation);

            showCaptionBounds(current);
            notifyPlayCallback(getTimelinePosition(), 0L,true, MODE_LOCKED);

            CaptionInfo info = TimelineUtil2.getCaptionInfo(current);
            // Scaling about an anchor can change translation and font size as well, so every
            // affected field is copied back into the CaptionInfo.
            if (info != null) {
                info.setScaleFactorX(current.getScaleX());
                info.setScaleFactorY(current.getScaleY());
                info.setAnchor(current.getAnchorPoint());
                info.setRotation(current.getRotationZ());
                info.setCaptionSize(current.getFontSize());
                info.setTranslation(current.getCaptionTranslation());
            }
        }
    }


    @Override
    public void handleTap(final PointF pointF) {
        // In locked mode taps do nothing, including the touch callback.
        if(mode2 == MODE_LOCKED) {
            return;
        }

        boolean touched = drawRect.contains((int) pointF.x, (int) pointF.y);

        // A tap outside the current outline looks for another caption, and playback stops once one
        // is selected.
        if (!touched) {
            onPointChanged(pointF);

            if (current != null) {
                stopPlayback(); // 停止播放
            }
            showIfSelected();
            selectCurrentSpan();

            if (current != null) {
                drawRect.setAlignIndex(current.getTextAlignment());
            }
        }

        // Subclasses receive every tap that is not blocked, with whether it landed inside the
        // drawn outline.
        onTouchResult(pointF, touched);
    }

    /**
     * Empty hook, called after each redraw in showCaptionBounds.
     */
    void onDataChanged() {
    }

    /**
     * Empty hook, called at the end of handleTap.
     */
    void onTouchResult(PointF pointOnScreen, boolean touched) {
    }

    @Override
    protected void removeObject(NvsTimelineCaption caption) {
        super.removeObject(caption);
        // Forgets the deleted caption's info so that onRelease does not try to remove it again.
        CaptionInfo info = TimelineUtil2.getCaptionInfo(caption);
        addedInfos.remove(info);
    }
}
