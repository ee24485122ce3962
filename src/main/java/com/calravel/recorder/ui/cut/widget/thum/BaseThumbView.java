/*
 * An abstract FrameLayout that overlays a trim-range selector on a background view supplied by a
 * subclass. The selector has two draggable handles, a cover between them, masks outside them, two
 * time labels and a playback indicator bar. The constructor reads the style attributes and adds
 * the labels and the background. After the first global layout, generateCoverViews measures the
 * usable width and builds the overlay views. Once setVideoInfo has run, onTouchEvent picks a
 * target, trackTouch moves layout margins, and updateTrackingTime turns pixels into cutStart and
 * cutEnd. On release, stopTracking animates the handles back into bounds and then recomputes the
 * times from the final view positions and notifies the listeners.
 */
package com.calravel.recorder.ui.cut.widget.thum;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.utils.TimeUtils;
import com.syrifen.liblibrary.utils.LogUtils;

/**
 * Subclasses provide the background through getBackView and receive settled ranges through
 * onIntervalChanged. The touch target codes used throughout are 0 for the left handle, 1 for the
 * cover between the handles, and 2 for the right handle.
 */
public abstract class BaseThumbView extends FrameLayout {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_RANGE = 2;
    private static final String TAG = "VideoThumbnailView";
    /**
     * Sentinel held by touchDownX and touchTarget while no gesture is active; -999 lies outside
     * the target codes 0, 1 and 2.
     */
    private static final int NO_POSITION = -999;
    /**
     * Style codes come from the integer attribute at index 9. createPointerBitmap maps each code
     * to a drawing method, and readAttributes gives STYLE_BAR, STYLE_LINES and STYLE_ROUND their
     * extra spacing.
     */
    private static final int STYLE_ARROW = 0;
    private static final int STYLE_PAUSE = 1;
    private static final int STYLE_BUBBLE = 2;
    private static final int STYLE_BAR = 3;
    private static final int STYLE_LINES = 4;
    private static final int STYLE_ROUND = 5;
    protected long cutStart;//剪辑起始时间(根据滑块位置变化)
    protected long originStart;//初始起始时间
    protected long cutEnd;
    private long originEnd;
    /**
     * Width minus left and right padding, set in generateCoverViews. It stays 0 until the first
     * layout, and every pixel-to-time conversion divides by it or by it less twice edgeInset.
     */
    protected int availableWidth = 0;
    protected int paddingLeft = 0;
    /**
     * Becomes true at the end of generateCoverViews; onTouchEvent ignores every event until then
     * because the handles and cover do not exist yet.
     */
    private boolean initialized;
    /**
     * Set by setVideoInfo and cleared by reset. It gates touches, setInterval, and every listener
     * and label update that depends on a range.
     */
    private boolean hasVideo;
    /**
     * 视频时长
     */
    protected long duration = 0;
    /**
     * 剪辑最小间隔
     */
    private int minDistance = 0;
    private OnVideoSeekListener seekListener;
    private VideoStatusCallback statusCallback;
    private DisplayMetrics metrics;
    private RelativeLayout coverLayout;
    private ImageView leftPointer;
    private ImageView rightPointer;
    private TextView leftTimeView;
    private TextView rightTimeView;
    private View indicatorView;
    /**
     * Minimum horizontal travel in pixels before a press turns into a drag; taps below it go
     * straight to the release path.
     */
    private int touchSlop;
    /**
     * True from startTracking to stopTracking; it decides whether a move event drags or only tests
     * the slop.
     */
    private boolean tracking;
    private ValueAnimator indicatorAnimator;
    private RelativeLayout leftMask;
    private RelativeLayout rightMask;
    /**
     * Height of the strip holding the background, cover, masks and indicator; readAttributes never
     * lets it drop below 16dp.
     */
    protected int pointerHeight = 0;
    private int coverColor = 0;
    private int coverBackResId = 0;
    private GradientDrawable coverDrawable = null;
    private int maskColor = 0;
    private int maskResId = 0;
    protected int indicatorResId = 0;
    protected int timeTextColor = 0;
    protected int edgeInset = 0;
    protected int indicatorColor = 0;
    private int pointerStyle = 0;
    /**
     * Length constant of the exponential damping applied when a handle is pulled past a limit;
     * never below 16dp. A larger value lets the handle travel further past the limit before the
     * damping stops it.
     */
    protected int elasticity = 0;
    /**
     * Minimum selectable span in time units; setVideoInfo recomputes it and updateMinDistance
     * turns it into the pixel gap minDistance.
     */
    protected float maxDurationScale = 1000;
    protected boolean showTime = true;
    protected boolean topAligned = true;
    /**
     * When true, a handle release that needs no other animation sends both handles to the outer
     * edges instead of keeping the dragged position.
     */
    private boolean keepEdges = false;
    private boolean needMiddle = true;//视频可移动
    /**
     * Last values given to setInterval, -1 when none. They let a range set before the overlay
     * views exist be applied once generateCoverViews has built them.
     */
    private long pendingStart = -1L;
    private long pendingEnd = -1L;
    /**
     * Vertical spacing used by the lines style, half of 16dp, and 0 for every other style; it is
     * also the extra height above and below the bar in createLinesPointer.
     */
    protected int marginOffset;
    /**
     * 不挤压
     */
    private boolean cutLeftRight = false;
    /**
     * Raw screen x of the last processed touch point; trackTouch moves it forward after each step,
     * so each move is measured from the previous one.
     */
    private float touchDownX = NO_POSITION;
    /**
     * True while a snap animation runs; onTouchEvent rejects new gestures so layout() calls from
     * the animator are not mixed with margin edits.
     */
    private boolean animating = false;
    /**
     * Code of the dragged part (0, 1 or 2) or NO_POSITION, set on press and cleared by
     * stopTracking.
     */
    private int touchTarget = NO_POSITION;

    /**
     * All three constructors funnel into init, so the attributes are read and the base views are
     * added however the view is inflated or created.
     */
    public BaseThumbView(@NonNull Context context) {
        this(context, null);
    }

    public BaseThumbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseThumbView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * metrics must be assigned before readAttributes because dpToPx, which readAttributes calls,
     * converts with it.
     */
    private void init(Context context, AttributeSet attrs) {
        initialized = false;
        metrics = context.getResources().getDisplayMetrics();

        // readAttributes has to run first, since initViews reads showTime, topAligned,
        // pointerHeight and timeTextColor to size and place the labels and the background.
        readAttributes(context, attrs);
        initViews(context);
    }

    @SuppressLint("CustomViewStyleable")
    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by position in the VideoThumbnailView styleable array rather than by
        // generated constant names, so each index must match the declaration order of that
        // styleable.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VideoThumbnailView);

        // Pointer height defaults to 16dp and is clamped up to it, so a smaller declared dimension
        // still yields a 16dp strip.
        final int defaultSize = dpToPx(16);
        pointerHeight = (int) ta.getDimension(1, defaultSize);

        if (pointerHeight < defaultSize) {
            pointerHeight = defaultSize;
        }

        int defaultColor = Color.parseColor("#7f7697ff");

        coverColor = ta.getColor(0, defaultColor);
        // pointerColor and pointerPadding are declared near the end of the class; Java field order
        // does not matter for assignment inside a method.
        pointerColor = ta.getColor(6, Color.parseColor("#7697ff"));
        timeTextColor = ta.getColor(13, Color.parseColor("#7697ff"));
        indicatorColor = ta.getColor(2, Color.parseColor("#FFFFFF"));
        coverBackResId = ta.getResourceId(4, 0);
        indicatorResId = ta.getResourceId(5, 0);

        maskColor = ta.getColor(8, Color.parseColor("#00000000"));
        maskResId = ta.getResourceId(7, 0);

        final int defaultElasticity = dpToPx(16);
        elasticity = (int) ta.getDimension(3, defaultElasticity);
        if (elasticity < defaultElasticity) {
            elasticity = defaultElasticity;
        }

        showTime = ta.getBoolean(11, true);
        topAligned = ta.getBoolean(12, true);
        keepEdges = ta.getBoolean(10, false);
        pointerStyle = ta.getInt(9, 0);
        // Only one style gets each extra. STYLE_BAR shifts the handle images by 12dp through
        // negative padding, STYLE_LINES gets an 8dp marginOffset, and STYLE_ROUND gets an 8dp
        // edgeInset that pulls the strip in from both sides.
        pointerPadding = pointerStyle == STYLE_BAR ? dpToPx(12) : 0;
        marginOffset = pointerStyle == STYLE_LINES ? dpToPx(16) / 2 : 0;
        edgeInset = pointerStyle == STYLE_ROUND ? dpToPx(8) : 0;

