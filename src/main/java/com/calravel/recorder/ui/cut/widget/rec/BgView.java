/*
 * A selectable, draggable block drawn with a selector background. Selecting it grows its height
 * from 50dp to 60dp, reports its current left and right edges to the OnMoveListener and vibrates
 * when hosted in an Activity. Deselecting shrinks it and cancels a pending selectRunnable. moveBy
 * shifts both edges by the difference of its two arguments, clamped to the parent's width, and
 * reports each move; onMoveEnd reports the final edges.
 */
package com.calravel.recorder.ui.cut.widget.rec;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.adapter.effect.RvItemHelperCallback;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;

public class BgView extends View {
    private float lastX;
    private float lastY;
    private OnMoveListener moveListener;

    private int expandedHeight = ResourceUtils.dp2px(60.0F);
    private int collapsedHeight = ResourceUtils.dp2px(50.0F);

    /**
     * 设置选中样式
     */
    public Runnable selectRunnable = new Runnable() {
        @Override
        public void run() {
            setSelected(true);
        }
    };

    private boolean moved = false;

    public BgView(Context context) {
        this(context, null);
    }

    public BgView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化操作
     */
    private void init(Context context) {

        setBackgroundResource(R.drawable.selector_dub_item_bg);

        // During construction there are no layout params and no listener yet, so this only marks
        // the view deselected at the View level.
        setSelected(false);
    }
    //事件分发
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public void setOnMoveListener(OnMoveListener moveListener) {
        this.moveListener = moveListener;

    }

    @Override
    public void setSelected(boolean selected) {

        // Expects the parent to supply RelativeLayout params; before the view is attached they are
        // null and only the selected state changes.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (layoutParams != null) {
            if (selected) {
                layoutParams.height = expandedHeight;
            } else {
                layoutParams.height = collapsedHeight;
            }
            // Reassigning the params requests a new layout so the height change shows.
            setLayoutParams(layoutParams);
        }
        if (!selected) {
            //移除执行中的选中状态
            removeCallbacks(selectRunnable);
        } else {
            if (moveListener != null) {
                // Selecting reports the current edges through onMoving, the same callback that
                // moveBy uses.
                moveListener.onMoving(BgView.this, getLeft(), getRight());
            }
            if (getContext() instanceof Activity) {
                RvItemHelperCallback.vibrate((Activity) getContext());
            }
        }

        super.setSelected(selected);
    }

    public void moveBy(float newX, float newY) {
        //移动
        int moveX = (int) newX;
        int moveY = (int) newY;
        int parentWidth = ((View) getParent()).getWidth();
        // 左侧 越界
        if (getLeft() + moveX - moveY < 0) {
            moveX = moveY - getLeft();
        }
        // 右侧 越界
        if (getRight() + moveX - moveY > parentWidth) {
            moveX = parentWidth + moveY - getRight();
        }

        LogUtils.debug("setBGLeftRight ==> " + moveX + "   " + moveY);

        // Both edges move by the same amount, so the width is kept; the edges are set directly,
        // not through the layout params.
        setLeft(getLeft() + moveX - moveY);
        setRight(getRight() + moveX - moveY);

        if (moveListener != null) {
            moveListener.onMoving(BgView.this, getLeft(), getRight());
        }
    }

    /**
     * Reports the current edges through onMoveEnd rather than onMoving.
     */
    public void onMoveEnd() {
        if (moveListener != null) {
            moveListener.onMoveEnd(BgView.this, getLeft(), getRight());
        }
    }

    /**
     * 拖动 操作
     */
    public interface OnMoveListener {
        void onMoving(BgView view, int left, int right);

        void onMoveEnd(BgView view, int left, int right);

        void onSelectChanged(View view, boolean isSelected);
    }
}
