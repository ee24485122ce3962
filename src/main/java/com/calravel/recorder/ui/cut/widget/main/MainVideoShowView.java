package com.calravel.recorder.ui.cut.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calravel.recorder.ui.cut.VideoTimeInfo;
import com.calravel.recorder.ui.cut.widget.rec.SqView;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoTrack;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.widget.NvsTimelineEditor;

import java.util.ArrayList;

/**
 * Main editing strip: time ruler, clip thumbnails (with the caption spans of the timeline editor)
 * and the music / voice rows, all scrolled together under a fixed centre line. Half a screen of
 * blank space on both sides lets time 0 and the end reach the centre, so the time under the line
 * is scrollX / pixelPerMicrosecond. Clip edits (split, copy, delete) change TimelineData and
 * rebuild the timeline from it.
 */
public class MainVideoShowView extends FrameLayout {

    /** Mode while captions are edited; the music and voice rows are hidden then. */
    private static final int MODE_CAPTION = 4;
    /** Shortest piece a split may leave: one frame at 25 fps. */
    private static final long MIN_SPLIT = 40000L;

    private final int padding = ResourceUtils.getScreenWidth() / 2;
    private final double pixelPerMicrosecond = SqView.defaultPixelPerMicrosecond();
    private final CutRulerView2 rulerView;
    private final NvsTimelineEditor timelineEditor;
    private final MainVoiceShowView voiceShowView;

    private NvsTimeline timeline;
    private MainVideoShowViewCallback callback;
    private boolean seekTimeline = true;
    /** Time under the centre line. */
    private long currentTime;
    private int lastScrollX;
    /** A finger is down on the strip. */
    private boolean touching;
    /** Scrolls come from the user (from a touch until the next seek by code). */
    private boolean userScroll;
    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    public MainVideoShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainVideoShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        rulerView = new CutRulerView2(context);
        column.addView(rulerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        timelineEditor = new NvsTimelineEditor(context);
        // Blank half screens before and after the thumbnails, drawn into, so scroll 0 puts time 0
        // under the centre line and the scroll range is the sequence width.
        timelineEditor.getMultiThumbnailSequenceView().setPadding(padding, 0, padding, 0);
        timelineEditor.getMultiThumbnailSequenceView().setClipToPadding(false);
        column.addView(timelineEditor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.dp2px(60.0F)));
        voiceShowView = new MainVoiceShowView(context);
        column.addView(voiceShowView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        MainThumWhiteView centreLine = new MainThumWhiteView(context);
        addView(centreLine, new LayoutParams(ResourceUtils.dp2px(2.0F), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));

        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                onLayerScrolled();
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        super.onDetachedFromWindow();
    }

    public void setTimeline(NvsTimeline timeline) {
        this.timeline = timeline;
        loadTimeline();
        seekTo(TimelineUtil2.getCurrentPosition(timeline));
    }

    /**
     * Rebuilds the timeline from TimelineData and redraws every layer; the time under the line is
     * kept inside the new duration.
     */
    public void refreshTimeline(NvsTimeline timeline) {
        this.timeline = timeline;
        TimelineUtil2.resetTimeline(timeline);
        loadTimeline();
        seekTo(currentTime);
    }

    private void loadTimeline() {
        long duration = timeline.getDuration();
        int sequenceWidth = (int) Math.round(duration * pixelPerMicrosecond);
        timelineEditor.setTimeline(timeline, pixelPerMicrosecond);
        rulerView.setPixelPerMicrosecond(pixelPerMicrosecond);
        rulerView.setScaleSpace3(sequenceWidth);
        voiceShowView.setM_pixelPerMicrosecond(pixelPerMicrosecond);
        voiceShowView.setWidthToParent(sequenceWidth);
        voiceShowView.populate();
    }

    public NvsTimelineEditor getTimelineEditor() {
        return timelineEditor;
    }

    public void setVideoShowViewCallback(MainVideoShowViewCallback callback) {
        this.callback = callback;
    }

    public void setOnMainVoiceShowClick(MainVoiceShowView.OnMainVoiceShowClick listener) {
        voiceShowView.setOnMainVoiceShowClick(listener);
    }

    /**
     * False while playing: user scrolls are then not reported.
     */
    public void setIsSeekTimeline(boolean seekTimeline) {
        this.seekTimeline = seekTimeline;
    }

    public void changeMode(int newMode, int oldMode) {
        voiceShowView.setVisibility(newMode == MODE_CAPTION ? INVISIBLE : VISIBLE);
    }