        // The TypedArray has to be recycled after reading so the framework can reuse it.
        ta.recycle();
    }

    /**
     * A new two-element array of the current start and end. During a drag these are the live
     * tracked values, not the settled ones.
     */
    public long[] getCutInterval() {
        return new long[]{cutStart, cutEnd};
    }

    /**
     * Adds the two 55x16dp time labels at the top or bottom corners and the subclass background in
     * a pointerHeight strip. The 20dp margin on the background leaves room for the 16dp labels
     * when they are shown.
     */
    @SuppressLint("RtlHardcoded")
    private void initViews(Context context) {
        // getScaledTouchSlop is already in pixels for this display, so it compares directly with
        // raw touch coordinates.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        if (leftTimeView == null) {
            leftTimeView = new TextView(context);
        }
        leftTimeView.setId(R.id.leftTime);
        leftTimeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        leftTimeView.setTextColor(timeTextColor);
        leftTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTimeTxtSize());
        LayoutParams leftParams = new LayoutParams(dpToPx(55), dpToPx(16));
        leftParams.gravity = Gravity.LEFT | (topAligned ? Gravity.TOP : Gravity.BOTTOM);
        // Adding a view that still has a parent throws, so each view is detached first; this lets
        // initViews reuse existing label objects.
        removeFromParent(leftTimeView);
        addView(leftTimeView, leftParams);
        leftTimeView.setVisibility(showTime ? VISIBLE : GONE);
        if (rightTimeView == null) {
            rightTimeView = new TextView(context);
        }
        rightTimeView.setId(R.id.rightTime);
        rightTimeView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightTimeView.setTextColor(timeTextColor);
        rightTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTimeTxtSize());
        LayoutParams rightParams = new LayoutParams(dpToPx(55), dpToPx(16));
        rightParams.gravity = Gravity.RIGHT | (topAligned ? Gravity.TOP : Gravity.BOTTOM);
        removeFromParent(rightTimeView);
        addView(rightTimeView, rightParams);
        rightTimeView.setVisibility(showTime ? VISIBLE : GONE);
        final View backView = getBackView();
        removeFromParent(backView);
        // For the round style, the background goes into a wrapper FrameLayout so the edgeInset
        // left and right margins can be applied to the wrapper; other styles add the background
        // directly with no side inset.
        if (pointerStyle == STYLE_ROUND) {
            final FrameLayout layoutWrapper = new FrameLayout(context);
            LayoutParams backParam = new LayoutParams(LayoutParams.MATCH_PARENT, pointerHeight);
            layoutWrapper.addView(backView, backParam);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, pointerHeight);
            if (topAligned) {
                layoutParams.topMargin = showTime ? dpToPx(20) : 0;
                layoutParams.bottomMargin = marginOffset;
            } else {
                layoutParams.bottomMargin = showTime ? dpToPx(20) : 0;
                layoutParams.topMargin = marginOffset;
            }
            layoutParams.leftMargin = layoutParams.rightMargin = edgeInset;
            addView(layoutWrapper, layoutParams);
        } else {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, pointerHeight);
            if (topAligned) {
                layoutParams.topMargin = showTime ? dpToPx(20) : 0;
                layoutParams.bottomMargin = marginOffset;
            } else {
                layoutParams.bottomMargin = showTime ? dpToPx(20) : 0;
                layoutParams.topMargin = marginOffset;
            }
            addView(backView, layoutParams);
        }
        // Sizes are unknown until layout, so building the cover waits for the first global layout.
        // The listener removes itself so that later layouts do not rebuild.
        backView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                backView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                generateCoverViews();
            }
        });
    }

    /**
     * Called once by initViews. The returned view is detached from any current parent and added to
     * this layout as the bottom layer.
     */
    protected abstract View getBackView();

    /**
     * Label text size in dp; subclasses may override. The labels themselves are fixed at 16dp
     * high.
     */
    protected int getTimeTxtSize() {
        return 12;
    }

    /**
     * Builds the overlay on top of the background in this order: indicator, cover, left mask,
     * right mask, left handle, right handle. FrameLayout draws later children on top, so the
     * handles sit above everything else. Each block is skipped if its view already exists.
     */
    @SuppressLint("RtlHardcoded")
    protected void generateCoverViews() {
        paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // The usable track width. For example, a 320px view with 10px padding on each side gives
        // availableWidth 300.
        availableWidth = getWidth() - paddingRight - paddingLeft;
        Log.d(TAG, "generateCoverView: AvailableWidth=" + availableWidth + ", PaddingLeft=" + paddingLeft + ", PaddingRight=" + paddingRight);
        // minDistance depends on availableWidth, so it is recomputed only after the width has been
        // measured here.
        updateMinDistance();
        // Despite its name, this 20dp value is used only as a vertical offset below or above the
        // labels, and only when showTime is true.
        final int leftMargin = dpToPx(20);
        if (indicatorView == null) {
            indicatorView = createIndicator(leftMargin);
        }
        if (coverLayout == null) {
            coverLayout = new RelativeLayout(getContext());
            // Background priority is an explicit resource id first, then a GradientDrawable set
            // through setCoverBack, then the plain coverColor.
            if (coverBackResId == 0) {
                if (coverDrawable != null) {
                    coverLayout.setBackground(coverDrawable);
                } else {
                    coverLayout.setBackgroundColor(coverColor);
                }
            } else {
                coverLayout.setBackgroundResource(coverBackResId);
            }
            LayoutParams leftParams = new LayoutParams(LayoutParams.MATCH_PARENT, pointerHeight);
            if (topAligned) {
                leftParams.topMargin = showTime ? leftMargin : 0;
                leftParams.bottomMargin = marginOffset;
            } else {
                leftParams.bottomMargin = showTime ? leftMargin : 0;
                leftParams.topMargin = marginOffset;
            }
            leftParams.leftMargin = leftParams.rightMargin = edgeInset;
            removeFromParent(coverLayout);
            addView(coverLayout, leftParams);
        }

        if (leftMask == null) {
            leftMask = new RelativeLayout(getContext());
            if (maskResId != 0) {
                leftMask.setBackgroundResource(maskResId);
            } else {
                leftMask.setBackgroundColor(maskColor);
            }
            // Both masks start at width 0. trackTouch, saveLayoutToMargins and the snap animations
            // widen them to cover the range outside the handles.
            LayoutParams maskLeftParams = new LayoutParams(0, pointerHeight);
            if (topAligned) {
                maskLeftParams.topMargin = showTime ? leftMargin : 0;
                maskLeftParams.bottomMargin = marginOffset;
            } else {
                maskLeftParams.bottomMargin = showTime ? leftMargin : 0;
                maskLeftParams.topMargin = marginOffset;
            }
            maskLeftParams.leftMargin = maskLeftParams.rightMargin = edgeInset;
            removeFromParent(leftMask);
            addView(leftMask, maskLeftParams);
        }

        if (rightMask == null) {
            rightMask = new RelativeLayout(getContext());
            if (maskResId != 0) {
                rightMask.setBackgroundResource(maskResId);
            } else {
                rightMask.setBackgroundColor(maskColor);
            }
            LayoutParams rightMaskParams = new LayoutParams(0, pointerHeight);
            if (topAligned) {
                rightMaskParams.topMargin = showTime ? leftMargin : 0;
                rightMaskParams.bottomMargin = marginOffset;
            } else {
                rightMaskParams.bottomMargin = showTime ? leftMargin : 0;
                rightMaskParams.topMargin = marginOffset;
            }
            rightMaskParams.leftMargin = rightMaskParams.rightMargin = edgeInset;
            // Right gravity anchors the right mask to the right edge, so its width grows leftward
            // as the right handle moves in.
            rightMaskParams.gravity = Gravity.RIGHT;
            removeFromParent(rightMask);
            addView(rightMask, rightMaskParams);
        }

        // Handle height is WRAP_CONTENT, so styles whose bitmap is taller than pointerHeight
        // (arrow, bubble, lines) extend past the strip.
        if (leftPointer == null) {
            leftPointer = new ImageView(getContext());
            leftPointer.setImageBitmap(createPointerBitmap(pointerStyle, getPointerWidth(), pointerHeight, true));
            // The negative padding is 0 except for STYLE_BAR, where it shifts the left image 12dp
            // outward (and the right image below likewise), so the bar sits over the range edge.
            leftPointer.setPadding(-pointerPadding, 0, 0, 0);
            FrameLayout.LayoutParams leftPointParams = new FrameLayout.LayoutParams(getPointerWidth(), LayoutParams.WRAP_CONTENT);
            leftPointParams.gravity = Gravity.LEFT;
            if (topAligned) {
                leftPointParams.topMargin = showTime ? leftMargin : 0;
                leftPointParams.bottomMargin = marginOffset;
            } else {
                leftPointParams.bottomMargin = showTime ? leftMargin : 0;
                leftPointParams.topMargin = marginOffset;
            }
            removeFromParent(leftPointer);
            addView(leftPointer, leftPointParams);
        }
        if (rightPointer == null) {
            rightPointer = new ImageView(getContext());
            rightPointer.setImageBitmap(createPointerBitmap(pointerStyle, getPointerWidth(), pointerHeight, false));
            rightPointer.setPadding(0, 0, -pointerPadding, 0);
            FrameLayout.LayoutParams rightPointParams = new FrameLayout.LayoutParams(getPointerWidth(), LayoutParams.WRAP_CONTENT);
            rightPointParams.gravity = Gravity.RIGHT;
            if (topAligned) {
                rightPointParams.topMargin = showTime ? leftMargin : 0;
                rightPointParams.bottomMargin = marginOffset;
            } else {
                rightPointParams.bottomMargin = showTime ? leftMargin : 0;
                rightPointParams.topMargin = marginOffset;
            }
            removeFromParent(rightPointer);
            addView(rightPointer, rightPointParams);
        }
        // Marks the view ready before replaying, so a following setInterval call finds the handles
        // and touch handling can start.
        initialized = true;
        // A pending interval is replayed only when both stored values are non-negative; -1 means
        // nothing is stored.
        if (pendingStart >= 0 && pendingEnd >= 0) {
            // setInterval on a view without handles only stores the pending values, so they are
            // applied here once the handles exist.
            setInterval(pendingStart, pendingEnd);//存在先存了 后加载的问题
        }
    }

    /**
     * Handle width in pixels; subclasses may override it. Hit testing in isTouchPointInView
     * depends on the handle height rather than this width.
     */
    protected int getPointerWidth() {
        return dpToPx(24);
    }

    /**
     * The parent is cast to ViewGroup, which holds for every parent this class attaches its views
     * to.
     */
    protected void removeFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * Returning false on the press stops Android from delivering the rest of that gesture here.
     * Presses during a snap animation, before setVideoInfo, or before the overlay is built are
     * therefore dropped entirely.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (animating || !hasVideo || !initialized) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // 判断哪个滑块被点击
                float x = event.getRawX();
                // Raw screen coordinates are compared with getGlobalVisibleRect bounds, so both
                // are in the same space regardless of this view's position.
                float y = event.getRawY();
                Rect leftBounds = new Rect();
                Rect rightBounds = new Rect();
                leftPointer.getGlobalVisibleRect(leftBounds);
                rightPointer.getGlobalVisibleRect(rightBounds);

                // When the handles overlap and the start lies past two thirds of the duration, the
                // left handle is tested first so it can be pulled back left. Example: with
                // duration 9000 and cutStart 7000, which is above 6000, the left handle wins a
                // press on the shared area.
                if (leftBounds.right > rightBounds.left) {
                    if (cutStart > (2 * duration / 3)) {
                        if (isTouchPointInView(leftPointer, x, y, true)) {
                            touchDownX = x;
                            touchTarget = 0;
                            return true;
                        } else if (isTouchPointInView(rightPointer, x, y, true)) {
                            touchDownX = x;
                            touchTarget = 2;
                            return true;
                        }
                    }
                }

                // Otherwise the right handle is tested before the left, then the cover. The cover
                // test uses its full visible rect, while handle tests use the narrowed square from
                // isTouchPointInView.
                if (isTouchPointInView(rightPointer, x, y, true)) {
                    touchDownX = x;
                    touchTarget = 2;
                } else if (isTouchPointInView(leftPointer, x, y, true)) {
                    touchDownX = x;
                    touchTarget = 0;
                } else if (isTouchPointInView(coverLayout, x, y, false)) {
                    touchDownX = x;
                    touchTarget = 1;
                } else {
                    touchDownX = NO_POSITION;
                    touchTarget = NO_POSITION;
                }
                return true;
            }
            // Movement before tracking starts only tests the slop. Once the horizontal distance
            // from the press exceeds touchSlop, beginTrackingTouch starts the drag and applies
            // that first move.
            case MotionEvent.ACTION_MOVE: {
                if (touchTarget != NO_POSITION) {
                    if (tracking) {
                        trackTouch(event);
                    } else {
                        float x = event.getRawX();
                        // Only horizontal distance counts, so vertical finger motion never starts
                        // a drag.
                        if (Math.abs(x - touchDownX) > touchSlop) {
                            beginTrackingTouch(event);
                        }
                    }
                }
                break;
            }
            // A release without a drag still runs start, track and stop once, so a tap on a handle
            // or the cover ends with the same snap and notification as a drag.
            case MotionEvent.ACTION_UP: {
                Log.d("SPA", "ACTION_UP");
                if (touchTarget != NO_POSITION) {
                    if (tracking) {
                        trackTouch(event);
                        stopTracking();
                        touchDownX = NO_POSITION;
                    } else {
                        startTracking();
                        trackTouch(event);
                        stopTracking();
                    }
                }
                break;
            }
            // A cancelled drag is snapped like a release, but the final position is not applied,
            // so the handle settles where the last move left it.
            case MotionEvent.ACTION_CANCEL: {
                Log.d("SPA", "ACTION_CANCEL");
                if (touchTarget != NO_POSITION) {
                    if (tracking) {
                        stopTracking();
                        touchDownX = NO_POSITION;
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Keeps a scrolling ancestor from taking over the gesture once a horizontal drag has begun.
     */
    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Start comes before track so onSeekStart reaches the listener before the first
     * onSeekProgress.
     */
    private void beginTrackingTouch(MotionEvent event) {
        startTracking();
        trackTouch(event);
        disallowParentIntercept();
    }

    /**
     * tracking is set even without a video or listener, because onTouchEvent relies on it to route
     * later moves.
     */
    void startTracking() {
        tracking = true;
        if (hasVideo && seekListener != null) {
            // 拖动中间区域时不通知开始
            if (touchTarget == 1) {
                // Dragging the cover shifts both ends together, so no start event is sent;
                // onSeekProgress and onSeekFinished still are.
                return;
            }
            seekListener.onSeekStart();
        }
    }

    /**
     * 手指在屏幕移动
     */
    private void trackTouch(MotionEvent event) {
        // Applies one incremental step of the drag: it moves the layout margins of the dragged
        // parts, clamps or damps the step at the limits, and passes a pixel position to
        // updateTrackingTime to refresh the times.
        float x = event.getRawX();
        float xMove = x - touchDownX;
        LogUtils.debug("trackTouchEvent ==> " + Math.round(xMove));
        // Sub-pixel steps return before touchDownX is updated, so tiny moves add up until they
        // reach a full pixel.
        if (Math.abs(xMove) < 1.0F) {
            return;
        }
        // Past an edge the move is damped exponentially; a move damped to almost nothing is dropped
        switch (touchTarget) {
            // The left handle is limited on the left by paddingLeft and on the right by the right
            // handle's right edge less minDistance, measured against its leftMargin.
            case 0: {
                LayoutParams leftPointerParams = (LayoutParams) leftPointer.getLayoutParams();
                int leftMargin = leftPointerParams.leftMargin;
                float newLeft = leftMargin + xMove;
                if (xMove < 0) {
                    if (newLeft < paddingLeft) {
                        // Example of the damping with elasticity 48px and paddingLeft 0: margin 0
                        // and a step of -10 give newLeft -10, factor exp(-10/48) ≈ 0.81, and a
                        // step of -8. From margin -8, a further -10 gives exp(-18/48) ≈ 0.69 and a
                        // step of about -7.
                        xMove = (float) (xMove * Math.exp((newLeft - paddingLeft) / elasticity));
                        if (Math.abs(xMove) <= 0.8) {
                            break;
                        }
                    }
                } else if (newLeft > rightPointer.getRight() - minDistance) {
                    xMove = (float) (xMove * Math.exp((rightPointer.getRight() - minDistance - newLeft) / elasticity));
                    if (Math.abs(xMove) <= 0.8) {
                        break;
                    }
                }
                LogUtils.debug("trackTouchEvent ==> " + Math.round(xMove));
                int newMargin = leftMargin + Math.round(xMove);
                leftPointerParams.leftMargin = newMargin;
                leftPointer.setLayoutParams(leftPointerParams);
                // Cover and left mask follow only while the two margins sum to no more than
                // availableWidth, meaning the handles have not crossed. The cover's left margin is
                // capped so its width never goes negative.
                if (newMargin + ((LayoutParams) rightPointer.getLayoutParams()).rightMargin <= availableWidth) {
                    LayoutParams coverParams = (LayoutParams) coverLayout.getLayoutParams();
                    coverParams.leftMargin = edgeInset + newMargin;
                    if (coverParams.leftMargin >= availableWidth - coverParams.rightMargin) {
                        coverParams.leftMargin = availableWidth - coverParams.rightMargin;
                    }
                    coverLayout.setLayoutParams(coverParams);
                    LogUtils.debug("mFramesCover_parms  ==> " + coverParams.leftMargin + "  " + coverParams.rightMargin
                            + "   " + availableWidth);
                    LayoutParams leftMaskParams = (LayoutParams) leftMask.getLayoutParams();
                    leftMaskParams.width = newMargin;
                    leftMask.setLayoutParams(leftMaskParams);
                }
                // The new margin, not the raw finger position, is what updateTrackingTime converts
                // into the start time.
                updateTrackingTime(touchTarget, xMove, newMargin);
                break;
            }
            // Moving the cover shifts both handles, the cover and both masks by one rounded
            // offset. It is damped when the left handle passes paddingLeft or the right handle
            // passes paddingLeft plus availableWidth.
            case 1: {
                if (!isNeedMiddle()) {
                    break;
                }
                // Times are updated before the views move, using the damped step and the predicted
                // edge, so the labels and the listener see the new range in the same step.
                if (xMove < 0) {
                    float left = leftPointer.getLeft();
                    float newLeft = left + xMove;
                    if (newLeft < paddingLeft) {
                        xMove = (float) (xMove * Math.exp((newLeft - paddingLeft) / elasticity));
                        if (Math.abs(xMove) <= 0.8) {
                            break;
                        }
                    }
                    updateTrackingTime(touchTarget, xMove, left + xMove);
                } else {
                    float right = rightPointer.getRight();
                    float newRight = right + xMove;
                    if (newRight > paddingLeft + availableWidth) {
                        xMove = (float) (xMove * Math.exp((paddingLeft + availableWidth - newRight) / elasticity));
                        if (Math.abs(xMove) <= 0.8) {
                            break;
                        }
                    }
                    updateTrackingTime(touchTarget, xMove, right + xMove);
                }
                int offset = Math.round(xMove);
                LayoutParams leftPointerParams = (LayoutParams) leftPointer.getLayoutParams();
                leftPointerParams.leftMargin += offset;
                leftPointer.setLayoutParams(leftPointerParams);
                LayoutParams rightPointerParams = (LayoutParams) rightPointer.getLayoutParams();
                rightPointerParams.rightMargin -= offset;
                rightPointer.setLayoutParams(rightPointerParams);
                LayoutParams coverParams = (LayoutParams) coverLayout.getLayoutParams();
                coverParams.leftMargin += offset;
                coverParams.rightMargin -= offset;
                coverLayout.setLayoutParams(coverParams);
                // Mask widths are the cover margins less edgeInset, so the masks end exactly where
                // the cover begins on each side.
                int leftWidth = coverParams.leftMargin - edgeInset;
                int rightWidth = coverParams.rightMargin - edgeInset;
                LayoutParams leftMaskParams = (LayoutParams) leftMask.getLayoutParams();
                leftMaskParams.width = leftWidth;
                leftMask.setLayoutParams(leftMaskParams);
                LayoutParams rightMaskParams = (LayoutParams) rightMask.getLayoutParams();
                rightMaskParams.width = rightWidth;
                rightMask.setLayoutParams(rightMaskParams);
                break;
            }
            // The right handle works from its right edge. It is limited on the left by the left
            // handle's left edge plus minDistance, and on the right by the end of the track.
            case 2: {
                int right = rightPointer.getRight();
                float newRight = right + xMove;
                if (xMove < 0) {
                    if (newRight < leftPointer.getLeft() + minDistance) {
                        xMove = (float) (xMove * Math.exp((newRight - leftPointer.getLeft() - minDistance) / elasticity));
                        if (Math.abs(xMove) <= 0.8) {
                            break;
                        }
                    }
                } else if (newRight > paddingLeft + availableWidth) {
                    xMove = (float) (xMove * Math.exp((paddingLeft + availableWidth - newRight) / elasticity));
                    if (Math.abs(xMove) <= 0.8) {
                        break;
                    }
                }
                // Converts the new right edge into a right margin. Example: paddingLeft 10,
                // availableWidth 300 and a right edge at 250 give rightMargin 60.
                int newRightPos = right + Math.round(xMove);
                int rightMargin = paddingLeft + availableWidth - newRightPos;
                LayoutParams rightPointerParams = (LayoutParams) rightPointer.getLayoutParams();
                rightPointerParams.rightMargin = rightMargin;
                rightPointer.setLayoutParams(rightPointerParams);
                // Same crossing guard as the left handle: the cover and right mask follow only
                // while the two margins fit within availableWidth.
                if (rightMargin + ((LayoutParams) leftPointer.getLayoutParams()).leftMargin <= availableWidth) {
                    LayoutParams coverParams = (LayoutParams) coverLayout.getLayoutParams();
                    coverParams.rightMargin = edgeInset + rightMargin;
                    if (coverParams.leftMargin >= availableWidth - coverParams.rightMargin) {
                        coverParams.rightMargin = availableWidth - coverParams.leftMargin;
                    }
                    coverLayout.setLayoutParams(coverParams);
                    LayoutParams rightMaskParams = (LayoutParams) rightMask.getLayoutParams();
                    rightMaskParams.width = rightMargin;
                    rightMask.setLayoutParams(rightMaskParams);
                }
                updateTrackingTime(touchTarget, xMove, newRightPos);
                break;
            }
            default:
        }
        // Also reached after a break on a step damped to 0.8px or less, so that step is consumed
        // rather than carried into the next move.
        touchDownX = x;
    }

    /**
     * Converts a pixel position or step for the given target into cutStart and cutEnd, updates the
     * labels, and reports onSeekProgress. Steps under 1.5px are ignored, which is why
     * refreshCutPositions passes 2.
     */
    synchronized void updateTrackingTime(int target, float xMove, float rawX) {
        if (Math.abs(xMove) < 1.5) {
            return;
        }
        long playbackPosition = 0;
        switch (target) {
            // Positions left of the track clamp to 0, so the start never maps before originStart.
            case 0: {
                float localX = rawX - paddingLeft;
                if (localX < 0) {
                    localX = 0;
                }
                final int direction = localX < availableWidth ? -1 : (localX == availableWidth ? 0 : +1);
                // The scale is availableWidth less twice edgeInset. Example: duration 60000,
                // availableWidth 300, edgeInset 0 and localX 75 give cutStart = originStart +
                // 15000.
                cutStart = originStart + Math.round(duration * localX / (availableWidth - (edgeInset * 2)));
                playbackPosition = cutStart;
                setLeftTime(TimeUtils.formatMillisHms(cutStart));
                break;
            }
            case 1: {
                if (!isNeedMiddle()) {
                    break;
                }
                // The pixel step scales to a time step over the full width. Example: duration
                // 60000, availableWidth 300 and a 5px step give 1000.
                long delta = Math.round(duration * xMove / availableWidth);
                boolean movingLeft = true;
                // The time step is shortened so the range stays inside originStart to originEnd.
                // Example: cutEnd 59500 with originEnd 60000 cuts a step of 1000 down to 500.
                if (delta > 0) {
                    if (cutEnd + delta > originEnd) {
                        delta = originEnd - cutEnd;
                    }
                    movingLeft = false;
                } else if (cutStart + delta < originStart) {
                    delta = originStart - cutStart;
                }
                // A range already against a bound yields a zero step, and the method returns
                // without touching labels or the listener.
                if (delta == 0) {
                    return;
                }
                cutEnd = cutEnd + delta;
                cutStart = cutStart + delta;
                // The reported position is the leading edge of the move: the start when moving
                // left, the end when moving right.
                playbackPosition = movingLeft ? cutStart : cutEnd;
                setLeftTime(TimeUtils.formatMillisHms(cutStart));
                setRightTime(TimeUtils.formatMillisHms(cutEnd));
                break;
            }
            case 2: {
                float localX = rawX - paddingLeft;
                if (localX < 0) {
                    localX = 0;
                }
                final int direction = localX < availableWidth ? -1 : (localX == availableWidth ? 0 : +1);
                // The end subtracts twice edgeInset from localX before scaling, offsetting it from
                // the start mapping by the round style's inset.
                cutEnd = originStart + Math.round(duration * (localX - edgeInset * 2) / (availableWidth - (edgeInset * 2)));
                playbackPosition = cutEnd;
                setRightTime(TimeUtils.formatMillisHms(cutEnd));
                LogUtils.debug("onUpdateTrackingTouch ==> " + cutEnd);
                break;
            }
            default:
        }
        // The position is narrowed to int for the listener; the target code tells it which edge or
        // the whole range moved.
        if (hasVideo && seekListener != null) {
            seekListener.onSeekProgress((int) playbackPosition, target);
        }
    }

    void stopTracking() {
        tracking = false;
        // snapHandle may post or animate work that finishes later, while the target is cleared
        // right after this call returns.
        snapHandle(touchTarget);
        touchTarget = NO_POSITION;
    }

    private void snapHandle(int pointerId) {
        // The left handle snaps alone. The cover snaps both handles together through
        // snapRightPointer, and only when middle dragging is enabled. The right handle snaps
        // through snapRightPointerBack.
        switch (pointerId) {
            case 0: {
                snapLeftPointer();
                break;
            }
            case 1: {
                if (isNeedMiddle()) {
                    snapRightPointer();
                }
                break;
            }
            case 2: {
                snapRightPointerBack();
                break;
            }
        }
    }

    protected void updateMinDistance() {
        // When the whole duration is no longer than the minimum span, the minimum gap is the full
        // width, so the handles cannot move closer than the track allows.
        if (duration <= maxDurationScale) {
            minDistance = availableWidth;
        } else {
            // Example: availableWidth 300, maxDurationScale 6000 and duration 60000 give a 30px
            // gap.
            minDistance = Math.round((availableWidth * maxDurationScale) / duration);
        }
    }

    /**
     * Sets both the origin and the cut range to the whole clip, so the selection starts at full
     * length. It must run before touches or setInterval have any effect.
     */
    protected void setVideoInfo(long startTime, long endTime) {
        cutStart = startTime;
        cutEnd = endTime;
        originStart = startTime;
        originEnd = endTime;
        duration = originEnd - originStart;
        // Example: a duration of 60000 gives 6 and a scale of 6000. Any duration under 10000 gives
        // 0, which is replaced by 1 so the scale is at least 1000.
        int seconds = (int) (duration / 10000);
        maxDurationScale = (seconds == 0 ? 1 : seconds) * 1000.0F;
        updateMinDistance();
        Log.d(TAG, "setVideoInfo: video="
                + ", start=" + startTime + ", end=" + endTime + ", duration=" + duration + ", Min Distance=" + minDistance);
        setLeftTime(TimeUtils.formatMillisHms(cutStart));
        setRightTime(TimeUtils.formatMillisHms(cutEnd));
        // Set last, so every field the touch code reads is already filled in when this flag opens
        // touches and setInterval.
        hasVideo = true;
    }

    public void setInterval(long startTime, long endTime) {
        // Calls made before setVideoInfo are dropped and not kept as pending.
        if (!hasVideo) return;
        pendingStart = startTime;
        pendingEnd = endTime;

        // Before the overlay is built only the pending values are kept; generateCoverViews calls
        // this method again with them.
        if (leftPointer == null || rightPointer == null || coverLayout == null) {
            return;
        }
        cutStart = startTime;
        cutEnd = endTime;
        // Returns before the pixel mapping, which divides by duration.
        if (duration == 0) {
            return;
        }
        // These are long products divided in long arithmetic, so the quotient is truncated before
        // Math.round. Example: originStart 0, duration 60000, availableWidth 300, edgeInset 0,
        // start 15000 and end 45000 give x1 75 and x2 225.
        int x1 = Math.round((startTime - originStart) * (availableWidth - (edgeInset * 2)) / duration);
        int x2 = Math.round((endTime - originStart) * (availableWidth - (edgeInset * 2)) / duration + (edgeInset * 2));

        // layout() moves the views at once, but the next layout pass would undo it from
        // LayoutParams; saveLayoutToMargins afterwards copies the positions into the margins.
        leftPointer.layout(x1, leftPointer.getTop(),
                x1 + leftPointer.getMeasuredWidth(), leftPointer.getBottom());
        rightPointer.layout(x2 - rightPointer.getMeasuredWidth(), rightPointer.getTop(),
                x2, rightPointer.getBottom());
        coverLayout.layout(x1, coverLayout.getTop(),
                x2, coverLayout.getBottom());
        setLeftTime(TimeUtils.formatMillisHms(cutStart));
        setRightTime(TimeUtils.formatMillisHms(cutEnd));
        LogUtils.debug("setInterval ==> " + hashCode() + "   " + x1 + "   " + x2 + "   " + rightPointer.getRight());
        // Must run after the layout() calls above, because it reads the new getLeft and getRight
        // values.
        saveLayoutToMargins();
    }

    /**
     * With difDim, the hit box is narrowed or widened to a square as wide as the view is tall,
     * centred on the view. Example: a rect from 100 to 172 wide and 48 tall becomes 112 to 160.
     */
    private boolean isTouchPointInView(View view, float x, float y, boolean difDim) {
        if (view == null) {
            return false;
        }
        Rect frame = new Rect();
        view.getGlobalVisibleRect(frame);
        if (difDim) {
            int bottom = frame.bottom;
            int top = frame.top;
            int height = bottom - top;
            height /= 2;
            int centerPos = (frame.right + frame.left) / 2;
            frame.left = centerPos - height;
            frame.right = centerPos + height;
        }
        Log.d(TAG, "isTouchPointInView: Bounds=" + frame.toString() + ", x=" + x + ", y=" + y);
        // Coordinates are rounded to whole pixels to match the integer Rect.
        return frame.contains(Math.round(x), Math.round(y));
    }

    /**
     * Called only from applyPointerPosition, and only while a video is set. The drag paths that
     * end in notifyChangeAfterLayout do not call it.
     */
    protected abstract void onIntervalChanged(final long startTime, final long endTime);

    /**
     * Converts the current on-screen positions of the handles, cover and masks back into
     * LayoutParams margins and widths, so the next layout pass keeps positions made with layout()
     * during animations or setInterval.
     */
    private void saveLayoutToMargins() {
        if (leftPointer != null) {
            LayoutParams leftPointerParams = (LayoutParams) leftPointer.getLayoutParams();
            // The absolute value keeps the margin non-negative when the handle ends left of 0.
            leftPointerParams.leftMargin = Math.abs(leftPointer.getLeft());
            leftPointer.setLayoutParams(leftPointerParams);
        }
        if (rightPointer != null) {
            LayoutParams rightPointerParams = (LayoutParams) rightPointer.getLayoutParams();
            rightPointerParams.rightMargin = paddingLeft + availableWidth - rightPointer.getRight();
            LogUtils.debug("saveLayout2Margin ==> " + hashCode() + "   " + rightPointerParams.rightMargin
                    + "    " + availableWidth + "   " + rightPointer.getRight());
            rightPointer.setLayoutParams(rightPointerParams);
        }
        // The cover spans from the left handle's left edge to the right handle's right edge, each
        // moved inward by edgeInset.
        if (coverLayout != null) {
            LayoutParams coverParams = (LayoutParams) coverLayout.getLayoutParams();
            coverParams.leftMargin = leftPointer.getLeft() + edgeInset;
            coverParams.rightMargin = paddingLeft + availableWidth - rightPointer.getRight() + edgeInset;
            coverLayout.setLayoutParams(coverParams);
        }
        if (leftMask != null) {
            LayoutParams leftMaskParams = (LayoutParams) leftMask.getLayoutParams();
            leftMaskParams.width = leftPointer.getLeft();
            leftMask.setLayoutParams(leftMaskParams);
        }
        if (rightMask != null) {
            LayoutParams rightMaskParams = (LayoutParams) rightMask.getLayoutParams();
            rightMaskParams.width = paddingLeft + availableWidth - rightPointer.getRight();
            rightMask.setLayoutParams(rightMaskParams);
        }
    }

    private void snapLeftPointer() {
        // Decides how far the left handle must travel back after release, then either animates it
        // there or settles at once.
        int originLeft = leftPointer.getLeft();
        int offset = 0;
        boolean moveRight = true;
        boolean hitEdge = false;
        // Past the left edge, the handle moves right by the overshoot.
        if (originLeft < paddingLeft) {
            offset = paddingLeft - originLeft;
        }
        // make sure startTime <= cutEnd - minDistance
        if (originLeft > rightPointer.getRight() - minDistance - edgeInset * 2) {
            // Too close to the right handle, it moves left to sit minDistance before the right
            // edge; cutLeftRight adds twice edgeInset. Example: right edge 250, minDistance 30,
            // edgeInset 0 and left 230 give an offset of 10, ending at 220.
            offset = originLeft - (rightPointer.getRight() - minDistance);
            if (cutLeftRight) {
                offset = originLeft - (rightPointer.getRight() - minDistance) + edgeInset * 2;
            }
            moveRight = false;
            // With keepEdges, the crowded handle is not animated. It jumps to the minimum-gap
            // spot, and resetToBothSides then animates both handles outward.
            if (keepEdges) {
                offset = 0;
                hitEdge = true;
            }
        }
        // With no travel needed, keepEdges resets to the full range, and otherwise the times are
        // recomputed after layout.
        if (offset <= 0) {
            if (keepEdges) {
                if (hitEdge) {
                    leftPointer.layout(rightPointer.getRight() - minDistance, leftPointer.getTop(),
                            rightPointer.getRight() - minDistance
                                    + leftPointer.getMeasuredWidth(), leftPointer.getBottom());
                }
                resetToBothSides();
            } else {
                notifyChangeAfterLayout();
            }
            return;
        }
        animating = true;
        // Animates 0 to offset over 250ms. Each frame lays out the handle from its release
        // position, and the cover follows from the handle to the right handle.
        ValueAnimator animator = ValueAnimator.ofInt(0, offset);
        animator.setDuration(250L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        final boolean right = moveRight;
        final int left = originLeft;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = ((int) animation.getAnimatedValue());
                if (right) {
                    value = left + value;
                } else {
                    value = left - value;
                }
                leftPointer.layout(value, leftPointer.getTop(),
                        value + leftPointer.getMeasuredWidth(), leftPointer.getBottom());
                coverLayout.layout(value + edgeInset, coverLayout.getTop(),
                        rightPointer.getRight() - edgeInset, coverLayout.getBottom());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // The final times come from the pixel layout through notifyChangeAfterLayout,
                // except in the keepEdges leftward case, which calls applyPointerPosition instead.
                if (keepEdges && !right) {
                    applyPointerPosition(left - paddingLeft < 0 ? left - paddingLeft : 0, 0);
                } else {
                    notifyChangeAfterLayout();
                }
            }
        });
        animator.start();
    }

    private void snapRightPointer() {
        // Snaps the whole range after a cover drag by moving both handles, the cover and both
        // masks by the same distance.
        int originLeft = leftPointer.getLeft();
        int minuend = 0;
        if (originLeft < paddingLeft) {
            minuend = paddingLeft - originLeft;
        }
        int originRight = rightPointer.getRight();
        boolean right = false;
        // A right overrun replaces any left shortfall and reverses the direction. Example:
        // paddingLeft 0, availableWidth 300 and a right edge at 312 move everything left by 12.
        if (originRight > paddingLeft + availableWidth) {
            minuend = originRight - (paddingLeft + availableWidth);
            right = true;
        }
        // Nothing to correct: the times are recomputed from the current layout.
        if (minuend <= 0) {
            notifyChangeAfterLayout();
            return;
        }
        animating = true;
        ValueAnimator animator = ValueAnimator.ofInt(0, minuend);
        animator.setDuration(250L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        final boolean greater = right;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = ((int) animation.getAnimatedValue());
                if (greater) {
                    value = -value;
                }
                leftPointer.layout(originLeft + value, leftPointer.getTop(),
                        originLeft + value + leftPointer.getMeasuredWidth(), leftPointer.getBottom());
                rightPointer.layout(originRight + value - rightPointer.getMeasuredWidth(), rightPointer.getTop(),
                        originRight + value, rightPointer.getBottom());
                coverLayout.layout(originLeft + value + edgeInset, coverLayout.getTop(),
                        originRight + value - edgeInset, coverLayout.getBottom());

                // The masks are laid out directly each frame so they track the handles;
                // saveLayoutToMargins makes the result permanent after the animation.
                leftMask.layout(edgeInset, leftMask.getTop(),
                        originLeft + value + edgeInset, leftMask.getBottom());

                rightMask.layout(originRight + value - edgeInset, rightMask.getTop(),
                        getWidth() - edgeInset, rightMask.getBottom());

            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                notifyChangeAfterLayout();
            }
        });
        animator.start();
    }

    private void snapRightPointerBack() {
        // Mirror of snapLeftPointer for the right handle: it pulls the handle back from beyond the
        // track end or pushes it away from the left handle.
        int originRight = rightPointer.getRight();
        int minuend = 0;
        if (originRight > paddingLeft + availableWidth) {
            minuend = originRight - (paddingLeft + availableWidth);
        }
        boolean left = true;
        boolean hitEdge = false;
        // Example: left edge 60, minDistance 30, edgeInset 0 and right edge 80, which is below 90,
        // give a travel of 10 to the right, ending at 90.
        if (originRight < leftPointer.getLeft() + minDistance + edgeInset * 2) {
            minuend = leftPointer.getLeft() + minDistance - originRight;
            if (cutLeftRight) {
                minuend = leftPointer.getLeft() + minDistance - originRight + edgeInset * 2;
            }
            left = false;
            if (keepEdges) {
                minuend = 0;
                hitEdge = true;
            }
        }
        // As on the left, keepEdges without travel resets both handles outward. A crowded handle
        // is first placed at the minimum gap.
        if (minuend <= 0) {
            if (keepEdges) {
                if (hitEdge) {
                    rightPointer.layout(leftPointer.getLeft() + minDistance - rightPointer.getMeasuredWidth(), rightPointer.getTop(),
                            leftPointer.getLeft() + minDistance, rightPointer.getBottom());
                }
                resetToBothSides();
            } else {
                notifyChangeAfterLayout();
            }
            return;
        }
        animating = true;
        ValueAnimator animator = ValueAnimator.ofInt(0, minuend);
        animator.setDuration(250L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // rightMove is true when the handle shrinks back from beyond the track end (moving left)
        // and false when it is pushed right away from the left handle.
        final boolean rightMove = left;
        final int finalOriginRight = originRight;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = ((int) animation.getAnimatedValue());
                if (rightMove) {
                    value = finalOriginRight - value;
                } else {
                    value = finalOriginRight + value;
                }
                rightPointer.layout(value - rightPointer.getMeasuredWidth(), rightPointer.getTop(),
                        value, rightPointer.getBottom());
                coverLayout.layout(leftPointer.getLeft() + edgeInset, coverLayout.getTop(),
                        value - edgeInset, coverLayout.getBottom());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (keepEdges && !rightMove) {
                    applyPointerPosition(0, 0);
                } else {
                    notifyChangeAfterLayout();
                }
            }
        });
        animator.start();
    }

    void applyPointerPosition(int toLeft, int toRight) {
        // Time conversion for the end of snap and reset animations. toLeft and toRight are pixel
        // offsets from the two track ends; the long division here truncates the start.
        cutStart = toLeft * duration / availableWidth + originStart;
        // The half-pixel bias pushes the end upward before the clamp. With toRight 0 and
        // paddingLeft 0 the value exceeds the duration, so cutEnd becomes originEnd.
        cutEnd = originStart + Math.round(duration * (paddingLeft + availableWidth - toRight + 0.5) / availableWidth);
        if (cutEnd > originEnd) {
            cutEnd = originEnd;
        }
        Log.d(TAG, "final2: start time=" + cutStart + ", end time=" + cutEnd + ", mDuration=" + duration
                + ", toLeft=" + rightPointer.getRight() + ", mPaddingLeft=" + paddingLeft + ", mAvailableWidth=" + availableWidth);
        // Margins are saved before the listeners run, so any layout they trigger keeps the settled
        // positions.
        saveLayoutToMargins();
        if (hasVideo) {
            setLeftTime(TimeUtils.formatMillisHms(cutStart));
            setRightTime(TimeUtils.formatMillisHms(cutEnd));
            onIntervalChanged(cutStart, cutEnd);
            if (seekListener != null) {
                seekListener.onSeekFinished();
            }
        }
    }

    private void resetToBothSides() {
        // Distances still to travel: from the left handle to paddingLeft, and from the right
        // handle to the track end.
        final int originLeft = leftPointer.getLeft() - paddingLeft;
        // Leave out the transformation of `paddingRight`!!
        final int orightRight = availableWidth - rightPointer.getRight() + paddingLeft;
        Log.d(TAG, "resetToBothSides: originLeft=" + originLeft + ", orightRight=" + orightRight);
        // Both handles already at the ends: only the times need recomputing.
        if (originLeft == 0 && orightRight == 0) {
            notifyChangeAfterLayout();
            return;
        }
        animating = true;
        // Interpolates a 0-to-1 fraction over 250ms. Each handle with a non-zero distance is laid
        // out at (1 - fraction) times its distance, and the cover is redrawn between them.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setDuration(250L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        final int toLeft = originLeft;
        final int toRight = orightRight;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                if (toLeft != 0) {
                    // At fraction 1, the left handle's left edge reaches 0.
                    final int curLeft = Math.round((1.0f - value) * toLeft);
                    leftPointer.layout(curLeft, leftPointer.getTop(),
                            curLeft + leftPointer.getMeasuredWidth(), leftPointer.getBottom());
                }

                if (toRight != 0) {
                    // The right edge reaches paddingLeft plus availableWidth at fraction 1.
                    final int curRight = paddingLeft + availableWidth - Math.round((1.0f - value) * toRight);
                    rightPointer.layout(curRight - rightPointer.getMeasuredWidth(), rightPointer.getTop(),
                            curRight, rightPointer.getBottom());
                }

                coverLayout.layout(leftPointer.getLeft(), coverLayout.getTop(),
                        rightPointer.getRight(), coverLayout.getBottom());

            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                applyPointerPosition(0, 0);
            }
        });
        animator.start();

    }

    private void animateIndicator(final long currentPosition) {
        if (indicatorView.getVisibility() != VISIBLE) {
            indicatorView.setVisibility(VISIBLE);
        }
        final LayoutParams indicatorParams = (LayoutParams) indicatorView.getLayoutParams();
        // The bar moves linearly from the current position to 2dp before the cut end.
        final int startMargin = timeToPx(currentPosition - originStart);
        final int endMargin = timeToPx(cutEnd - originStart) - dpToPx(2);
        Log.d(TAG, "indicatorAnim: startMargin=" + startMargin
                + ", endMargin=" + endMargin
                + ", mStartTime=" + currentPosition + ", mEndTime=" + cutEnd + ", mOriginStartTime=" + originStart);
        indicatorAnimator = ValueAnimator.ofInt(startMargin, endMargin);
        // ValueAnimator durations are in milliseconds, so with millisecond positions the bar moves
        // at playback speed. Example: from 10000 to an end of 15000 takes five seconds.
        indicatorAnimator.setDuration(cutEnd - currentPosition);
        indicatorAnimator.setInterpolator(new LinearInterpolator());
        indicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                indicatorParams.leftMargin = (int) animation.getAnimatedValue();
                indicatorView.setLayoutParams(indicatorParams);
            }
        });
        indicatorAnimator.start();
    }

    protected int timeToPx(final long time) {
        if (duration <= 0) {
            return 0;
        }
        // Example: time 15000, availableWidth 300, duration 60000 and paddingLeft 10 give x 85.
        // The long division is already whole before the floor.
        return (int) (Math.floor(time * availableWidth / duration) + paddingLeft);
    }

    /**
     * Uses the display metrics captured in init, so it works before the view is attached.
     */
    protected int dpToPx(final float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /**
     * The bar's margin is kept, so it reappears where it stopped until the next seek moves it.
     */
    public void hideIndicator() {
        if (indicatorView.getVisibility() == VISIBLE) {
            indicatorView.setVisibility(INVISIBLE);
        }
        indicatorView.clearAnimation();
        if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
            indicatorAnimator.cancel();
        }
    }

    /**
     * Hides the bar and stops its animation; the margin stays as it was.
     */
    public void clearIndicator() {
        if (indicatorView.getVisibility() == VISIBLE) {
            indicatorView.setVisibility(INVISIBLE);
        }
        indicatorView.clearAnimation();
        if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
            indicatorAnimator.cancel();
        }
    }

    /**
     * Returns the view to its pre-video state: it clears the labels and the indicator, moves the
     * handles to the track ends, and zeroes every time field. hasVideo is cleared, so touches are
     * ignored until the next setVideoInfo.
     */
    public void reset() {
        leftTimeView.setText("");
        rightTimeView.setText("");
        if (indicatorView != null) {
            FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
            leftParams.leftMargin = 0;
            indicatorView.setLayoutParams(leftParams);
            indicatorView.setVisibility(INVISIBLE);
        }
        if (leftPointer != null) {
            leftPointer.layout(0, leftPointer.getTop(),
                    leftPointer.getMeasuredWidth(), leftPointer.getBottom());
            FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) leftPointer.getLayoutParams();
            leftParams.leftMargin = 0;
            leftPointer.setLayoutParams(leftParams);
        }
        if (rightPointer != null) {
            // The right handle is laid out starting at the track end, with right margin 0 in its
            // LayoutParams.
            rightPointer.layout(paddingLeft + availableWidth, rightPointer.getTop(),
                    paddingLeft + availableWidth + rightPointer.getMeasuredWidth(), rightPointer.getBottom());
            FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) rightPointer.getLayoutParams();
            rightParams.rightMargin = 0;
            rightPointer.setLayoutParams(rightParams);
        }
        if (coverLayout != null) {
            coverLayout.layout(0, coverLayout.getTop(),
                    rightPointer.getRight(), coverLayout.getBottom());
            FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) coverLayout.getLayoutParams();
            coverParams.rightMargin = coverParams.leftMargin = edgeInset;
            coverLayout.setLayoutParams(coverParams);
        }
        // Zeroing duration makes timeToPx return 0 and makes setInterval stop before its pixel
        // mapping.
        cutStart = 0;
        cutEnd = 0;
        originStart = 0;
        originEnd = 0;
        duration = 0;
        minDistance = 0;
        hasVideo = false;
    }

    public void seekIndicator(final long currentPosition) {
        if (indicatorView == null) {
            return;
        }
        indicatorView.clearAnimation();
        if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
            indicatorAnimator.cancel();
        }
        // The animation restarts only when the position is before the cut end; otherwise the bar
        // stays where the cancelled animation left it.
        if (currentPosition < cutEnd) {
            animateIndicator(currentPosition);
        }
    }

    public void notifyIfReachedEnd(long currentPosition, long startTime, int startPercentage) {
        // Fires on every call made at or past the cut end, so repeated calls send repeated
        // callbacks.
        if (currentPosition >= cutEnd) {
            if (statusCallback != null) {
                statusCallback.onPlaybackEnd();
            }
        }
    }

    /**
     * A null listener disables the seek callbacks; every call site checks for it.
     */
    public void setOnVideoSeekListener(OnVideoSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void refreshCutPositions() {
        // A step of 2 clears the 1.5px threshold, so each call recomputes its edge from the
        // current layout and sends one onSeekProgress: first the start, then the end.
        updateTrackingTime(0, 2, ((FrameLayout.LayoutParams) leftPointer.getLayoutParams()).leftMargin);
        updateTrackingTime(2, 2, rightPointer.getRight());
    }

    void notifyChangeAfterLayout() {
        // Posted so it runs after any pending layout pass, letting getLeft and getRight reflect
        // where the snap left the handles.
        post(new Runnable() {
            @Override
            public void run() {
                // Long arithmetic truncates the start. Example: paddingLeft 0, edgeInset 0,
                // availableWidth 300, duration 60000 and a left edge at 75 give 15000.
                cutStart = originStart + duration * (leftPointer.getLeft() - paddingLeft) / (availableWidth - edgeInset * 2);
                // With the same numbers, a right edge at 225 gives round(60000 × 225.5 / 300) =
                // 45100. The result is then clamped into originStart to originEnd.
                cutEnd = originStart + Math.round(duration * (rightPointer.getRight() - paddingLeft + 0.5 - edgeInset * 2)
                        / (availableWidth - edgeInset * 2));
                if (cutEnd > originEnd) {
                    cutEnd = originEnd;
                }
                if (cutStart < originStart) {
                    cutStart = originStart;
                }
                Log.d(TAG, "final: start time=" + cutStart + ", end time=" + cutEnd + ", mDuration=" + duration
                        + ", toLeft=" + rightPointer.getRight() + ", mPaddingLeft=" + paddingLeft
                        + ", mAvailableWidth=" + availableWidth);
                saveLayoutToMargins();
                setLeftTime(TimeUtils.formatMillisHms(cutStart));
                setRightTime(TimeUtils.formatMillisHms(cutEnd));
                if (hasVideo && seekListener != null) {
                    // onSeekFinished is held back only when middle dragging is off and the cover
                    // is still the target when this runs.
                    if (!isNeedMiddle() && touchTarget == 1) {
                        return;
                    }
                    seekListener.onSeekFinished();
                }
            }
        });
    }

    /**
     * Replaces any resource or drawable background on an existing cover. The color is used for a
     * cover created later only when no resource id or drawable is set.
     */
    public void setCoverColor(int coverColor) {
        this.coverColor = coverColor;
        if (coverLayout != null) {
            coverLayout.setBackgroundColor(this.coverColor);
        }
    }

    /**
     * The id takes precedence over the drawable and the color when generateCoverViews creates the
     * cover.
     */
    public void setCoverBack(int resId) {
        this.coverBackResId = resId;
        if (coverLayout != null) {
            coverLayout.setBackgroundResource(resId);
        }
    }

    /**
     * Used at creation only when no background resource id is set.
     */
    public void setCoverBack(GradientDrawable drawable) {
        coverDrawable = drawable;
        if (coverLayout != null) {
            coverLayout.setBackground(coverDrawable);
        }
    }

    /**
     * When true, the snap distance that keeps the minimum gap grows by twice edgeInset on both
     * handles.
     */
    public void setIsCutLeftRight(boolean cutLeftRight) {
        this.cutLeftRight = cutLeftRight;
    }

    /**
     * The stored color is also used when createIndicator builds the bar.
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        if (indicatorView != null) {
            indicatorView.setBackgroundColor(indicatorColor);
        }
    }

    /**
     * No-op when labels are hidden, so callers need not check showTime.
     */
    public void setLeftTime(String leftTime) {
        if (showTime && leftTimeView != null) {
            leftTimeView.setText(leftTime);
        }
    }

    public void setRightTime(String rightTime) {
        if (showTime && rightTimeView != null) {
            rightTimeView.setText(rightTime);
        }
    }

    public void setVideoStatusCallback(VideoStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    /**
     * Protected so a subclass can override it; every middle-drag decision, in tracking, snapping
     * and notifying, reads it through this method.
     */
    protected boolean isNeedMiddle() {
        return needMiddle;
    }

    /**
     * Turns cover dragging on or off; it takes effect on the next move event.
     */
    public void setNeadMiddle(boolean needMiddle) {
        this.needMiddle = needMiddle;
    }

    /**
     * onSeekStart fires when a handle drag begins, onSeekProgress on each time update with the
     * target code, and onSeekFinished once the handles have settled.
     */
    public interface OnVideoSeekListener {
        void onSeekStart();

        void onSeekProgress(final int playbackPosition, int target);

        void onSeekFinished();
    }

    /**
     * Callback for notifyIfReachedEnd when playback reaches the cut end.
     */
    public interface VideoStatusCallback {
        void onPlaybackEnd();
    }


    /**
     * Read each time a handle bitmap is drawn; setPointerColor redraws both handles.
     */
    private int pointerColor = 0;
    /**
     * Horizontal offset applied as negative padding on the handle images; non-zero only for
     * STYLE_BAR.
     */
    private int pointerPadding = 0;

    /**
     * Handles are bitmaps, so a color change needs both redrawn; before the overlay is built only
     * the field is stored.
     */
    public void setPointerColor(int pointerColor) {
        this.pointerColor = pointerColor;
        if (leftPointer != null) {
            leftPointer.setImageBitmap(createPointerBitmap(pointerStyle, getPointerWidth(), pointerHeight, true));
        }
        if (rightPointer != null) {
            rightPointer.setImageBitmap(createPointerBitmap(pointerStyle, getPointerWidth(), pointerHeight, false));
        }
    }

    /**
     * STYLE_ARROW draws the arrow, STYLE_PAUSE the plain bar, STYLE_BUBBLE the pause icon,
     * STYLE_BAR the bubble, STYLE_LINES the lines and STYLE_ROUND the round handle. Any other
     * value returns null.
     */
    private Bitmap createPointerBitmap(int pointerStyle, int pointerW, int pointerH, boolean isLeft) {
        switch (pointerStyle) {
            case STYLE_ARROW:
                return createArrowPointer(pointerW, pointerH, isLeft);
            case STYLE_PAUSE:
                return createPlainPointer(pointerW, pointerH, isLeft);
            case STYLE_BUBBLE:
                return createPauseIcon(pointerW, pointerH, isLeft);
            case STYLE_BAR:
                return createBubblePointer(pointerW, pointerH, isLeft);
            case STYLE_LINES:
                return createLinesPointer(pointerW, pointerH, isLeft);
            case STYLE_ROUND:
                return createRoundPointer(pointerW, pointerH, isLeft);
            default:
        }
        return null;
    }

    /**
     * A 2dp-wide bar of strip height that starts invisible and is added to this layout here. The
     * argument is the vertical offset below or above the labels.
     */
    protected View createIndicator(int leftMargin) {
        final View view = new View(getContext());
        view.setBackgroundColor(indicatorColor);
        view.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPx(2), pointerHeight);
        if (topAligned) {
            params.topMargin = showTime ? leftMargin : 0;
            params.bottomMargin = marginOffset;
        } else {
            params.bottomMargin = showTime ? leftMargin : 0;
            params.topMargin = marginOffset;
        }
        removeFromParent(view);
        addView(view, params);
        return view;
    }

    /**
     * The bitmap is taller than the strip: a vertical bar runs down from the top and ends in a
     * circle below. At density 1 with a 16px strip and a 24px width, the bitmap is 24x36, the bar
     * is 4px wide at x 8, and the circle has radius 8 centred at y 24.
     */
    private Bitmap createBubblePointer(int pointerW, int pointerH, boolean isLeft) {
        final int width = dpToPx(4);
        final int margin = dpToPx(8);
        Bitmap bitmap = Bitmap.createBitmap(pointerW, margin * 2 + pointerH + width, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setColor(pointerColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        float x;
        if (isLeft) {
            canvas.drawRect(margin - width / 2, 0, margin + width / 2, pointerH + margin, paint);
            x = margin;
        } else {
            int center = pointerW - margin;
            int left = center - width / 2;
            canvas.drawRect(left, 0, left + width, pointerH + margin, paint);
            x = center;
        }
        canvas.drawCircle(x, margin + pointerH + width, margin, paint);
        return bitmap;
    }

    /**
     * A 4dp bar along the outer edge runs the full height, with a triangle pointing inward below
     * the strip. At density 1 with pointerH 16, the left bitmap is 24x32 and its triangle joins
     * (4,16), (12,24) and (4,32).
     */
    private Bitmap createArrowPointer(int pointerW, int pointerH, boolean isLeft) {
        final int width = dpToPx(4);
        final int arrowHeight = dpToPx(16);
        final int totalHeight = pointerH + arrowHeight;
        Bitmap bitmap = Bitmap.createBitmap(pointerW, totalHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setColor(pointerColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawRect(isLeft ? 0 : pointerW - width, 0, isLeft ? width : pointerW, totalHeight, paint);
        final Path arrowPath = new Path();
        arrowPath.moveTo(isLeft ? width : pointerW - width, pointerH);
        arrowPath.lineTo(isLeft ? width * 3 : pointerW - width * 3, pointerH + arrowHeight * 0.5F);
        arrowPath.lineTo(isLeft ? width : pointerW - width, totalHeight);
        canvas.drawPath(arrowPath, paint);
        return bitmap;
    }


    /**
     * Only a 4dp bar along the outer edge, exactly the strip height; the rest of the bitmap is
     * transparent.
     */
    private Bitmap createPlainPointer(int pointerW, int pointerH, boolean isLeft) {
        final int width = dpToPx(4);
        Bitmap bitmap = Bitmap.createBitmap(pointerW, pointerH, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setColor(pointerColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawRect(isLeft ? 0 : pointerW - width, 0, isLeft ? width : pointerW, pointerH, paint);
        return bitmap;
    }

    /**
     * A 2dp bar centred 8dp in from the outer edge, with a circle of radius 8dp at mid-height. At
     * density 1 and a 24px width, the circle is centred at x 8 on the left and x 16 on the right.
     */
    public Bitmap createRoundPointer(int pointerW, int pointerH, boolean isLeft) {
        final int radius = dpToPx(8);
        final int width = dpToPx(2);
        Bitmap bitmap = Bitmap.createBitmap(pointerW, pointerH, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setColor(pointerColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        float x;
        if (isLeft) {
            canvas.drawRect(radius - width / 2, 0, width / 2 + radius, pointerH, paint);
            x = radius;
        } else {
            int center = pointerW - radius;
            int left = center - width / 2;
            canvas.drawRect(left, 0, width + left, pointerH, paint);
            x = center;
        }
        canvas.drawCircle(x, pointerH / 2, radius, paint);
        return bitmap;
    }

    /**
     * Height is the strip plus twice marginOffset. There is a 1px-dp bar along the inner edge,
     * plus a full-width tab at the top for the left handle or at the bottom for the right. Two
     * grip lines are cut into the tab in paint color -1.
     */
    private Bitmap createLinesPointer(int pointerW, int pointerH, boolean isLeft) {
        final int spaceY = marginOffset;
        final int separation = dpToPx(2);
        final int width = dpToPx(1);
        final int totalHeight = pointerH + spaceY * 2;
        Bitmap bitmap = Bitmap.createBitmap(pointerW, totalHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setColor(pointerColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // The grip lines are centred at one and a half and two and a half quarters of the width.
        // At width 24 the centres are 9 and 15, and the 2dp lines span 8 to 10 and 14 to 16 at
        // density 1.
        final int quarter = pointerW / 4;
        final int halfQuarter = quarter / 2;
        final int firstCenter = quarter + halfQuarter;
        final int secondCenter = quarter * 2 + halfQuarter;
        float x1;
        float x2;
        float y1;
        float y2;
        float x3;
        float x4;
        float y3;
        float y4;
        if (isLeft) {
            canvas.drawRect(0, spaceY, width, spaceY + pointerH, paint);
            canvas.drawRect(0, 0, pointerW, spaceY * 2, paint);
            x1 = firstCenter - separation / 2;
            y1 = dpToPx(2);
            x2 = firstCenter + separation / 2;
            y2 = spaceY * 2 - dpToPx(2);
            x3 = secondCenter - separation / 2;
            y3 = dpToPx(2);
            x4 = secondCenter + separation / 2;
            y4 = spaceY * 2 - dpToPx(2);
        } else {
            canvas.drawRect(pointerW - width, spaceY, pointerW, spaceY + pointerH, paint);
            canvas.drawRect(0, pointerH, pointerW, totalHeight, paint);
            x1 = firstCenter - separation / 2;
            y1 = dpToPx(2) + pointerH;
            x2 = firstCenter + separation / 2;
            y2 = totalHeight - dpToPx(2);
            x3 = secondCenter - separation / 2;
            y3 = pointerH + dpToPx(2);
            x4 = secondCenter + separation / 2;
            y4 = totalHeight - dpToPx(2);
        }
        paint.setColor(-1);
        canvas.drawRect(x1, y1, x2, y2, paint);
        canvas.drawRect(x3, y3, x4, y4, paint);
        return bitmap;
    }

    /**
     * A 12dp filled block at the outer edge with two bars in paint color -1 between 3/8 and 5/8 of
     * the height. At density 1 with a 16px strip, the left block's bars span x 3 to 5 and 7 to 9,
     * at y 6 to 10.
     */
    private Bitmap createPauseIcon(int pointerW, int pointerH, boolean isLeft) {
        final int width = dpToPx(12);
        Bitmap bitmap = Bitmap.createBitmap(pointerW, pointerH, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setColor(pointerColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawRect(isLeft ? 0 : pointerW - width, 0, isLeft ? width : pointerW, pointerH, paint);

        paint.setColor(-1);
        float top = pointerH * 3 / 8.0F;
        float bottom = pointerH * 5 / 8.0F;
        float left1;
        float right1;
        float left2;
        float right2;
        if (isLeft) {
            right2 = width * 3 / 4.0F;
            right1 = width * 5 / 12.0F;
            left1 = width / 4.0F;
            left2 = width * 7 / 12.0F;
        } else {
            float offset = pointerW - width;
            left1 = width / 4.0F + offset;
            right2 = offset + width * 3 / 4.0F;
            left2 = width * 7 / 12.0F + offset;
            right1 = width * 5 / 12.0F + offset;
        }
        canvas.drawRect(left1, top, right1, bottom, paint);
        canvas.drawRect(left2, top, right2, bottom, paint);
        return bitmap;
    }
}
