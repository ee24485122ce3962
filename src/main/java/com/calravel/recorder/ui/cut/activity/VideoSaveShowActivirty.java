/*
 * Shows a preview image and the size of the file named by the "path" extra and offers share, go to
 * the main screen, and back actions. initData finishes the activity at once when the path is
 * missing or empty; otherwise it uses the views that initView looked up.
 */
package com.calravel.recorder.ui.cut.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper;
import com.calravel.recorder.ui.activity.MainActivity;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.lib.pay.ShareUtils;

import java.io.File;

/**
 * 视频预览
 */
@BindActivityInit(value = ActivityInitHelper.class)
@BindLayout(R.layout.activity_save_show)
public class VideoSaveShowActivirty extends BaseActivity {

    private ImageView ivVideo;
    private String path;
    private TextView tvSize;

    @Override
    protected void initClick() {
        setOnClickListener(R.id.batch_action_back);
        setOnClickListener(R.id.tvShare);
        setOnClickListener(R.id.tvToMain);
    }

    @Override
    protected void initData() {
        path = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        File file = new File(path);
        // Shows the size of the file at that path; File.length returns 0 when the file does not
        // exist.
        tvSize.setText(FileUtils.formatFileSize(file.length()));
        ImageLoader.with(ivVideo).load(path);
    }

    @Override
    protected void initView() {
        View batch_rl_action = findViewById(R.id.batch_rl_action);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) batch_rl_action.getLayoutParams();
        params.topMargin = ResourceUtils.getStatusBarHeight();
        batch_rl_action.setLayoutParams(params);
        ivVideo = (ImageView) findViewById(R.id.ivVideo);
        tvSize = (TextView) findViewById(R.id.tvSize);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.batch_action_back) {
            finish();
        } else if (i == R.id.tvShare) {
            // Shares the same path read in initData; the true flag is passed on to ShareUtils.
            ShareUtils.shareFile(this, new File(path),true);
        } else if (i == R.id.tvToMain) {
            // Starts MainActivity without finishing this screen.
            UiHelper.with(VideoSaveShowActivirty.this).start(MainActivity.class);
        }
    }
}
