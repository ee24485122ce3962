/*
 * Lays out the recorded voice clips and music clips from TimelineData as strips of
 * MainVoiceSelectView, one per row. Each strip is placed horizontally by its in-point and sized by
 * its trimmed length using pixelPerMicrosecond, inside a wrapper with a half-screen spacer on each
 * side. dispatchTouchEvent sorts each gesture into one of three kinds: a scroll, where the scroll
 * position moves more than 5 px; a drag of a long-pressed strip; or a tap that toggles selection.
 * The selection lives in selectedInfo and is mirrored in each child's selected state. Selection
 * changes go to OnMainVoiceShowClick, drags to the outer OnMoveListener, and scroll begin, end and
 * position to OnScrollChangeListener. Call setM_pixelPerMicrosecond before populate, or every
 * strip gets zero width.
 */
package com.calravel.recorder.ui.cut.widget.main;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.click.LibDoubleClickListener;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;

import java.util.ArrayList;

public class MainVoiceShowView extends MainHVScrollView {

    private LinearLayout container;
    /**
     * Read once at construction. Half of it is used both as the spacer width and as the offset
     * taken off touch x, so the two uses must stay in step.
     */
    private int screenWidth = ResourceUtils.getScreenWidth();
    /**
     * Microseconds-to-pixels factor. It stays 0 until set, and then every strip gets left 0 and
     * width 0.
     */
    private double pixelPerMicrosecond;
    private OnMainVoiceShowClick showClickListener;
    /**
     * The selected clip object, a RecordAudioInfo or MusicInfo tag, matched by reference in
     * populate and setSelectInfo. Null means nothing is selected.
     */
    private Object selectedInfo;
    private MainVoiceSelectView.OnMoveListener moveListener;
    private OnScrollChangeListener scrollChangeListener;
    /**
     * Tap handler, called directly from dispatchTouchEvent on ACTION_UP rather than set on the
     * children. It reports first, using the view's old state: a tap on a selected strip reports
     * null, otherwise it reports the clip. Only then does it flip the tapped child and clear all
     * the others. selectedInfo is only updated when a showClickListener is set.
     */
    private LibDoubleClickListener clickListener = new LibDoubleClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();

            // A child with no tag is ignored entirely, including by the selection loop below.
            if (tag == null) {
                return;
            }

