/*
 * Shows a photo clip sized to the screen and lets the user drag rectangles that set where the
 * photo's motion starts and ends in the editing timeline. Rectangles work in pixels of the shown
 * photo, while the clip stores regions in a normalized range of -1 to 1 with y pointing up;
 * toGlRect and toViewRect convert between the two. bindClip must run first: it loads and sizes the
 * photo, reads the clip's current regions from the timeline and lays out the rectangles. Each
 * drag, mode change or motion toggle then calls updateClip, which writes the mode and regions into
 * ClipInfo and applies them to the matching timeline clip. In region mode with motion off, one
 * rectangle serves as both the start and the end region.
 */
package com.calravel.recorder.ui.cut.widget;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.MainVideoTimelineHelper;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsVideoClip;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.ScreenUtils;
import com.nv.sdk.utils.Util;
import com.nv.sdk.widget.PhotoDrawRect;

public class PhotoMotionChangeView extends RelativeLayout {

    private ImageView photoDisplay;
    private PhotoDrawRect areaStartRect;
    private PhotoDrawRect areaEndRect;
    private PhotoDrawRect closeMoveRect;
    private PhotoDrawRect totalRect;

    /**
     * When true, region mode uses separate start and end rectangles; when false, the single
     * closeMoveRect region is used for both.
     */
    private boolean openPhotoMove = true;

    // 2001: start/end region motion, 2002: whole image
    private int imgDisplayMode = 2001;

    private ClipInfo clipInfo;
    /**
     * Pixel size of the shown photo, set in loadPhoto; both conversion methods scale by these
     * values.
     */
    private int clipWidth, clipHeight;
    /**
     * Height limit for the photo; 0 means loadPhoto uses 220dp.
     */
    private int bottomHeight;
    private RectF startRoi;
    private RectF endRoi;
    /**
     * Pixel region used as both start and end while motion is off; it starts out equal to the
     * start region.
     */
    private RectF closeMoveRoi;

    private int clipIndex;

    public PhotoMotionChangeView(Context context) {
        this(context, null);
    }

    public void setBottomHeight(int bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches this layout, so the gesture stays here instead of
        // passing to views behind it.
        return true;
    }

    public void setDrawRectVisible(boolean isOpenMotion) {
        openPhotoMove = isOpenMotion;
        // In region mode, motion on shows the start and end rectangles and motion off shows only
        // the single rectangle; the shown ones are laid out again from their stored regions.
        if (imgDisplayMode == 2001) {
            areaStartRect.setVisibility(openPhotoMove ? VISIBLE : GONE);
            areaEndRect.setVisibility(openPhotoMove ? VISIBLE : GONE);
            closeMoveRect.setVisibility(openPhotoMove ? GONE : VISIBLE);
            totalRect.setVisibility(GONE);

            if (openPhotoMove) {
                applyRectLayout(areaStartRect, startRoi);
                applyRectLayout(areaEndRect, endRoi);
            } else {
                applyRectLayout(closeMoveRect, closeMoveRoi);
            }
        } else if (imgDisplayMode == 2002) {
            areaStartRect.setVisibility(GONE);
            areaEndRect.setVisibility(GONE);
            closeMoveRect.setVisibility(GONE);
            totalRect.setVisibility(VISIBLE);
        }

        // Pushes the new visibility choice into the clip so the preview matches what the user
        // sees.
        updateClip();
    }

    public void setImgDispalyMode(int displayMode) {
        // Setting the current mode again does nothing.
        if (imgDisplayMode == displayMode) {
            return;
        }

        imgDisplayMode = displayMode;
        updateClip();
        // This also calls updateClip, so the clip is updated twice on a mode change.
        setDrawRectVisible(openPhotoMove);
    }

    public PhotoMotionChangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private RectF toGlRect(RectF rect) {
        // Example with a 400 x 200 photo: the rect 100, 50, 300, 150 becomes -0.5, 0.5, 0.5, -0.5,
        // since y is flipped so that up is positive.
        float l = rect.left / clipWidth * 2 - 1;
        float t = 1 - rect.top / clipHeight * 2;
        float r = rect.right / clipWidth * 2 - 1;
        float b = 1 - rect.bottom / clipHeight * 2;
        return new RectF(l, t, r, b);
    }

