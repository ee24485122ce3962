/*
 * Expanded control panel shown when no recording is running, opened from the small floating
 * button. It reflects the orientation setting and whether the camera window is showing, and turns
 * taps into RxBus event codes or camera toggles. Every action except the top button removes this
 * panel and shows the small button again.
 */
package com.calravel.recorder.ui.window.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.window.ScWindowManager;
import com.calravel.recorder.ui.window.model.SmallToBigModel;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.utils.ResourceUtils;

/**
 * 大视角，未录频的窗口
 */
@BindLayout(value = R.layout.window_big_view2)
public class BigWindowControllUnRecordView extends BaseWindowView implements View.OnClickListener {

    private ImageView ivRight;
    private ImageView ivCenter;
    private View rlBigIn;

    public BigWindowControllUnRecordView(Context context, SmallToBigModel model) {
        super(context, model);
        View rlParent = mRootView.findViewById(R.id.rlParent);
        rlParent.setOnClickListener(this);

        ivCenter = (ImageView) mRootView.findViewById(R.id.ivCenter);
        View ivLeft = mRootView.findViewById(R.id.ivLeft);
        View tvTop = mRootView.findViewById(R.id.tvTop);
        View tvBottom = mRootView.findViewById(R.id.tvBottom);
        ivRight = (ImageView) mRootView.findViewById(R.id.ivRight);
        rlBigIn=findViewById(R.id.rlBigIn);
        ivLeft.setOnClickListener(this);
        tvTop.setOnClickListener(this);
        tvBottom.setOnClickListener(this);
        ivRight.setOnClickListener(this);

    }

    /**
     * Runs on each attach, so both icons reflect the orientation setting and the camera window's
     * visibility at that moment.
     */
    private void initUi() {
        if (SpHelper.isUpRight()){
            ivCenter.setImageResource(R.mipmap.upright_tab);
        }else{
            ivCenter.setImageResource(R.mipmap.transverse_tab);
        }

        if (ScWindowManager.getInstance().isVisible()){
            ivRight.setImageResource(R.mipmap.camera_table_over);
        }else{
            ivRight.setImageResource(R.mipmap.camera_table);
        }
    }

    @Override
    protected int getLayoutId() {
        // Picks the left or right layout variant by comparing the button's x with half the screen
        // width, as the recording panel does. For example, x 1080 on a 1080 px screen picks
        // window_big_view3.
        int scWidth = ResourceUtils.getScreenWidth();
        if (mSmallToBigModel != null) {
            if (mSmallToBigModel.x < scWidth / 2) {
                return R.layout.window_big_view2;
            } else {
                return R.layout.window_big_view3;
            }
        } else {
            return super.getLayoutId();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initUi();
        // Without a model there is no button position to align to, so the panel keeps the position
        // set in its layout.
        if (mSmallToBigModel == null) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlBigIn.getLayoutParams();
        // Lines up the panel's vertical centre with the small button's centre. The clamp below
        // then holds the margin between 0 and scHeight - height so the panel stays fully on
        // screen.
        layoutParams.topMargin = mSmallToBigModel.y - (layoutParams.height / 2) + ResourceUtils.getDimensionPixelSize2(R.dimen.base35dp) / 2;
        int scHeight = ResourceUtils.getScreenHeight();
        if (layoutParams.topMargin > scHeight - layoutParams.height) {
            layoutParams.topMargin = scHeight - layoutParams.height;
        }else if (layoutParams.topMargin<0){
            layoutParams.topMargin =0;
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

            case R.id.ivLeft:
                RxBus.getInstance().post(1005);
                ScWindowManager.getInstance().removeBigWindow();
                ScWindowManager.getInstance().showSmallWindow();
                break;
            // Camera toggle: hides the camera window if ScWindowManager reports it visible,
            // otherwise shows it, then returns to the small button.
            case R.id.ivRight:
                if (ScWindowManager.getInstance().isVisible()) {
                    ScWindowManager.getInstance().hideCamera();
                } else {
                    ScWindowManager.getInstance().showCamera();
                }
                ScWindowManager.getInstance().removeBigWindow();
                ScWindowManager.getInstance().showSmallWindow();
                break;

            // Posts without closing, so the panel stays open.
            case R.id.tvTop:
                RxBus.getInstance().post(1006);
                break;
            case R.id.tvBottom:
                RxBus.getInstance().post(1004);
                ScWindowManager.getInstance().removeBigWindow();
                ScWindowManager.getInstance().showSmallWindow();
                break;
        }
    }
}