            if (showClickListener != null) {
                if (tag instanceof RecordAudioInfo) {
                    if (v.isSelected()) {
                        selectedInfo = null;
                        showClickListener.onRecordClick(null);
                    }
                    else {
                        selectedInfo = tag;
                        showClickListener.onRecordClick((RecordAudioInfo) tag);
                    }
                }
                else if (tag instanceof MusicInfo) {
                    if (v.isSelected()) {
                        selectedInfo = null;
                        showClickListener.onMusicClick(null);
                    }
                    else {
                        selectedInfo = tag;
                        showClickListener.onMusicClick((MusicInfo) tag);
                    }
                }
            }

            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = container.getChildAt(i);
                if (child == v) {
                    v.setSelected(!v.isSelected());
                }
                else {
                    child.setSelected(false);
                }
            }
        }
    });

    public MainVoiceShowView(Context context) {
        this(context, null);
    }

    public MainVoiceShowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainVoiceShowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Vertical column holding one strip per clip. Each strip's leftMargin places it in time.
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        // The wrapper uses LinearLayout's default horizontal orientation. The 1 px high
        // half-screen spacers put container position 0 half a screen in from the left, and let the
        // end of the last strip scroll that far as well.
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.addView(new View(context), new LinearLayout.LayoutParams(screenWidth / 2, 1));
        wrapper.addView(container);
        wrapper.addView(new View(context), new LinearLayout.LayoutParams(screenWidth / 2, 1));

        addView(wrapper);
    }


    /**
     * Rebuilds every strip from scratch from the merged record and music lists, sorted with
     * BaseInfo.sortByTimeRepoListDescend. It then restores the selection by reference and reports
     * the outcome to showClickListener.
     */
    public void populate() {
        container.removeAllViews();

        ArrayList<BaseInfo> repoList = new ArrayList<BaseInfo>();
        repoList.addAll(TimelineData.instance().getRecordAudioData());
        repoList.addAll(TimelineData.instance().getMusicData());
        BaseInfo.sortByTimeRepoListDescend(repoList);

        boolean hasSelected = false;

        // Numbers recordings from 1 in their sorted order, so a recording's label can change when
        // the order changes. Music items do not advance it.
        int recordIndex = 0;
        for (BaseInfo baseInfo : repoList) {
            final MainVoiceSelectView delectView = new MainVoiceSelectView(getContext());
            delectView.setMaxLines(1);
            delectView.setTextSize(10f);
            delectView.setPadding(10, 0, 0, 0);
            delectView.setTextColor(Color.WHITE);
            delectView.setOnMoveListener(selectMoveListener);
            delectView.setTag(baseInfo);
            delectView.setGravity(Gravity.CENTER_VERTICAL);
            delectView.setCompoundDrawablePadding(3);

            int left = 0;
            int width = 0;


            if (baseInfo instanceof RecordAudioInfo) {
                RecordAudioInfo recordAudioInfo = (RecordAudioInfo) baseInfo;
                recordIndex++;
                delectView.setBackgroundResource(R.drawable.bg_show_record);
                // Adding 0.5 before the floor rounds to the nearest pixel. For example, an
                // in-point of 2,000,000 µs at 0.00005 px/µs gives 100 + 0.5, floored to 100.
                left = (int) Math.floor(recordAudioInfo.getInPoint() * pixelPerMicrosecond + 0.5);
                // Width comes from the trimmed span trimOut - trimIn. For example, a trim from
                // 500,000 to 1,700,000 at 0.00005 gives 60.
                width = (int) Math.floor((recordAudioInfo.getTrimOut() - recordAudioInfo.getTrimIn()) * pixelPerMicrosecond + 0.5);
                CharSequence name = TextUtils.concat(getContext().getString(R.string.clip_voice_record), String.valueOf(recordIndex));
                delectView.setText(name);
                delectView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_clip_record_show, 0, 0, 0);
            }
            else if (baseInfo instanceof MusicInfo) {
                MusicInfo musicInfo = (MusicInfo) baseInfo;

                delectView.setBackgroundResource(R.drawable.bg_show_music);
                left = (int) Math.floor(musicInfo.getInPoint() * pixelPerMicrosecond + 0.5);
                width = (int) Math.floor((musicInfo.getTrimOut() - musicInfo.getTrimIn()) * pixelPerMicrosecond + 0.5);
                delectView.setText(musicInfo.getTitle());
                delectView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_clip_music_show, 0, 0, 0);
            }

            // Reference equality: if TimelineData now returns different objects for the same clip,
            // the old selection does not match and hasSelected stays false.
            if (selectedInfo == baseInfo) {
                delectView.setSelected(true);
                hasSelected = true;
            }

            // Each row is 30dp tall with a 4dp gap above it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ResourceUtils.dp2px(30.0F));
            params.leftMargin = left;
            params.topMargin = ResourceUtils.dp2px(4.0F);
            container.addView(delectView, params);
        }

        // Runs after all strips exist. If the old selection was found, it is reported again.
        // Otherwise both callbacks get null, but selectedInfo itself is not changed here.
        if (showClickListener != null) {
            if (hasSelected) {
                if (selectedInfo instanceof RecordAudioInfo) {
                    showClickListener.onRecordClick((RecordAudioInfo) selectedInfo);
                }
                else if (selectedInfo instanceof MusicInfo) {
                    showClickListener.onMusicClick((MusicInfo) selectedInfo);
                }
            }
            else {
                showClickListener.onRecordClick(null);
                showClickListener.onMusicClick(null);
            }
        }
    }

    /**
     * Per-gesture state. downX is the last x used for drag deltas and advances on every drag step.
     * downScrollX and downScrollY hold the scroll position at ACTION_DOWN. scrolled latches once
     * scrolling passes 5 px. dragging marks that a long-pressed strip moved during this gesture.
     */
    private float downX;

    private int downScrollX;
    private int downScrollY;
    private boolean scrolled = false;
    private boolean dragging = false;
    /**
     * Passes position changes and drags through to moveListener. When a strip reports onLoneTouch,
     * every selected child is deselected and null is sent through the callback matching the
     * cleared clip's type.
     */
    private MainVoiceSelectView.OnMoveListener selectMoveListener = new MainVoiceSelectView.OnMoveListener() {
        @Override
        public void onPositionChange(MainVoiceSelectView view, int oldCenterX, int newCenterX) {
            if (moveListener != null) {
                moveListener.onPositionChange(view, oldCenterX, newCenterX);
            }
        }

        @Override
        public void onPositionDrag(MainVoiceSelectView view, int oldCenterX, int newCenterX) {
            if (moveListener != null) {
                moveListener.onPositionDrag(view, oldCenterX, newCenterX);
            }
        }

        @Override
        public void onLoneTouch(MainVoiceSelectView view) {
            if (showClickListener == null) {
                return;
            }

            for (int j = 0; j < container.getChildCount(); j++) {
                View child = container.getChildAt(j);
                if (child.isSelected()) {
                    // The cast relies on every child tag being a BaseInfo, which holds for the
                    // strips added by populate. A null tag reports null to both callbacks.
                    BaseInfo baseInfo = (BaseInfo) child.getTag();

                    if (baseInfo != null) {
                        if (baseInfo instanceof RecordAudioInfo) {
                            selectedInfo = null;
                            showClickListener.onRecordClick(null);
                        }
                        else if (baseInfo instanceof MusicInfo) {
                            selectedInfo = null;
                            showClickListener.onMusicClick(null);
                        }
                    }
                    else {
                        selectedInfo = null;
                        showClickListener.onRecordClick(null);
                        showClickListener.onMusicClick(null);
                    }

                    child.setSelected(false);
                }
            }
        }
    };

    /**
     * Handles strip long-press, drag and tap here, before the superclass scrolls. Only drag moves
     * are consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollChangeListener != null) {
                    scrollChangeListener.onScrollBegin();
                }

                scrolled = false;

                downX = ev.getX();
                downScrollX = getScrollX();
                downScrollY = getScrollY();

                // Converts the touch to container coordinates: add the scroll offset, then
                // subtract the half-screen spacer. For example, with screenWidth 1080, touch x 600
                // and scrollX 200: 600 + 200 - 540 = 260.
                int touchX = (int) (ev.getX() + getScrollX() - screenWidth / 2);
                int touchY = (int) (ev.getY() + getScrollY());

                // 找到touch的那个view
                int childCount = container.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    MainVoiceSelectView view = (MainVoiceSelectView) container.getChildAt(i);
                    boolean contains = touchX >= view.getLeft() && touchX <= view.getRight();
                    boolean containsY = touchY >= view.getTop() && touchY <= view.getBottom();

                    if (contains && containsY) {
                        // Only the first strip hit gets the 1 s long-press timer, posted on that
                        // strip itself.
                        view.postDelayed(view.longPressRunnable, 1000L);
                        break;
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // The 5 px threshold compares scroll positions, not finger travel. A finger move
                // that does not scroll the view is not counted as scrolling.
                if (!scrolled) {
                    int x = getScrollX();
                    int scrollX = (int) Math.abs(x - downScrollX);
                    int scrollY = (int) Math.abs(getScrollY() - downScrollY);

                    if (scrollX > 5 || scrollY > 5) {
                        scrolled = true;
                    }
                }

                // While not scrolled, a strip in lone-touch mode is moved by the change in x since
                // the last step. Returning true keeps the event from super, so the view does not
                // scroll during a drag.
                if (!scrolled) {
                    float currentX = ev.getX();
                    int childLen = container.getChildCount();
                    for (int index = 0; index < childLen; index++) {
                        MainVoiceSelectView view = (MainVoiceSelectView) container.getChildAt(index);
                        if (view.isLoneTouch()) {
                            dragging = true;
                            view.dragBy(currentX, downX);
                            downX = ev.getX();
                            return true;
                        }
                    }
                }
                else {
                    // Once scrolled, every strip leaves lone-touch mode. Because scrolled stays
                    // true until ACTION_UP, no strip can be dragged for the rest of this gesture.
                    int childLen = container.getChildCount();
                    for (int index = 0; index < childLen; index++) {
                        MainVoiceSelectView view = (MainVoiceSelectView) container.getChildAt(index);
                        view.setLoneTouch(false);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
                if (scrollChangeListener != null) {
                    scrollChangeListener.onScrollEnd();
                }
                // Without a scroll, there are two cases. If nothing was dragged, the touch is
                // hit-tested the same way as on DOWN and treated as a tap. If a strip was dragged,
                // it commits its new position through notifyPositionChanged.
                if (!scrolled) {
                    if (!dragging) {
                        int touchXUp = (int) (ev.getX() + getScrollX() - screenWidth / 2);
                        int touchYUp = (int) (ev.getY() + getScrollY());

                        int childCountUp = container.getChildCount();

                        for (int i = 0; i < childCountUp; i++) {
                            MainVoiceSelectView view = (MainVoiceSelectView) container.getChildAt(i);
                            boolean contains = touchXUp >= view.getLeft() && touchXUp <= view.getRight();
                            boolean containsY = touchYUp >= view.getTop() && touchYUp <= view.getBottom();

                            if (contains && containsY) {
                                clickListener.onClick(view);
                                break;
                            }
                        }
                    }
                    else {
                        int childLen = container.getChildCount();
                        for (int index = 0; index < childLen; index++) {
                            MainVoiceSelectView view = (MainVoiceSelectView) container.getChildAt(index);
                            if (view.isLoneTouch()) {
                                view.notifyPositionChanged();
                                view.setLoneTouch(false);
                            }
                        }
                    }
                }

                // Whatever branch ran, every strip and flag is reset, so the next gesture starts
                // clean.
                for (int i = 0; i < container.getChildCount(); i++) {
                    MainVoiceSelectView view = (MainVoiceSelectView) container.getChildAt(i);
                    view.setLoneTouch(false);
                }
                scrolled = false;
                dragging = false;
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * dispatchTouchEvent, onInterceptTouchEvent and onTouchEvent each report begin on DOWN and end
     * on UP. The listener can therefore get these calls more than once per gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollChangeListener != null) {
                    scrollChangeListener.onScrollBegin();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (scrollChangeListener != null) {
                    scrollChangeListener.onScrollEnd();
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            // Reports the new and previous horizontal scroll positions.
            scrollChangeListener.onScrolled(l, oldl);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollChangeListener != null) {
                    scrollChangeListener.onScrollBegin();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (scrollChangeListener != null) {
                    scrollChangeListener.onScrollEnd();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Existing strips keep their size and position until populate runs again.
     */
    public void setM_pixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
    }

    public void setOnMainVoiceShowClick(OnMainVoiceShowClick showClickListener) {
        this.showClickListener = showClickListener;
    }

    public void setOnMoveListener(MainVoiceSelectView.OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    /**
     * Selects by reference without notifying showClickListener. Passing null, or an object that no
     * strip holds, clears every child.
     */
    public void setSelectInfo(Object selectInfo) {
        this.selectedInfo = selectInfo;

        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            Object o = child.getTag();
            if (o == selectInfo) {
                child.setSelected(true);
            }
            else {
                child.setSelected(false);
            }
        }
    }

    public void setScrollChangeListener(OnScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    public void setWidthToParent(int widthToParent) {
        // The cast holds because the constructor added container to a LinearLayout wrapper.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        layoutParams.width = widthToParent;
        container.setLayoutParams(layoutParams);
    }

    /**
     * Each method receives null to mean that nothing of that type is selected.
     */
    public interface OnMainVoiceShowClick {
        void onRecordClick(RecordAudioInfo recordAudioInfo);

        void onMusicClick(MusicInfo musicInfo);
    }

    public interface OnScrollChangeListener {
        void onScrolled(int scrollX, int oldX);

        void onScrollBegin();

        void onScrollEnd();
    }
}
