/*
 * Lays out a music trimming strip on top of the base thumb view: a row of image tiles as
 * background, plus a draggable indicator and a time label that follows it. Playback progress comes
 * in through setCurrentTime, which converts a time to a pixel offset. Drags go the other way:
 * MusicIndicatorView deltas reach onDragMove, which clamps the position and converts it back to a
 * time, and onDragEnd reports the final time through MusicThumCallback. Both views are created
 * lazily in createIndicator, so the setters store their value and apply it only once the views
 * exist.
 */
package com.calravel.recorder.ui.cut.widget.thum;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.utils.TimeUtils;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;

/**
 * des: 音乐截取
 */

public class MusicThumbnailView extends BaseThumbView implements MusicIndicatorView.OnIndicatorCallback {
    //指示器的 width
    private int indicatorWidth;
    //指示器
    private MusicIndicatorView indicatorView2;
    //当前播放的时间
    private long currentTime;
    private TextView timeText;
    private int timeTextWidth;
    /**
     * Off by default, so the indicator and its label stay GONE until setNeadIndicator(true).
     * setCurrentTime shows the indicator regardless of this flag.
     */
    private boolean showIndicator;
    private MusicThumCallback callback;
    private boolean canIndicatorTouch;
    //背景颜色
    private int backCoverColor;
    private LinearLayout backLayout;

    /**
     * Only matters while showIndicator is true; false then hides the label that would otherwise
     * follow the indicator.
     */
    private boolean indicatorTimeVisible;

