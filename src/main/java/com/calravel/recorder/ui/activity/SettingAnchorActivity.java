/*
 * Lets the user choose the anchor video's camera, shape, size and scale, and stores each choice in
 * SpHelper. Four rows each open a selection dialog built in initView. The dialog callbacks, wired
 * in initClick, pass the chosen enum to the matching init method, which updates the row label and
 * writes the value to SpHelper. initData feeds the stored values through those same methods, so
 * the labels match storage on entry. A SlideButton saves the video position flag on every change.
 */
package com.calravel.recorder.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper2;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.dialog.AnchorBigSmallDialog;
import com.calravel.recorder.ui.dialog.AnchorCameraSelectDialog;
import com.calravel.recorder.ui.dialog.AnchorShapeDialog;
import com.calravel.recorder.ui.dialog.AnchorSizeDialog;
import com.calravel.recorder.ui.emu.Anchor;
import com.calravel.recorder.ui.widget.SlideButton;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ResourceUtils;

@BindLayout(R.layout.activity_anchor_setting)
@BindActivityInit(ActivityInitHelper2.class)
@BindAction(actionNead = true,
        actionBackImage = R.mipmap.ic_batch_back,
        actionBackground = R.color.color_main,
        actionTitle = R.string.record_string_setting_anchor,
        actionTitleColor = R.color.lib_white)
public class SettingAnchorActivity extends BaseActivity {
    /**
     * Labels showing the current choice for each row; only the init methods write them.
     */
    private TextView tvCamera;
    private TextView tvShape;
    private TextView tvSize;
    private TextView tvBigSmall;

    /**
     * Each dialog is built once in initView and reused for every tap. initClick attaches callbacks
     * to them, so initView must run first.
     */
    private AnchorCameraSelectDialog anchorCameraSelectDialog;
    private AnchorShapeDialog anchorShapeDialog;
    private AnchorSizeDialog anchorSizeDialog;
    private AnchorBigSmallDialog bigSmallDialog;
    private SlideButton slidePositionChange
            ;

    /**
     * Maps the enum to its label and then persists it. A null argument throws NullPointerException
     * at the switch, before anything is saved. A value with no matching case keeps the old label
     * but is still saved.
     */
    private void initBigSmall(Anchor.BigSmall bigSmall) {
        switch (bigSmall) {
            case SMALL:
                tvBigSmall.setText("小");
                break;
            case CENTER:
                tvBigSmall.setText("中");
                break;
            case BIG:
                tvBigSmall.setText("大");
                break;
        }
        SpHelper.setVideoBigSmall(bigSmall);
    }
    /**
     * Follows the same pattern as initBigSmall: two cases set the label, and the save runs after
     * the switch.
     */
    private void initCamera(Anchor.Camera camera) {
        switch (camera) {
            case PREPOSE:
                tvCamera.setText("前摄像头");
                break;
            case POSTPOSITION:
                tvCamera.setText("后摄像头");
                break;
        }
        SpHelper.setVideoCamera(camera);
    }

    private void initShape(Anchor.Shape shape) {
        switch (shape) {
            case RECTANGLE:
                tvShape.setText("矩形");
                break;
            case CIRCLE:
                tvShape.setText("圆形");
                break;
        }
        SpHelper.setVideoShape(shape);
    }

    /**
     * Each case label names its ratio directly. Because the save follows the switch, any non-null
     * value is stored whether or not a case matched.
     */
    private void initSize(Anchor.Size size) {
        switch (size) {
            case S34:
                tvSize.setText("3:4");
                break;
            case S43:
                tvSize.setText("4:3");
                break;
            case S11:
                tvSize.setText("1:1");
                break;
        }
        SpHelper.setVideoSize(size);
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.rlCamera);
        setOnClickListener(R.id.rlShape);
        setOnClickListener(R.id.rlSize);
        setOnClickListener(R.id.rlBigSmall);
        // Each callback only forwards the chosen value to its init method, so a selection and the
        // initial load share one path for label and storage.
        anchorCameraSelectDialog.setOnAnchorCameraCallback(new AnchorCameraSelectDialog.OnAnchorCameraCallback() {
            @Override
            public void onSelect(Anchor.Camera camera) {
                initCamera(camera);
            }
        });
        anchorShapeDialog.setOnAnchorShapCallback(new AnchorShapeDialog.OnAnchorShapCallback() {
            @Override
            public void onSelect(Anchor.Shape shape) {
                initShape(shape);
            }
        });
        anchorSizeDialog.setOnAnchorSizeCallback(new AnchorSizeDialog.OnAnchorSizeCallback() {
            @Override
            public void onSelect(Anchor.Size size) {
                initSize(size);
            }
        });

        bigSmallDialog.setOnAbchorBigSmallCallback(new AnchorBigSmallDialog.OnAbchorBigSmallCallback() {
            @Override
            public void onSelect(Anchor.BigSmall bigSmall) {
                initBigSmall(bigSmall);
            }
        });
        slidePositionChange.setOnCheckedListener(new SlideButton.SlideButtonOnCheckedListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // Saved on every toggle; unlike the dialog rows, this setting has no label to
                // update.
                SpHelper.setVideoPosition(checked);
            }
        });
    }

    @Override
    protected void initData() {
        // Routes the four stored values through the init methods to fill the labels. The SpHelper
        // writes this triggers store the values that were just read back unchanged.
        initCamera(SpHelper.getVideoCamera());
        initShape(SpHelper.getVideoShape());
        initSize(SpHelper.getVideoSize());
        initBigSmall(SpHelper.getVideoBigSmall());
        slidePositionChange.setChecked(SpHelper.isVideoPosition());
    }

    @Override
    protected void initView() {
        tvCamera = (TextView) findViewById(R.id.tvCamera);
        tvShape = (TextView) findViewById(R.id.tvShape);
        anchorCameraSelectDialog = new AnchorCameraSelectDialog(this);
        anchorShapeDialog = new AnchorShapeDialog(this);
        anchorSizeDialog = new AnchorSizeDialog(this);
        tvSize = (TextView) findViewById(R.id.tvSize);
        bigSmallDialog = new AnchorBigSmallDialog(this);
        tvBigSmall = (TextView) findViewById(R.id.tvBigSmall);
        slidePositionChange = (SlideButton) findViewById(R.id.slidePositionChange);
        // Uses the same five colours as the switch on SettingActivity2.
        slidePositionChange.setColors(ResourceUtils.getColor2(R.color.color_slid2),  ResourceUtils.getColor2(R.color.color_main_tm),
                ResourceUtils.getColor2(R.color.lib_white),
                ResourceUtils.getColor2(R.color.color_main)
                , ResourceUtils.getColor2(R.color.color_slid2));
    }

    @Override
    public void onClick(View view) {
        // Each row only shows its dialog; the choice arrives later through the callbacks set in
        // initClick.
        switch (view.getId()) {
            case R.id.rlBigSmall:
                bigSmallDialog.show();
                break;
            case R.id.rlCamera:
                anchorCameraSelectDialog.show();
                break;
            case R.id.rlShape:
                anchorShapeDialog.show();
                break;
            case R.id.rlSize:
                anchorSizeDialog.show();
                break;
        }
    }
}
