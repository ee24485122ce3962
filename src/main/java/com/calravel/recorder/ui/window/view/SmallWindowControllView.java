/*
 * Small floating button that stays snapped to the left or right screen edge, can be dragged, and
 * opens an expanded panel when tapped. After it appears, it shows a full-size look and shrinks to
 * a half-transparent edge tab 2 seconds later. While recording, it collapses further into a side
 * tab 1 second after that. These steps run on a Handler and are cancelled on touch and on detach.
 * While the recorder service records, it shows a timer in place of the control icon, and RxBus
 * events refresh the timer or rerun the shrink step.
 */
package com.calravel.recorder.ui.window.view;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.RecorderHelper;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.window.ScWindowManager;
import com.calravel.recorder.ui.window.model.SmallToBigModel;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.utils.ResourceUtils;

@BindLayout(value = R.layout.window_small_view)
public class SmallWindowControllView extends BaseWindowView {

    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float xDownInScreen;
    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float yDownInScreen;
    /**
     * 记录手指按下时在小悬浮窗的View上的横坐标的值
     */
    private float xInView;

    /**
     * 记录手指按下时在小悬浮窗的View上的纵坐标的值
     */
    private float yInView;

    /**
     * 记录当前手指在屏幕上的横坐标值
     */
    private float xInScreen;

    /**
     * 记录当前手指在屏幕上的纵坐标值
     */
    private float yInScreen;


    /**
     * Delayed look changes posted on handler. removeCallbacks needs these same instances, so they
     * are created once per view.
     */
    private Runnable runnableSize2 = new Runnable() {
        @Override
        public void run() {
            showBackSize2();
        }
    };
    private Runnable runnableSize3 = new Runnable() {
        @Override
        public void run() {
            showBackSize3();
        }
    };

    /**
     * Size of the inner circle in the full look (base35dp in pixels). show2Size is the shrunk
     * size, and lfRtMerge is how far the shrunk circle is pushed past the screen edge.
     */
    private int showSize;
    private int show2Size;
    private int lfRtMerge;
    /**
     * Timer text sizes in sp: 10 for the full look and 7 for the shrunk look.
     */
    private int timerSize1;
    private int timerSize2;
    private int scWidth;
    private Handler handler;
    private int statBarheight;
    private View parentView;
    private TextView view_timer;
    private View vOnRecordBack;
    private ImageView ll_control;
    private RelativeLayout rvBack;
    private RelativeLayout rvOnRecodBack;

    public SmallWindowControllView(Context context) {
        super(context);
        showSize = ResourceUtils.getDimensionPixelSize2(R.dimen.base35dp);
        show2Size = ResourceUtils.getDimensionPixelSize2(R.dimen.base25dp);
        lfRtMerge = ResourceUtils.getDimensionPixelSize2(R.dimen.base6dp);
        timerSize1 = 10;
        timerSize2 = 7;
        scWidth = ResourceUtils.getScreenWidth();
        // Bound to the looper of the thread that builds the view, which runs the delayed look
        // changes.
        handler = new Handler();
        statBarheight = ResourceUtils.getStatusBarHeight();
        parentView = mRootView.findViewById(R.id.parentView);
        view_timer = (TextView) mRootView.findViewById(R.id.view_timer);
        vOnRecordBack = mRootView.findViewById(R.id.vOnRecordBack);
        ll_control = (ImageView) mRootView.findViewById(R.id.ll_control);
        rvBack = (RelativeLayout) mRootView.findViewById(R.id.rvBack);
        rvOnRecodBack = (RelativeLayout) mRootView.findViewById(R.id.rvOnRecodBack);

        view_timer.setTextSize(timerSize1);
        // The size comes from the layout params rather than a measure pass, so it is known before
        // the first layout.
        setViewWidth(parentView.getLayoutParams().width);
        setViewHeight(parentView.getLayoutParams().height);
        changeIsRecord();
    }

    /**
     * While the service records, the control icon gives way to the timer and its backdrop;
     * otherwise only the icon shows.
     */
    private void changeIsRecord() {
        //是否正在录频
        if (RecorderHelper.getInstance().isServiceRecording()) {
            ll_control.setVisibility(View.INVISIBLE);
            vOnRecordBack.setVisibility(View.VISIBLE);
            view_timer.setVisibility(View.VISIBLE);
            CharSequence timerStr = DateUtils.formatElapsedTime(null, RecorderHelper.getInstance().getElapsedTime() / 1000);
            view_timer.setText(timerStr);
        } else {
            ll_control.setVisibility(View.VISIBLE);
            vOnRecordBack.setVisibility(View.GONE);
            view_timer.setVisibility(View.GONE);
        }
    }


