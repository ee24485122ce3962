/*
 * Draws a four-sided outline with a coloured button on each corner and turns touches into listener
 * calls. Callers feed corner positions through setVertices, and onDraw and the hit tests read that
 * copied list. Nothing is drawn or hit until the list holds at least four points. A press decides
 * once which part it started on: outside, body, the scale-rotate corner or another corner button.
 * Moves and the release are then routed by that choice, so a gesture never switches part midway.
 */
package com.nv.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The box drawn over the preview around the selected caption, with four corner buttons: delete
 * (top-left), text alignment (top-right, showing the align index), scale and rotate (bottom-right)
 * and horizontal flip (bottom-left). Touches are reported to its OnTouchListener.
 */
public class DrawRect extends View {

    /**
     * Button radius in dp. At density 3 it is 36 px, and touches count up to 1.5 times that, 54
     * px.
     */
    private static final int BUTTON_DP = 12;
    private static final String[] ALIGN_LABELS = {"L", "C", "R"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float buttonRadius;
    /**
     * Corners in index order 0..3. The button actions are bound to these indices, not to screen
     * positions.
     */
    private List<PointF> vertices;
    private int viewMode;
    private int alignIndex;
    private boolean muteVisible;
    private OnTouchListener listener;
    /**
     * 0 is outside, 1 is a body drag, 2 is scale and rotate, and 10 + i is corner button i. It is
     * set on press and cleared on release.
     */
    private int touchPart;
    private final PointF prevPoint = new PointF();

    public DrawRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonRadius = BUTTON_DP * context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(buttonRadius / 6);
        paint.setTextSize(buttonRadius);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The four corners in view pixels; null hides the box. */
    public void setVertices(List<PointF> viewPoints, int mode) {
        // Copying the list keeps later additions or removals in the caller's list from changing
        // the box until the next call.
        vertices = viewPoints == null ? null : new ArrayList<>(viewPoints);
        viewMode = mode;
        invalidate();
    }

    public void setDrawRect(List<PointF> viewPoints, int mode) {
        setVertices(viewPoints, mode);
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    /** 0 left, 1 centre, 2 right. */
    public void setAlignIndex(int alignIndex) {
        this.alignIndex = alignIndex;
        invalidate();
    }

    public void setMuteVisible(boolean muteVisible) {
        this.muteVisible = muteVisible;
        invalidate();
    }

    public void setOnTouchListener(OnTouchListener listener) {
        this.listener = listener;
    }

    /** Whether the point is inside the drawn box. */
    public boolean contains(int x, int y) {
        if (vertices == null || vertices.size() < 4) {
            return false;
        }
        // The closed quadrilateral becomes a Region clipped to its bounding box, so a rotated box
        // is hit-tested by its true shape rather than by its bounds.
        Path path = new Path();
        path.moveTo(vertices.get(0).x, vertices.get(0).y);
        for (int i = 1; i < 4; i++) {
            path.lineTo(vertices.get(i).x, vertices.get(i).y);
        }
        path.close();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains(x, y);
    }

    public boolean containsPoint(int x, int y) {
        return contains(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (vertices == null || vertices.size() < 4) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < 4; i++) {
            PointF a = vertices.get(i);
            PointF b = vertices.get((i + 1) % 4);
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.GRAY};
        for (int i = 0; i < 4; i++) {
            PointF c = vertices.get(i);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawCircle(c.x, c.y, buttonRadius, paint);
        }
        paint.setColor(Color.WHITE);
        PointF align = vertices.get(3);
        // The align index is clamped to 0..2, so 5 shows R and -1 shows L. The third of the radius
        // lowers the text toward the circle's centre.
        canvas.drawText(ALIGN_LABELS[Math.max(0, Math.min(2, alignIndex))], align.x, align.y + buttonRadius / 3, paint);
        if (muteVisible) {
            PointF flip = vertices.get(1);
            canvas.drawText("M", flip.x, flip.y + buttonRadius / 3, paint);
        }
    }

    /** Which corner button (0..3) is under the point, or -1. */
    private int buttonAt(float x, float y) {
        for (int i = 0; vertices != null && i < vertices.size(); i++) {
            // Corners are checked in index order and the first one in range wins, so overlapping
            // buttons on a very small box favour the lower index.
            if (Math.hypot(vertices.get(i).x - x, vertices.get(i).y - y) <= buttonRadius * 1.5) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            // With no listener, the touch is left to default View handling.
            return super.onTouchEvent(event);
        }
        PointF point = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int button = buttonAt(point.x, point.y);
                // Buttons are tested before the body, so a press on a corner circle that also lies
                // inside the box counts as that button. Button 2 maps to 2, button 3 maps to 13,
                // and a press elsewhere inside the box maps to 1.
                touchPart = button == 2 ? 2 : button >= 0 ? 10 + button : contains((int) point.x, (int) point.y) ? 1 : 0;
                prevPoint.set(point);
                if (touchPart == 0) {
                    listener.onBeyondDrawRectClick();
                } else {
                    listener.onTouchDown(point);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchPart == 1) {
                    // A copy of prevPoint is passed so that the listener's object is not changed
                    // when prevPoint is overwritten just below.
                    listener.onDrag(new PointF(prevPoint.x, prevPoint.y), point);
                } else if (touchPart == 2) {
                    scaleAndRotate(point);
                }
                prevPoint.set(point);
                break;
            case MotionEvent.ACTION_UP:
                // The action fires on release for the button the press began on, wherever the
                // finger is at release.
                if (touchPart == 10) {
                    listener.onDelete();
                } else if (touchPart == 13) {
                    listener.onAlignClick();
                } else if (touchPart == 11) {
                    listener.onHorizontalFlipClick();
                }
                listener.onTouchUp(point);
                touchPart = 0;
                break;
        }
        return true;
    }

    /** The corner dragged from prevPoint to point, seen from the box centre. */
    private void scaleAndRotate(PointF point) {
        // The centre is the midpoint of the diagonal from corner 0 to corner 2.
        float cx = (vertices.get(0).x + vertices.get(2).x) / 2;
        float cy = (vertices.get(0).y + vertices.get(2).y) / 2;
        double before = Math.hypot(prevPoint.x - cx, prevPoint.y - cy);
        double after = Math.hypot(point.x - cx, point.y - cy);
        // A previous point exactly on the centre gives no ratio or angle, so that move is skipped.
        if (before == 0) {
            return;
        }
        // Example: the previous point is 50 px right of the centre and the new one is 100 px below
        // it. The scale is 2 and the angle difference is 90°, which is sent as -90.
        double angle = Math.toDegrees(Math.atan2(point.y - cy, point.x - cx) - Math.atan2(prevPoint.y - cy, prevPoint.x - cx));
        // view y grows downwards, the caption's angle counter-clockwise
        listener.onScaleAndRotate((float) (after / before), new PointF(cx, cy), (float) -angle);
    }

    public interface OnTouchListener {
        void onTouchDown(PointF point);

        void onTouchUp(PointF point);

        void onDrag(PointF prevPoint, PointF nowPoint);

        void onScaleAndRotate(float scale, PointF anchor, float rotation);

        void onDelete();

        void onAlignClick();

        void onHorizontalFlipClick();

        void onBeyondDrawRectClick();
    }
}