    public PhotoMotionChangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_photo_motion, this, true);
        photoDisplay = findViewById(R.id.photoDisplay);
        areaStartRect = findViewById(R.id.areaStartDrawROI);
        areaEndRect = findViewById(R.id.areaEndDrawROI);
        closeMoveRect = findViewById(R.id.closeMoveDrawROI);
        totalRect = findViewById(R.id.totalDrawROI);
    }

    public void bindClip(ClipInfo clipInfo, int position) {
        if (clipInfo == null) {
            return;
        }
        clipIndex = position;
        this.clipInfo = clipInfo;

        // Mode and motion flag come from the clip, so the view shows that clip's saved choice.
        imgDisplayMode = clipInfo.getImgDispalyMode();
        openPhotoMove = clipInfo.isOpenPhotoMove();
        // When the photo cannot be sized, the rectangles keep the layout from the previous bind.
        if (!loadPhoto(clipInfo.getFilePath())) {
            return;
        }
        initDrawRects(clipInfo);
    }

    private boolean loadPhoto(String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            return false;
        }
        ImageLoader.with(photoDisplay).load(filePath);
        int displayWidth = ScreenUtils.getScreenWidth(getContext());
        if (bottomHeight == 0) {
            // The default is stored in the field, so later binds reuse it until setBottomHeight
            // changes it.
            bottomHeight = ResourceUtils.dp2px(220.0F);
        }
        NvsAVFileInfo fileInfo = NvsStreamingContext.getInstance().getAVFileInfo(filePath);
        // Without file info, the layout and clipWidth/clipHeight keep their previous values and
        // the method returns false.
        if (fileInfo != null) {
            ViewGroup.LayoutParams layoutParams = photoDisplay.getLayoutParams();
            NvsSize nvsSize = fileInfo.getVideoStreamDimension(0);
            // For photos rotated by 90 or 270 degrees width and height are swapped, so the ratio
            // matches how the photo is shown.
            if(Util.getRotation(filePath) == 90 || Util.getRotation(filePath) == 270){
                int tm = nvsSize.width;
                nvsSize.width = nvsSize.height;
                nvsSize.height = tm;
            }
            float displayRatio = nvsSize.width / (nvsSize.height * 1.0F);
            int maxHeight = bottomHeight;

            // Wide photos fill the screen width and shrink to fit the height limit; tall ones take
            // the full limit height. E.g. a 1080 wide screen, a 1920 x 1080 photo and a 600 limit
            // give a fit height of 608, capped to 600 with width 1065.
            if (displayRatio >= 1) {
                int fitHeight = (int) Math.floor(displayWidth / displayRatio + 0.5);
                layoutParams.width = displayWidth;
                layoutParams.height = fitHeight;
                if (layoutParams.height > maxHeight) {
                    layoutParams.height = maxHeight;
                    layoutParams.width = (int) (maxHeight * 1.0F / fitHeight * displayWidth);
                }
            } else {
                // E.g. a 1080 x 1920 photo with a 600 limit gives width 338 and height 600.
                layoutParams.width = (int) Math.floor(maxHeight * displayRatio + 0.5);
                layoutParams.height = maxHeight;
            }

            clipWidth = layoutParams.width;
            clipHeight = layoutParams.height;

            photoDisplay.setLayoutParams(layoutParams);
        }

        return fileInfo != null;
    }

    private void initDrawRects(ClipInfo clipInfo) {
        // The regions are read back from the clip in the main timeline, so the rectangles start
        // where the preview's motion already is.
        NvsVideoClip nvsVideoClip = TimelineUtil2.getVideoClip(MainVideoTimelineHelper.getTimeline(), clipInfo);

        if (nvsVideoClip == null) {
            return;
        }

        RectF startRect = nvsVideoClip.getStartROI();
        RectF endRect = nvsVideoClip.getEndROI();

        RectF startRoi = toViewRect(startRect);
        RectF endRoi = toViewRect(endRect);

        this.startRoi = startRoi;
        // The single rectangle starts on the same region as the start rectangle.
        closeMoveRoi = startRoi;
        this.endRoi = endRoi;

        int curMakeRatio = TimelineData.instance().getMakeRatio();
        areaStartRect.setCurMakeRatio(curMakeRatio);
        areaStartRect.setViewSize(clipWidth, clipHeight);

        String showTitle = ResourceUtils.getString(R.string.clip_start_rect);

        areaStartRect.setTitleAndMode(showTitle, 2001);
        applyRectLayout(areaStartRect, startRoi);
        areaStartRect.setOnDrawRectListener(new PhotoDrawRect.OnDrawRectListener() {
            @Override
            public void onDrawRect(RectF rect) {
                // Each drag stores the new pixel region and at once pushes it to the clip through
                // updateClip.
                PhotoMotionChangeView.this.startRoi = rect;
                updateClip();
            }
        });

        areaEndRect.setCurMakeRatio(curMakeRatio);
        areaEndRect.setViewSize(clipWidth, clipHeight);
        String endShowTitle = ResourceUtils.getString(R.string.clip_end_rect);

        areaEndRect.setTitleAndMode(endShowTitle, 2001);
        applyRectLayout(areaEndRect, endRoi);
        areaEndRect.setOnDrawRectListener(new PhotoDrawRect.OnDrawRectListener() {
            @Override
            public void onDrawRect(RectF rect) {
                PhotoMotionChangeView.this.endRoi = rect;
                updateClip();
            }
        });

        closeMoveRect.setCurMakeRatio(curMakeRatio);
        closeMoveRect.setViewSize(clipWidth, clipHeight);
        closeMoveRect.setTitleAndMode("", 2001);
        applyRectLayout(closeMoveRect, closeMoveRoi);
        closeMoveRect.setOnDrawRectListener(new PhotoDrawRect.OnDrawRectListener() {
            @Override
            public void onDrawRect(RectF rect) {
                PhotoMotionChangeView.this.closeMoveRoi = rect;
                updateClip();
            }
        });

        totalRect.setViewSize(clipWidth, clipHeight);
        totalRect.setTitleAndMode("", 2002);
        //原图模式最终位置
        RectF orgRect = new RectF();
        orgRect.left = 0;
        orgRect.top = 0;
        orgRect.right = clipWidth;
        orgRect.bottom = clipHeight;
        applyRectLayout(totalRect, orgRect);

        // Sets which rectangles are visible for the bound mode and writes the state back to the
        // clip.
        setDrawRectVisible(openPhotoMove);
    }

    private RectF toViewRect(RectF glRect) {
        // Reverses toGlRect: with a 400 x 200 photo, -0.5, 0.5, 0.5, -0.5 becomes 100, 50, 300,
        // 150.
        float left = (glRect.left + 1) / 2 * clipWidth;
        float top = (1 - glRect.top) / 2 * clipHeight;
        float right = (glRect.right + 1) / 2 * clipWidth;
        float bottom = (1 - glRect.bottom) / 2 * clipHeight;

        return new RectF(left, top, right, bottom);
    }

    private void applyRectLayout(PhotoDrawRect rect, RectF roi) {
        // A region not yet read from a clip leaves the rectangle's layout unchanged.
        if (roi == null) {
            return;
        }
        // The cast relies on the rectangles being direct children of this RelativeLayout.
        LayoutParams params = (LayoutParams) rect.getLayoutParams();
        // Sizes and margins are rounded to the nearest pixel, e.g. left 100.4 and right 300.7 give
        // margin 100 and width 200.
        params.width = (int) Math.floor(roi.right - roi.left + 0.5);
        params.height = (int) Math.floor(roi.bottom - roi.top + 0.5);
        params.leftMargin = (int) Math.floor(roi.left + 0.5);
        params.topMargin = (int) Math.floor(roi.top + 0.5);
        rect.setLayoutParams(params);
    }

    public void applyMotionToClip(NvsVideoClip clip) {
        if (clip == null) {
            return;
        }

        // Region mode sends the start and end regions, or the single region twice while motion is
        // off; whole-image mode sends no regions.
        if (imgDisplayMode == 2001) {
            clip.setImageMotionMode(2);
            RectF glStartRoi = toGlRect(openPhotoMove ? startRoi : closeMoveRoi);
            RectF glEndRoi = toGlRect(openPhotoMove ? endRoi : closeMoveRoi);
            clip.setImageMotionROI(glStartRoi, glEndRoi);
        } else if (imgDisplayMode == 2002) {
            clip.setImageMotionMode(0);
        }

        // The motion animation follows the motion flag in both modes.
        clip.setImageMotionAnimationEnabled(openPhotoMove);
    }

    private void updateClip() {
        if (clipInfo == null) {
            return;
        }

        if (imgDisplayMode == 2001) {
            // The mode is saved even when the regions are still missing, so a later mode change is
            // kept.
            clipInfo.setImgDispalyMode(2001);
            if (startRoi == null || endRoi == null || closeMoveRoi == null) {
                return;
            }
            RectF glStartRoi = toGlRect(openPhotoMove ? startRoi : closeMoveRoi);
            RectF glEndRoi = toGlRect(openPhotoMove ? endRoi : closeMoveRoi);
            clipInfo.setNormalStartROI(glStartRoi);
            clipInfo.setNormalEndROI(glEndRoi);
        } else if (imgDisplayMode == 2002) {
            clipInfo.setImgDispalyMode(2002);
        }

        NvsVideoClip nvsVideoClip = TimelineUtil2.getVideoClip(MainVideoTimelineHelper.getTimeline(), clipInfo);

        if (nvsVideoClip == null) {
            return;
        }

        applyMotionToClip(nvsVideoClip);
    }
}