    public MusicThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backCoverColor = ResourceUtils.getColor2(R.color.color_main);
        // 4dp equals the resting width of the bar in MusicIndicatorView. Every leftMargin here
        // subtracts it from the pixel offset of the time.
        indicatorWidth = dpToPx(4);
        timeTextWidth = dpToPx(30);
        setIsCutLeftRight(true);
    }

    @Override
    protected View createIndicator(int moveHeight) {
        // Built once; later calls only reposition and re-show it. The callback set here is the
        // only route by which drag events reach this class.
        if (indicatorView2 == null) {
            indicatorView2 = new MusicIndicatorView(getContext());
            indicatorView2.setCanTouch(canIndicatorTouch);
            indicatorView2.setOnIndicatorCallback(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, pointerHeight);
            if (topAligned) {
                params.topMargin = showTime ? moveHeight : 0;
                params.bottomMargin = marginOffset;
            } else {
                params.bottomMargin = showTime ? moveHeight : 0;
                params.topMargin = marginOffset;
            }
            indicatorView2.setIndicatorColor(indicatorColor);
            removeFromParent(indicatorView2);
            addView(indicatorView2, params);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorView2.getLayoutParams();
        // setCurrentTime may have stored currentTime before the indicator existed; this applies
        // it.
        params.leftMargin = timeToPx(currentTime) - indicatorWidth;
        indicatorView2.setLayoutParams(params);
        indicatorView2.setVisibility(showIndicator ? VISIBLE : GONE);

        // Created after the indicator in the same call, so both views exist by the time any drag
        // callback can arrive.
        if (timeText == null) {
            timeText = new TextView(getContext());
            timeText.setGravity(Gravity.CENTER_HORIZONTAL);
            timeText.setTextColor(timeTextColor);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0F);
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(timeTextWidth, dpToPx(10));
            params2.topMargin = pointerHeight + marginOffset;
            removeFromParent(timeText);
            timeText.setText(TimeUtils.formatMillisMs(0));
            addView(timeText, params2);
        }

        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) timeText.getLayoutParams();
        // Centers the label on the offset minus half the indicator width. Example with
        // indicatorWidth 8 and timeTextWidth 60 at pixel 500: 500 - 4 - 30 = 466.
        params3.leftMargin = timeToPx(currentTime) - indicatorWidth / 2 - timeTextWidth / 2;
        timeText.setLayoutParams(params3);
        timeText.setVisibility(showIndicator ? VISIBLE : GONE);
        if (!indicatorTimeVisible && showIndicator) {
            timeText.setVisibility(GONE);
        }

        return indicatorView2;
    }

    @Override
    protected void onIntervalChanged(long leftTime, long rightTime) {
        setTimeRange(leftTime, rightTime);
    }


    @Override
    protected boolean isNeedMiddle() {
        return false;
    }

    @Override
    protected View getBackView() {
        if (backLayout == null) {
            backLayout = new LinearLayout(getContext());
            backLayout.setOrientation(LinearLayout.HORIZONTAL);
            // 0 means no resource was chosen, so a default image is used.
            if (indicatorResId == 0) {
                indicatorResId = R.mipmap.ic_clip_voice1;
            }
            // 18 equal-weight tiles share the strip width evenly.
            for (int i = 0; i < 18; i++) {
                ImageView view = new ImageView(getContext());
                view.setImageResource(indicatorResId);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.weight = 1;
                backLayout.addView(view, params);
            }
        }
        // Reapplied on every call, so a color set through setBackCoverColor before the layout
        // existed still takes effect.
        backLayout.setBackgroundColor(backCoverColor);
        return backLayout;
    }

    public void setBackCoverColor(int backCoverColor) {
        this.backCoverColor = backCoverColor;
        if (backLayout != null) {
            backLayout.setBackgroundColor(backCoverColor);
        }
    }

    public void setNeadIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        if (indicatorView2 != null) {
            indicatorView2.setVisibility(showIndicator ? VISIBLE : GONE);
        }
    }

    public void setCanIndicatorTouch(boolean canIndicatorTouch) {
        this.canIndicatorTouch = canIndicatorTouch;
        if (indicatorView2 != null) {
            indicatorView2.setCanTouch(canIndicatorTouch);
        }
    }

    public void setCurrentTime(long time) {
        currentTime = time;
        // currentTime is kept even on these early returns, so createIndicator can place the
        // indicator later.
        if (indicatorView2 == null) {
            return;
        }
        if (duration == 0) {
            return;
        }
        time -= originStart;
        int w = availableWidth - edgeInset * 2;
        // Example: availableWidth 1000 and edgeInset 20 give w 960. With duration 60000,
        // originStart 0 and time 30000, the result is 30000 * 960 / 60000 + 20 = 500.
        int offsetX = Math.round(time * w / duration + edgeInset);
        // The indicator is shown here even when showIndicator is false.
        indicatorView2.setVisibility(VISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorView2.getLayoutParams();
        params.leftMargin = offsetX - indicatorWidth;
        indicatorView2.setLayoutParams(params);
        if (timeText == null) {
            return;
        }
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) timeText.getLayoutParams();
        params2.leftMargin = offsetX - indicatorWidth / 2 - timeTextWidth / 2;
        timeText.setLayoutParams(params2);
        // The label shows currentTime as passed in, not the value shifted by originStart that sets
        // the position.
        timeText.setText(TimeUtils.formatMillisMs(currentTime));
    }

    @Override
    public void setIndicatorColor(int color) {
        indicatorColor = color;
        if (indicatorView2 != null) {
            indicatorView2.setIndicatorColor(indicatorColor);
        }
    }

    public void setTimeRange(long originStart, long originEnd) {
        setVideoInfo(originStart, originEnd);
        maxDurationScale = 1000;
        updateMinDistance();
    }

    public void setIndicatorTimeVisible(boolean visible) {
        this.indicatorTimeVisible = visible;
        if (timeText != null) {
            // This only hides the label. Passing true leaves it as it is until createIndicator
            // recalculates its visibility.
            if (!visible && showIndicator) {
                timeText.setVisibility(GONE);
            }
        }
    }


    @Override
    public void generateCoverViews() {
        super.generateCoverViews();
    }


    public void setMusicThumCallback(MusicThumCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDragStart() {
        if (callback != null) {
            callback.onDragStart();
        }

    }

    @Override
    public void onDragMove(float moveX) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorView2.getLayoutParams();
        int x = params.leftMargin + Math.round(moveX);
        // Keeps leftMargin between paddingLeft and paddingLeft + availableWidth - indicatorWidth,
        // whatever the size of the delta.
        if (x < paddingLeft) {
            x = paddingLeft;
        } else if (x > paddingLeft + availableWidth - indicatorWidth) {
            x = paddingLeft + availableWidth - indicatorWidth;
        }
        LogUtils.debug("moveX ==> " + (params.leftMargin + Math.round(moveX)) + "     " + paddingLeft + "         " + availableWidth + "      " + (paddingLeft + availableWidth));
        params.leftMargin = x;
        indicatorView2.setLayoutParams(params);

        // Recomputes the same w as setCurrentTime, so the conversion back is its inverse. With
        // indicatorWidth 8 and the numbers from setCurrentTime, x 492 gives (492 + 8 - 20) * 60000
        // / 960 + 0 = 30000.
        int w = availableWidth - edgeInset * 2;
        // The inverse of the setCurrentTime mapping: time = (x + indicatorWidth - edgeInset) * duration / w +
        // originStart.
        long time = (x + indicatorWidth - edgeInset) * duration / w + originStart;
        timeText.setText(TimeUtils.formatMillisMs(time));

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) timeText.getLayoutParams();
        // Since x is the offset minus indicatorWidth, this equals the offset - indicatorWidth / 2
        // - timeTextWidth / 2 used by setCurrentTime, so the label stays centered while dragging.
        params2.leftMargin = x - timeTextWidth / 2 + indicatorWidth / 2;
        timeText.setLayoutParams(params2);

    }

    @Override
    public void onDragEnd() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorView2.getLayoutParams();
        // Reads the position left by the last onDragMove, so the reported time matches the last
        // label text apart from the floor below.
        int x = params.leftMargin;
        int w = availableWidth - edgeInset * 2;
        long time = (x + indicatorWidth - edgeInset) * duration / w + originStart;
        // A position left of edgeInset - indicatorWidth gives a negative time. Only this final
        // value is floored at 0; the label shown during the drag is not.
        time = time >= 0 ? time : 0;
        if (callback != null) {
            callback.onTimeChanged(time);
        }
    }

    public interface MusicThumCallback {

        void onDragStart();

        void onTimeChanged(long time);
    }
}
