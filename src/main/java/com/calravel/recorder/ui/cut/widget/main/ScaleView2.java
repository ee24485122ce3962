/*
 * Shows two horizontally scrolling rows of images, ten placeholder items each, with every item
 * drawing the same shared bitmap. showScale makes the rows visible and scrolls both to a starting
 * offset. scrollBy moves the rows in opposite directions by an amount derived from a scale factor,
 * and hideScale hides them again. Each row's padding is recomputed from start, end and scale. Call
 * setScale before showScale or scrollBy so that the padding reflects the clip.
 */
package com.calravel.recorder.ui.cut.widget.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class ScaleView2 extends FrameLayout {

    private RecyclerView recyclerView1;
    private RecyclerView recyclerView2;
    private HorizontalScrollView nestScroll1;
    private HorizontalScrollView nestScroll2;
    private PicAdapter adapter1;
    private PicAdapter adapter2;
    private int itemWidth;
    private int screenWidth;
    private Bitmap bitmap;
    private double scale;
    private long end;
    private long start;

    public ScaleView2(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ScaleView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScaleView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The first row is inset on the left by half a screen minus the start in pixels, clamped at 0.
     * The second row is inset on the right by half a screen minus the duration (end - start) in
     * pixels. For example, with screenWidth 1080, scale 0.0001, start 4,000,000 and end 6,000,000:
     * startPx 400 gives left padding 140, and endXPx 200 gives right padding 340.
     */
    private void updatePadding() {
        int startPx = (int) Math.floor(start * scale + 0.5);
        if (startPx >= screenWidth / 2) {
            nestScroll1.setPadding(0, 0, 0, 0);
        }
        else {
            nestScroll1.setPadding(screenWidth / 2 - startPx, 0, 0, 0);
        }

        int endXPx = (int) Math.floor((end - start) * scale + 0.5);
        if (endXPx >= screenWidth / 2) {
            nestScroll2.setPadding(0, 0, 0, 0);
        }
        else {
            nestScroll2.setPadding(0, 0, screenWidth / 2 - endXPx, 0);
        }
    }

    public void hideScale() {
        LogUtils.debug("ScaleView2 ==> scaleEnd");
        setBackgroundResource(R.color.color_indicator);
        nestScroll1.setVisibility(GONE);
        nestScroll2.setVisibility(GONE);
    }

    /**
     * Stores the bitmap that every item draws, then refreshes both adapters so that bound items
     * pick it up.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        adapter1.refresh();
        adapter2.refresh();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_scale, this, true);

        itemWidth = ResourceUtils.getDimensionPixelSize2(R.dimen.base40dp);
        screenWidth = ResourceUtils.getScreenWidth();

        nestScroll1 = (HorizontalScrollView) findViewById(R.id.nest1);
        nestScroll2 = (HorizontalScrollView) findViewById(R.id.nest2);

        recyclerView1 = (RecyclerView) findViewById(R.id.rv1);
        recyclerView2 = (RecyclerView) findViewById(R.id.rv2);

        recyclerView1.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView2.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        recyclerView1.setNestedScrollingEnabled(false);
        recyclerView2.setNestedScrollingEnabled(false);

        adapter1 = new PicAdapter(context, null);
        adapter2 = new PicAdapter(context, null);

        recyclerView1.setAdapter(adapter1);
        recyclerView2.setAdapter(adapter2);

        // The items are empty strings; only their count matters, because bindData ignores the
        // data.
        List<String> itemsLeft = new ArrayList<>();
        List<String> itemsRight = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            itemsLeft.add("");
            itemsRight.add("");
        }

        adapter1.setItems(itemsLeft);
        adapter2.setItems(itemsRight);

        // Returning true consumes every touch, so these rows move only through the scrollTo calls
        // in this class.
        nestScroll1.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        nestScroll2.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        nestScroll1.setVisibility(GONE);
        nestScroll2.setVisibility(GONE);
    }

    public void showScale() {
        LogUtils.debug("ScaleView2 ==> scaleBegain");

        updatePadding();

        setBackgroundResource(R.color.color_main);
        nestScroll1.setVisibility(VISIBLE);
        nestScroll2.setVisibility(VISIBLE);

        // The starting offset is five view heights. Each image is as wide as this view is tall, so
        // this is about five items in; a height of 120 gives 600. It also resets the offsets that
        // scrollBy accumulates.
        int initScrollX = getHeight() * 5;

        scrollX1 = initScrollX;
        scrollX2 = initScrollX;

        nestScroll1.scrollTo(initScrollX, 0);
        nestScroll2.scrollTo(initScrollX, 0);
    }

    public void setScale(double scale, long end, long start) {
        this.scale = scale;
        this.end = end;
        this.start = start;
    }

    /**
     * Float offsets accumulated across scrollBy calls, so small steps are not lost to int
     * truncation.
     */
    private float scrollX1;
    private float scrollX2;

    /**
     * Each call adds to the current offsets. Scale above 1 moves by (scale - 1) * 500, and scale
     * below 1 by (scale - 1) * 200. For example, 1.1 gives about 50 and 0.9 about -20. The first
     * row moves by that amount and the second row by the opposite.
     */
    public void scrollBy(float scale) {
        float scrollXWeight = scale - 1;

        float scrollScaleLen1 = 1000;
        float scrollScaleLen2 = 100;

        float scrollLen = scrollXWeight > 0 ? scrollXWeight * scrollScaleLen1 / 2 : scrollXWeight * scrollScaleLen2 * 2;

        scrollX1 += scrollLen;
        scrollX2 -= scrollLen;

        updatePadding();

        nestScroll1.scrollTo((int) this.scrollX1, 0);
        nestScroll2.scrollTo((int) this.scrollX2, 0);
    }

    /**
     * Adapter used by both rows.
     */
    class PicAdapter extends RvBaseAdapter<String> {
        PicAdapter(Context context, OnItemClickListener<String> listener) {
            super(context, listener);
        }

        @Override
        protected RvBaseHolder<String> createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflateView(R.layout.item_pic, parent);
            return new RvBaseHolder<String>(view) {

                ImageView icon;

                @Override
                public void initView() {
                    icon = (ImageView) findView(R.id.ivImage);
                }

                @Override
                public void bindData(String data, RvBaseAdapter adapter, int position) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();

                    // Takes the width from this view's current height, which is 0 before layout.
                    params.width = ScaleView2.this.getHeight();
                    icon.setLayoutParams(params);

                    // A null bitmap falls back to the launcher icon.
                    if (bitmap == null) {
                        icon.setImageResource(R.mipmap.ic_launcher);
                    }
                    else {
                        icon.setImageBitmap(bitmap);
                    }
                }
            };
        }
    }
}
