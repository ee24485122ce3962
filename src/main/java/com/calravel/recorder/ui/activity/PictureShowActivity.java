/*
 * Viewer that loads the PictureBean passed as the serializable extra "data" into ivPhoto. Tapping
 * the main area shows or hides the header bar, and the back button finishes the activity.
 */
package com.calravel.recorder.ui.activity;

import android.view.View;
import android.widget.ImageView;

import com.calravel.recorder.R;
import com.calravel.recorder.bean.PictureBean;
import com.calravel.recorder.helper.ActivityInitHelper;
import com.syrifen.imageloader.ImageLoader;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.act.BaseActivity;

@BindActivityInit(ActivityInitHelper.class)
@BindLayout(R.layout.activity_picture_show)
public class PictureShowActivity extends BaseActivity {

    private ImageView ivPhoto;
    private View rlHead;

    @Override
    protected void initClick() {
        setOnClickListener(R.id.flMain);
        setOnClickListener(R.id.ivBack);
    }

    @Override
    protected void initData() {
        PictureBean pictureBean  = (PictureBean) getIntent().getSerializableExtra("data");
        // With no extra the screen closes at once and nothing is loaded. The return keeps the
        // loader from reading a null bean.
        if (pictureBean == null) {
            finish();
            return;
        }
        ImageLoader.with(ivPhoto)
                .load(pictureBean.path);
    }

    @Override
    protected void initView() {
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        rlHead = findViewById(R.id.rlHead);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.flMain:
                // Each tap flips the header between VISIBLE and GONE, so the image can be seen
                // without it.
                if (rlHead.getVisibility() == View.VISIBLE){
                    rlHead.setVisibility(View.GONE);
                }else {
                    rlHead.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
