/*
 * Expanded control panel shown while a recording is in progress, opened from the small floating
 * button at the spot where it was tapped. It shows the elapsed time, a pause or resume button and
 * a camera toggle. These read state from RecorderHelper and ScWindowManager when the panel is
 * built and again when it is attached. RxBus events then keep the timer and pause icon current.
 * Most taps post an event code or toggle the camera window, then remove this panel and bring the
 * small button back.
 */
package com.calravel.recorder.ui.window.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.RecorderHelper;
import com.calravel.recorder.ui.window.ScWindowManager;
import com.calravel.recorder.ui.window.model.SmallToBigModel;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.utils.ResourceUtils;

/**
 * 大视角，正在录频的窗口
 */
@BindLayout(value = R.layout.window_big_record_view)
public class BigWindowControllRecordView extends BaseWindowView implements View.OnClickListener {

    private TextView view_timer;
    private ImageView ivRight;
    private ImageView tvBottomRight;
    private View rlBigIn;

    public BigWindowControllRecordView(Context context, SmallToBigModel model) {
        super(context, model);
        view_timer = (TextView) mRootView.findViewById(R.id.view_timer);

        View rlParent1 = findViewById(R.id.rlParent);
        View view = findViewById(R.id.ivLeft);
        View viewTopLeft = findViewById(R.id.tvBottomLeft);
        View tvTop = findViewById(R.id.tvTop);
        ivRight = (ImageView) findViewById(R.id.ivRight);
        tvBottomRight = (ImageView) findViewById(R.id.tvBottomRight);
        rlBigIn = findViewById(R.id.rlBigIn);
        rlParent1.setOnClickListener(this);
        view.setOnClickListener(this);
        tvTop.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        viewTopLeft.setOnClickListener(this);
        tvBottomRight.setOnClickListener(this);

        // Sets the icons and timer right away so the panel is correct before it is attached;
        // onAttachedToWindow refreshes them again.
        changeIsRecord();

    }

    private void changeIsRecord() {
        // Elapsed time is divided by 1000 into whole seconds before formatting. For example,
        // 125400 becomes 125 and shows as 02:05.
        CharSequence timerStr = DateUtils.formatElapsedTime(null, RecorderHelper.getInstance().getElapsedTime() / 1000);
        view_timer.setText(timerStr);
        // ivRight is selected while paused, so its selector matches the play/pause icon.
        if (RecorderHelper.getInstance().isRecordPaused()) {
            ivRight.setImageResource(R.mipmap.play_table);
            ivRight.setSelected(true);

        } else {
            ivRight.setImageResource(R.mipmap.suspend_table);
            ivRight.setSelected(false);
        }
        // The camera window sets isVisible to true when it attaches and false when it detaches, so
        // this icon tells whether that window is on screen.
        if (ScWindowManager.getInstance().isVisible()) {
            tvBottomRight.setImageResource(R.mipmap.camera_table_over);
        } else {
            tvBottomRight.setImageResource(R.mipmap.camera_table);
        }
    }

    @Override
    protected int getLayoutId() {
        int scWidth = ResourceUtils.getScreenWidth();
        if (mSmallToBigModel != null) {
            if (mSmallToBigModel.x < scWidth / 2) {
                return R.layout.window_big_record_view;
            } else {
                return R.layout.window_big_record_view1;
            }
        } else {
            return super.getLayoutId();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        changeIsRecord();
        if (mSmallToBigModel == null) {
            return;
        }

        // The cast only holds while rlBigIn sits directly inside a RelativeLayout in both layout
        // variants.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlBigIn.getLayoutParams();
        // Centres the panel on the small button: the button's top y plus half its base35dp size,
        // minus half the panel height. For example, y 900, height 400 and a 105 px button give 900
        // - 200 + 52 = 752.
        layoutParams.topMargin = mSmallToBigModel.y - (layoutParams.height / 2) + ResourceUtils.getDimensionPixelSize2(R.dimen.base35dp) / 2;
        int scHeight = ResourceUtils.getScreenHeight();
        // Keeps the panel fully on screen: a margin above scHeight - height is pulled up so the
        // panel touches the bottom, and a negative margin becomes 0.
        if (layoutParams.topMargin > scHeight - layoutParams.height) {
            layoutParams.topMargin = scHeight - layoutParams.height;
        } else if (layoutParams.topMargin < 0) {
            layoutParams.topMargin = 0;
        }
        rlBigIn.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlParent:
                //手指点击上下左右4个区域以外，退出工具栏
                ScWindowManager.getInstance().removeBigWindow();
                ScWindowManager.getInstance().showSmallWindow();
                break;

            // This is the only action that leaves the panel open after posting.
            case R.id.ivLeft:
                RxBus.getInstance().post(1006);
                break;
            case R.id.tvBottomLeft:
                RxBus.getInstance().post(1004);
                ScWindowManager.getInstance().removeBigWindow();
                ScWindowManager.getInstance().showSmallWindow();
                break;
            case R.id.ivRight:
                // Posts 1010 (resume) while paused and 1009 (pause) otherwise.
                if (RecorderHelper.getInstance().isRecordPaused()) {
                    RxBus.getInstance().post(1010);
                } else {
                    RxBus.getInstance().post(1009);
                }
                ScWindowManager.getInstance().removeBigWindow();
                ScWindowManager.getInstance().showSmallWindow();
                break;
            case R.id.tvTop:
                RxBus.getInstance().post(1003);
                ScWindowManager.getInstance().removeBigWindow();
                ScWindowManager.getInstance().showSmallWindow();
                break;
            case R.id.tvBottomRight:
                // Toggles the camera window against its current visibility, then closes the panel
                // like the other actions.
                if (ScWindowManager.getInstance().isVisible()) {
                    ScWindowManager.getInstance().hideCamera();
                } else {
                    ScWindowManager.getInstance().showCamera();
                }
                ScWindowManager.getInstance().removeBigWindow();
                ScWindowManager.getInstance().showSmallWindow();
                break;
        }
    }

    @Override
    public void rxBusNext(Integer o) {
        // Any code other than these two is ignored. 1008 gives the right button the same paused
        // look that changeIsRecord uses, and 1001 reformats the timer in the same way.
        switch (o) {
            case 1008:
                ivRight.setImageResource(R.mipmap.play_table);
                ivRight.setSelected(true);
                break;
            case 1001:
                CharSequence timerStr = DateUtils.formatElapsedTime(null, RecorderHelper.getInstance().getElapsedTime() / 1000);
                view_timer.setText(timerStr);
                break;
        }
    }
}