    /**
     * Full look: an opaque circle at showSize with no edge offset. It also cancels any pending
     * shrink steps, so the timeline restarts from here.
     */
    private void showBackSize1() {
        rvBack.setVisibility(VISIBLE);
        rvOnRecodBack.setVisibility(GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rvBack.getLayoutParams();
        layoutParams.width = layoutParams.height = showSize;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        rvBack.setLayoutParams(layoutParams);
        rvBack.setAlpha(1f);
        view_timer.setTextSize(timerSize1);
        handler.removeCallbacks(runnableSize2);
        handler.removeCallbacks(runnableSize3);
    }

    private void showBackSize2() {
        rvBack.setVisibility(VISIBLE);
        rvOnRecodBack.setVisibility(GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rvBack.getLayoutParams();
        layoutParams.width = layoutParams.height = show2Size;
        // The side follows the window x, which is 0 or scWidth after a release. On a 1080 px
        // screen, x 1080 aligns right with rightMargin -lfRtMerge, and x 0 aligns left with
        // leftMargin -lfRtMerge.
        if (mParams.x > scWidth / 2) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = -lfRtMerge;
        } else {
            layoutParams.leftMargin = -lfRtMerge;
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        rvBack.setLayoutParams(layoutParams);
        rvBack.setAlpha(0.5f);
        view_timer.setTextSize(timerSize2);
        // Look 3 is scheduled only while recording. Earlier pending steps are cleared first, so only
        // one is queued.
        if (RecorderHelper.getInstance().isRecording()) {
            handler.removeCallbacks(runnableSize2);
            handler.removeCallbacks(runnableSize3);
            handler.postDelayed(runnableSize3, 1000);
        }

    }

    /**
     * Third look: hides the circle and shows the recording tab aligned to the same side, with a
     * left or right background shape.
     */
    private void showBackSize3() {
        rvBack.setVisibility(GONE);
        rvOnRecodBack.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rvOnRecodBack.getLayoutParams();
        if (mParams.x > scWidth / 2) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rvOnRecodBack.setBackgroundResource(R.drawable.bg_on_reccord_back_right);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rvOnRecodBack.setBackgroundResource(R.drawable.bg_on_reccord_back_left);
        }

        rvOnRecodBack.setLayoutParams(layoutParams);
        rvOnRecodBack.setAlpha(0.5f);

    }


    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateViewPosition() {
        // Same anchoring as the camera window: the window moves so the grabbed point stays under
        // the finger.
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        updateViewLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setViewWidth(parentView.getLayoutParams().width);
        setViewHeight(parentView.getLayoutParams().height);
        changeIsRecord();
        // While recording with the recording float switched off, the button removes itself as soon as
        // it is shown.
        if (RecorderHelper.getInstance().isRecording() && !SpHelper.isVideoRecShow()) {
            ScWindowManager.getInstance().hideSmallWindow();
        }
        // Restarts the timeline: full look now, shrink after 2000 ms, and the recording tab 1000
        // ms after that if recording.
        showBackSize1();
        handler.postDelayed(runnableSize2, 2000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending steps are removed before detaching so that none runs on a view that is off
        // screen.
        handler.removeCallbacks(runnableSize2);
        handler.removeCallbacks(runnableSize3);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - statBarheight;
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - statBarheight;
                // A press restores the full look and cancels pending steps, so the button does not
                // shrink under the finger.
                showBackSize1();

                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - statBarheight;
                // 手指移动的时候更新小悬浮窗的位置
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // 手指抬起的时候将小悬浮窗贴到屏幕边缘
                if (mParams.x > scWidth / 2) {
                    // A window past the middle snaps to scWidth and any other to 0. Both big
                    // panels and the shrink steps later read this value to pick a side.
                    mParams.x = scWidth;
                } else {
                    mParams.x = 0;
                }
                updateViewLayout();
                // A move of more than 20 px on either axis since the press counts as a drag. For
                // example, down at (100, 300) and up at (110, 305) is a tap, while up at (150,
                // 300) is a drag.
                if (xDownInScreen - xInScreen > 20 || xDownInScreen - xInScreen < -20 || yDownInScreen - yInScreen > 20 || yDownInScreen - yInScreen < -20) {
                    //滑动
                    handler.removeCallbacks(runnableSize2);
                    handler.removeCallbacks(runnableSize3);
                    // After a drag, the shrink timeline restarts from the 2 second step.
                    handler.postDelayed(runnableSize2, 2000);
                } else {
                    // The model takes the snapped position, so the panel picks the layout for this
                    // side and centres itself on this y.
                    SmallToBigModel model = new SmallToBigModel();
                    model.x = mParams.x;
                    model.y = mParams.y;
                    //没有移动，显示大窗口
                    ScWindowManager.getInstance().hideSmallWindow();
                    ScWindowManager.getInstance().toBigWindow(model);
                }
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    public void rxBusNext(Integer o) {
        switch (o) {
            // 1000: while recording, either hides the button or shrinks it, depending on the setting.
            // The visible parts are then refreshed.
            case 1000:
                if (RecorderHelper.getInstance().isRecording()) {
                    //是否显示录频浮窗
                    if (!SpHelper.isVideoRecShow()) {
                        ScWindowManager.getInstance().hideSmallWindow();
                    } else {
                        showBackSize2();
                    }
                } else {
                    showBackSize2();
                }
                // Timer and icon are refreshed after the look change, whichever branch ran.
                changeIsRecord();
                break;
            // 1002 shows the button again through ScWindowManager, then shrinks it and refreshes
            // the timer and icon.
            case 1002:
                ScWindowManager.getInstance().showSmallWindow();
                showBackSize2();
                changeIsRecord();
                break;

            // 1001 only updates the timer text, using the same seconds formatting as
            // changeIsRecord.
            case 1001:
                CharSequence timerStr = DateUtils.formatElapsedTime(null, RecorderHelper.getInstance().getElapsedTime() / 1000);
                view_timer.setText(timerStr);
                break;
        }
    }
}