    public void setSelectInfo(Object info) {
        voiceShowView.setSelectInfo(info);
    }

    /**
     * Follows playback unless a finger holds the strip.
     */
    public void setTimeInfo(VideoTimeInfo timeInfo) {
        if (!touching) {
            seekTo(timeInfo.currentTime);
        }
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Scrolls every layer so the time is under the centre line, without reporting it.
     */
    public void seekTo(long timeUs) {
        userScroll = false;
        currentTime = clampTime(timeUs);
        scrollLayers((int) Math.round(currentTime * pixelPerMicrosecond));
    }

    /**
     * Index in TimelineData's clip list of the clip under the centre line (the last one at the
     * very end), 0 when there is none.
     */
    public int getSelectPosition() {
        NvsVideoTrack track = TimelineUtil2.getOverlayVideoTrack(timeline);
        if (track == null) {
            return 0;
        }
        ArrayList<ClipInfo> clips = TimelineData.instance().getClipInfoData();
        for (int i = track.getClipCount() - 1; i >= 0; i--) {
            NvsVideoClip clip = track.getClipByIndex(i);
            if (clip != null && clip.getInPoint() <= currentTime) {
                int index = clips.indexOf(TimelineUtil2.getClipInfo(clip));
                return index >= 0 ? index : Math.min(i, Math.max(0, clips.size() - 1));
            }
        }
        return 0;
    }

    /**
     * Splits the clip under the centre line in two at that time; a piece shorter than one frame
     * is not made.
     */
    public void splitClip() {
        int index = getSelectPosition();
        NvsVideoTrack track = TimelineUtil2.getOverlayVideoTrack(timeline);
        ArrayList<ClipInfo> clips = TimelineData.instance().getClipInfoData();
        if (track == null || index >= clips.size()) {
            return;
        }
        NvsVideoClip clip = track.getClipByIndex(index);
        if (clip == null || currentTime - clip.getInPoint() < MIN_SPLIT || clip.getOutPoint() - currentTime < MIN_SPLIT) {
            return;
        }
        long splitTrim = clip.getTrimIn() + (long) ((currentTime - clip.getInPoint()) * clip.getSpeed());
        ClipInfo first = clips.get(index);
        ClipInfo second = first.clone();
        first.changeTrimIn(clip.getTrimIn());
        first.changeTrimOut(splitTrim);
        second.changeTrimIn(splitTrim);
        second.changeTrimOut(clip.getTrimOut());
        clips.add(index + 1, second);
        refreshTimeline(timeline);
    }

    /**
     * Puts a copy of the clip under the centre line right after it.
     */
    public void copyClip() {
        ArrayList<ClipInfo> clips = TimelineData.instance().getClipInfoData();
        int index = getSelectPosition();
        if (index >= clips.size()) {
            return;
        }
        clips.add(index + 1, clips.get(index).clone());
        refreshTimeline(timeline);
    }

    /**
     * Removes the clip under the centre line; the last clip stays.
     */
    public void deleteSelected() {
        ArrayList<ClipInfo> clips = TimelineData.instance().getClipInfoData();
        int index = getSelectPosition();
        if (clips.size() <= 1 || index >= clips.size()) {
            return;
        }
        clips.remove(index);
        refreshTimeline(timeline);
    }

    private long clampTime(long time) {
        long duration = timeline == null ? 0 : timeline.getDuration();
        return Math.max(0, Math.min(time, duration));
    }

    private void scrollLayers(int x) {
        lastScrollX = x;
        timelineEditor.getMultiThumbnailSequenceView().scrollTo(x, 0);
        voiceShowView.scrollTo(x, voiceShowView.getScrollY());
        rulerView.scrollTo(x, 0);
    }

    /**
     * A user scroll of the thumbnails or of the rows moves the other layers and reports the new
     * time.
     */
    private void onLayerScrolled() {
        if (!userScroll) {
            return;
        }
        int thumbX = timelineEditor.getMultiThumbnailSequenceView().getScrollX();
        int voiceX = voiceShowView.getScrollX();
        int x;
        if (thumbX != lastScrollX) {
            x = thumbX;
        } else if (voiceX != lastScrollX) {
            x = voiceX;
        } else {
            return;
        }
        scrollLayers(x);
        currentTime = clampTime(Math.round(x / pixelPerMicrosecond));
        if (seekTimeline && callback != null) {
            callback.onScrollTimeChange(currentTime);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layers without their full width clamp a scroll made before layout; set it again.
        if (!userScroll) {
            scrollLayers((int) Math.round(currentTime * pixelPerMicrosecond));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                userScroll = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
