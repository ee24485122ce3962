/*
 * Shows and edits three recording-quality settings kept in SpHelper: resolution, bitrate and frame
 * rate. initView binds the three labels and creates one dialog per setting. initData reads the
 * stored values and passes each one through its refresh method. initClick opens a dialog when its
 * row is tapped, and each dialog's selection callback feeds the same refresh method. Each refresh
 * method rewrites its label and writes the value back to SpHelper, so loading and user selection
 * follow one path.
 */
package com.calravel.recorder.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper2;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.helper.UmHelper;
import com.calravel.recorder.ui.dialog.BitsDialog;
import com.calravel.recorder.ui.dialog.FpsDialog;
import com.calravel.recorder.ui.dialog.RatioDialog;
import com.calravel.recorder.ui.emu.Bits;
import com.calravel.recorder.ui.emu.FPS;
import com.calravel.recorder.ui.emu.Ratio;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.lib.pay.um.MobclickHelper;

import java.util.HashMap;
import java.util.Map;

@BindLayout(R.layout.activity_quality)
@BindAction(actionNead = true, actionBackground = R.color.color_main
        , actionTitle = R.string.record_string_setting_quality, actionBackImage = R.mipmap.ic_batch_back
        , actionTitleColor = R.color.lib_white)
@BindActivityInit(ActivityInitHelper2.class)
public class SettingQualityActivity extends BaseActivity {
    /**
     * There is one dialog per setting, created once in initView and reused on every tap. initClick
     * needs all three to be non-null before it attaches their callbacks.
     */
    private RatioDialog ratioDialog;
    private BitsDialog bitsDialog;
    private FpsDialog fpsDialog;
    private TextView tvHz;
    private TextView tvBits;
    private TextView tvZl;

    @Override
    protected void initClick() {
        //清晰度
        setOnClickListener(R.id.rlRecordFbl);
        //码率
        setOnClickListener(R.id.rlBits);
        //帧率
        setOnClickListener(R.id.rlZl);

        // Only the resolution callback calls dismiss on its dialog here. The bitrate and
        // frame-rate callbacks do not.
        ratioDialog.setRatioCallback(new RatioDialog.RatioCallback() {
            @Override
            public void onSelect(Ratio ratio) {
                ratioDialog.dismiss();
                refreshRatio(ratio);
                // The analytics payload is keyed "huazhi" with the enum constant name, for example
                // RATION_720. The bitrate event below reuses the same key under a different event
                // id.
                Map<String, String> map = new HashMap<>();
                map.put("huazhi", ratio.name());
                MobclickHelper.onEvent(SettingQualityActivity.this, UmHelper.QUALITY_RATIO, map);
            }
        });
        bitsDialog.setBitsCallback(new BitsDialog.OnBitsCallback() {
            @Override
            public void onSelect(Bits bits) {
                refreshBits(bits);
                Map<String, String> map = new HashMap<>();
                map.put("huazhi", bits.name());
                MobclickHelper.onEvent(SettingQualityActivity.this, UmHelper.QUALITY_BITS, map);
            }
        });
        // Frame-rate changes are saved and shown, but they send no analytics event.
        fpsDialog.setFpsCallback(new FpsDialog.FpsCallback() {
            @Override
            public void onSelect(FPS fps) {
                refreshFps(fps);
            }
        });
    }

    @Override
    protected void initData() {
        // Stored values go through the same refresh methods as user choices, so opening the screen
        // also writes each value back unchanged.
        refreshRatio(SpHelper.getVideoRatio());
        refreshBits(SpHelper.getVideoBits());
        refreshFps(SpHelper.getVideoFps());
    }

    @Override
    protected void initView() {
        tvHz = ((TextView) findViewById(R.id.tvHz));
        tvBits = ((TextView) findViewById(R.id.tvBits));
        tvZl = ((TextView) findViewById(R.id.tvZl));
        ratioDialog = new RatioDialog(this);
        bitsDialog = new BitsDialog(this);
        fpsDialog = new FpsDialog(this);
    }

    @Override
    public void onClick(View v) {
        // Each row id opens exactly one dialog. Clicks on other views fall through and do nothing.
        switch (v.getId()) {
            case R.id.rlRecordFbl:
                ratioDialog.show();
                break;
            case R.id.rlBits:
                bitsDialog.show();
                break;
            case R.id.rlZl:
                fpsDialog.show();
                break;
        }
    }

    /**
     * The switch only picks the label text. A constant not listed keeps the previous text but is
     * still saved, and a null ratio throws NullPointerException at the switch before anything is
     * saved.
     */
    private void refreshRatio(Ratio ratio) {
        switch (ratio) {
            case RATION_1080:
                tvHz.setText("超清1080P");
                break;
            case RATION_720:
                tvHz.setText("高清720P");
                break;
            case RATION_480:
                tvHz.setText("标清480P");
                break;
        }
        SpHelper.setVideoRatio(ratio);
    }

    /**
     * Each bitrate constant maps to its own label: for example, B_1_2 shows "1.2 Mbps" and BZD
     * shows the auto label. The value is saved whichever branch runs.
     */
    private void refreshBits(Bits bits) {
        switch (bits) {
            case BZD:
                tvBits.setText("自动");
                break;
            case B_1_2:
                tvBits.setText("1.2 Mbps");
                break;
            case B10:
                tvBits.setText("10 Mbps");
                break;
            case B16:
                tvBits.setText("16 Mbps");
                break;
            case B20:
                tvBits.setText("20 Mbps");
                break;
            case B25:
                tvBits.setText("25 Mbps");
                break;
            case B2:
                tvBits.setText("2 Mbps");
                break;
            case B5:
                tvBits.setText("5 Mbps");
                break;
        }
        SpHelper.setVideoBits(bits);
    }

    /**
     * FPS_DEFULT shows the auto label. The default branch leaves the label unchanged for any other
     * constant, but the value is still saved.
     */
    private void refreshFps(FPS fps) {
        switch (fps) {
            case FPS15:
                tvZl.setText("15 FPS");
                break;
            case FPS30:
                tvZl.setText("30 FPS");
                break;
            case FPS60:
                tvZl.setText("60 FPS");
                break;
            case FPS_DEFULT:
                tvZl.setText("自动");
                break;
            default:
                break;
        }
        SpHelper.setVideoFps(fps);
    }
}
