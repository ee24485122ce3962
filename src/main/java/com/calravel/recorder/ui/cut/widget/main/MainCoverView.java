/*
 * A cover frame that inflates an image view over a fixed background and shows a cover picture
 * loaded from a URL, hiding the image when no URL is given.
 */
package com.calravel.recorder.ui.cut.widget.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calravel.recorder.R;
import com.syrifen.imageloader.ImageLoader;

public class MainCoverView extends RelativeLayout {

    private ImageView coverImage ;

    public MainCoverView(Context context) {
        this(context, null);
    }

    public MainCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_main_cover, this, true);

        coverImage = (ImageView) findViewById(R.id.ivCover);
        // The background is set on the container after inflation, so it stays visible when the
        // image is hidden.
        setBackgroundResource(R.drawable.bg_main_cover);
    }


    public void setCoverImage(String url){
        // A null or empty URL hides the image; otherwise the image is shown and loading is handed
        // to ImageLoader.
        if(TextUtils.isEmpty(url)){
            coverImage.setVisibility(GONE);
        }else {
            coverImage.setVisibility(VISIBLE);
            ImageLoader.with(coverImage).load(url);
        }
    }
}
