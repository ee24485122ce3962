/*
 * Edits the style of the caption currently held by the host activity's caption builder
 * (mActivity.getBuiltTxt()) through two tabbed pages: a colour page with text and outline colour
 * lists and sliders, and a font page with a font list plus bold, italic and shadow toggles.
 * initView creates the tabs and fills both pickers. initClick and initData use the views found
 * there, so initView must run first. initData registers callbacks and syncs every control from the
 * builder's state through refreshColor and refreshTtf. Each change is pushed to the builder at
 * once; the OK button commits it with refreshStyle, while Back calls restoreSavedStyle, and
 * onDestroy unregisters what initData registered.
 */
package com.calravel.recorder.ui.cut.fragment;

import android.arch.lifecycle.Observer;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.BindNewFragmentTag;
import com.calravel.recorder.ui.cut.VideoTimeInfo;
import com.calravel.recorder.ui.cut.adapter.VideoColorSelectAdapter;
import com.calravel.recorder.ui.cut.adapter.VideoTxtTtfAdapter;
import com.calravel.recorder.ui.cut.bean.TxtColorModel;
import com.calravel.recorder.ui.cut.bean.TxtTtf;
import com.calravel.recorder.ui.cut.fragment.base.BaseVideoFragment2;
import com.calravel.recorder.ui.cut.fragment.txt.BuidTxtIml;
import com.calravel.recorder.ui.cut.helper.TxtTtfHelper;
import com.calravel.recorder.ui.cut.helper.TxtTypedefHelper;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.click.LibOnSeekBarChangeListener;
import com.syrifen.liblibrary.downFiles.OkDownLoad;
import com.syrifen.liblibrary.helper.view_anim.AnimationHelper;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.utils.assets.NvAssetManager;

import java.io.File;

/**
 * 字幕编辑处理的Fragment
 */
@BindLayout(R.layout.fragment_video_funs_txt_input)
@BindNewFragmentTag(19)
public class VideoNewTxtEditFragment extends BaseVideoFragment2 implements NvAssetManager.NvAssetManagerListener, OkDownLoad.OkDownCallback2 {

    /**
     * Holds two tabs added in initView: position 0 shows the colour page (ll_txt_color), position
     * 1 the font page (rlTxtTtf).
     */
    private TabLayout tab_txt_input;


    /**
     * tv_all_color and tv_all_stroke are hidden in initColor, but their selected state is still
     * passed to refreshStyle when OK is pressed.
     */
    private TextView tv_all_color;
    private TextView tv_txt_color_txt;
    private TextView tv_txt_color_stroke;
    private TextView tv_all_stroke;

    /**
     * ll_txt_color_txt and ll_txt_color_stroke are switched by setTxtColorUiChange;
     * ll_txt_color_stroke_twh holds the outline transparency and width sliders and is visible only
     * while an outline is on.
     */
    private View ll_txt_color_txt, ll_txt_color_stroke_twh;
    private View ll_txt_color_stroke;


    private LinearLayout ll_txt_color;
    private RecyclerView rv_txt_color_txt;
    /**
     * These sliders run inverted against the builder's alpha: progress p maps to alpha 100 - p, so
     * 0 means fully opaque. The width slider is capped at 16 in refreshColor.
     */
    private SeekBar seek_txt_color_txt;
    private RecyclerView rv_txt_color_stroke;
    private SeekBar seek_txt_color_stroke_t, seek_txt_color_stroke_wh;


    /**
     * Each toggle's selected state mirrors the builder's current bold, italic or shadow flag;
     * onClick flips the builder and the view together.
     */
    private TextView tvTxtJc/*加粗*/, tvTxtXt/*斜体*/, tvTxtYy/*文字阴影*/;
    private RecyclerView rvTtf;
    private View rlTxtTtf;
    private int tabPosition;


    private VideoTxtTtfAdapter txtTtfAdapter;
    private VideoColorSelectAdapter videoTxtColorAdapter, videoTxtStrokeColorAdapter;


    /**
     * 字幕颜色处理
     */
    private void initColor() {
        tv_all_color = (TextView) findViewById(R.id.tv_all_color);
        tv_all_color.setVisibility(View.GONE);

        ll_txt_color = (LinearLayout) findViewById(R.id.ll_txt_color);

        tv_txt_color_txt = (TextView) findViewById(R.id.tv_txt_color_txt);

        ll_txt_color_txt = findViewById(R.id.ll_txt_color_txt);
        seek_txt_color_txt = (SeekBar) findViewById(R.id.seek_txt_color_txt);
        rv_txt_color_txt = (RecyclerView) findViewById(R.id.rv_txt_color_txt);
        rv_txt_color_txt.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Picking a text colour also resets alpha to 100 (opaque) and moves the slider to 0, which
        // matches the inverted mapping. setProgress reports fromUser false, so the slider listener
        // does not send the value back.
        videoTxtColorAdapter = new VideoColorSelectAdapter(mContext, new OnItemClickListener<TxtColorModel>() {
            @Override
            public void itemClick(TxtColorModel color, int position, View itemView, RvBaseAdapter baseAdapter) {
                mActivity.getBuiltTxt().setCaptionColor(color.txtColor);//纯色
                mActivity.getBuiltTxt().setCaptionAlpha(100);//不透明度
                seek_txt_color_txt.setProgress(0);
            }
        });
        rv_txt_color_txt.setAdapter(videoTxtColorAdapter);
        videoTxtColorAdapter.setItems(TxtTypedefHelper.getTextColors());


        tv_all_stroke = (TextView) findViewById(R.id.tv_all_stroke);
        tv_all_stroke.setVisibility(View.GONE);

        tv_txt_color_stroke = (TextView) findViewById(R.id.tv_txt_color_stroke);

        ll_txt_color_stroke = findViewById(R.id.ll_txt_color_stroke);
        ll_txt_color_stroke_twh = findViewById(R.id.ll_txt_color_stroke_twh);

        seek_txt_color_stroke_t = (SeekBar) findViewById(R.id.seek_txt_color_stroke_t);
        seek_txt_color_stroke_wh = (SeekBar) findViewById(R.id.seek_txt_color_stroke_wh);
        rv_txt_color_stroke = (RecyclerView) findViewById(R.id.rv_txt_color_stroke);
        rv_txt_color_stroke.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Picking an outline colour turns the outline on, resets the transparency slider to 0 and
        // the width slider to 8, and shows those sliders. These programmatic setProgress calls are
        // not forwarded to the builder, because the listeners act only on user moves.
        videoTxtStrokeColorAdapter = new VideoColorSelectAdapter(mContext, new OnItemClickListener<TxtColorModel>() {
            @Override
            public void itemClick(TxtColorModel color, int position, View itemView, RvBaseAdapter baseAdapter) {
                mActivity.getBuiltTxt().setOutlineEnabled(true, color.txtColor);//纯色
                seek_txt_color_stroke_t.setProgress(0);
                seek_txt_color_stroke_wh.setProgress(8);
                ll_txt_color_stroke_twh.setVisibility(View.VISIBLE);
            }
        });
        rv_txt_color_stroke.setAdapter(videoTxtStrokeColorAdapter);
        videoTxtStrokeColorAdapter.setItems(TxtTypedefHelper.getTextColors());
    }


    /**
     * 字幕字体
     */
    private void initTtf() {
        tvTxtJc = (TextView) findViewById(R.id.tvTxtJc);

        tvTxtXt = (TextView) findViewById(R.id.tvTxtXt);

        tvTxtYy = (TextView) findViewById(R.id.tvTxtYy);

        rlTxtTtf = findViewById(R.id.rlTxtTtf);

        rvTtf = (RecyclerView) findViewById(R.id.rvTtf);
        // An item with an empty id selects the default font, sent as an empty path. Any other id
        // becomes an "assets:/" path, so an id of "a.ttf" gives "assets:/a.ttf".
        txtTtfAdapter = new VideoTxtTtfAdapter(mContext, new OnItemClickListener<TxtTtf>() {
            @Override
            public void itemClick(TxtTtf color, int position, View itemView, RvBaseAdapter baseAdapter) {
                if (TextUtils.isEmpty(color.id)) {
                    mActivity.getBuiltTxt().setFontPath("");
                } else {
                    mActivity.getBuiltTxt().setFontPath("assets:/" + color.id);
                }
            }
        });

        rvTtf.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rvTtf.setAdapter(txtTtfAdapter);

        txtTtfAdapter.setItems(TxtTtfHelper.getTtfList());
    }




    /**
     * Moves every colour control to match the builder. The colour lists only scroll to the
     * matching entry. If no entry equals the current colour, the loop ends without scrolling.
     */
    private void refreshColor() {
        tv_all_color.setSelected(false);
        tv_all_stroke.setSelected(false);

        String captionColor = mActivity.getBuiltTxt().getCaptionColor();//纯色
        for (int i = 0; i < videoTxtColorAdapter.getData().size(); i++) {
            if (TextUtils.equals(videoTxtColorAdapter.getData().get(i).txtColor, captionColor)) {
                rv_txt_color_txt.scrollToPosition(i);
                break;
            }
        }

        // post defers the update to the view's message queue. 100 - alpha turns alpha back into
        // slider progress, for example alpha 70 gives progress 30.
        seek_txt_color_txt.post(new Runnable() {
            @Override
            public void run() {
                int progress = Math.abs(100 - mActivity.getBuiltTxt().getCaptionAlpha());
                seek_txt_color_txt.setProgress(progress);
            }
        });

        // Sets the width range before any progress is applied, so a stored width up to 16 is not
        // clipped.
        seek_txt_color_stroke_wh.setMax(16);

        // With no caption info, both lists return to their first item and the outline sliders are
        // hidden.
        CaptionInfo captionInfo = mActivity.getBuiltTxt().getCaptionInfo();
        if (null != captionInfo) {
            //描边
            if (captionInfo.isHasOutline()) {
                ll_txt_color_stroke_twh.setVisibility(View.VISIBLE);
                String outlineColor = captionInfo.getOutlineColor();
                for (int i = 0; i < videoTxtStrokeColorAdapter.getData().size(); i++) {
                    if (TextUtils.equals(videoTxtStrokeColorAdapter.getData().get(i).txtColor, outlineColor)) {
                        rv_txt_color_stroke.scrollToPosition(i);
                        break;
                    }
                }

                seek_txt_color_stroke_t.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same inversion as the text slider: an outline alpha of 100 puts the
                        // slider at 0.
                        seek_txt_color_stroke_t.setProgress(100 - captionInfo.getOutlineColorAlpha());
                    }
                });

                seek_txt_color_stroke_wh.post(new Runnable() {
                    @Override
                    public void run() {
                        // The width is cast to int, so a fractional width such as 7.6 is shown as
                        // 7.
                        seek_txt_color_stroke_wh.setProgress((int) captionInfo.getOutlineWidth());
                    }
                });
            } else {
                ll_txt_color_stroke_twh.setVisibility(View.GONE);
            }
        } else {
            rv_txt_color_txt.scrollToPosition(0);
            rv_txt_color_stroke.scrollToPosition(0);
            ll_txt_color_stroke_twh.setVisibility(View.GONE);
        }
    }


    /**
     * Finds the font list entry for the builder's font. A non-empty path is reduced to its last
     * segment, so "assets:/a.ttf" (as built in initTtf) becomes "a.ttf" and is matched against
     * item ids. An empty path matches the default item. The list then scrolls to the position
     * selectPosition returns.
     */
    private void refreshTtf() {
        String fontPath = mActivity.getBuiltTxt().getFontFilePath();
        int ttfPosition;
        if (TextUtils.isEmpty(fontPath)) {
            ttfPosition = txtTtfAdapter.selectPosition("");
        } else {
            File file = new File(fontPath);
            ttfPosition = txtTtfAdapter.selectPosition(file.getName());
        }
        rvTtf.scrollToPosition(ttfPosition);
    }


    /**
     * select true shows the text colour panel and false shows the outline panel; the tab labels'
     * selected state follows. isDTran chooses a slide animation; otherwise visibility changes at
     * once, as in initData's first layout.
     */
    private void setTxtColorUiChange(boolean select, boolean isDTran) {
        tv_txt_color_txt.setSelected(select);
        tv_txt_color_stroke.setSelected(!select);

        if (isDTran) {
            if (select) {
                AnimationHelper.showFromLeft(ll_txt_color_txt);
                AnimationHelper.hideToRight(ll_txt_color_stroke);
            } else {
                AnimationHelper.hideToLeft(ll_txt_color_txt);
                AnimationHelper.showFromRight(ll_txt_color_stroke);
            }
        } else {
            ll_txt_color_txt.setVisibility(select ? View.VISIBLE : View.GONE);
            ll_txt_color_stroke.setVisibility(select ? View.GONE : View.VISIBLE);
        }

    }


    @Override
    public boolean canOnBackPressed() {
        // Leaving discards edits: the builder goes back to its saved style before the base class
        // handles Back. The Back button in onClick routes here too and ignores the result.
        mActivity.getBuiltTxt().onEmptyHook(false);
        mActivity.getBuiltTxt().restoreSavedStyle();
        return super.canOnBackPressed();
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.ivFilterTableBack);
        setOnClickListener(R.id.ivFilterTableOk);

        setOnClickListener(R.id.iv_txt_color_stroke_no);

        setOnClickListener(tv_txt_color_txt);
        setOnClickListener(tv_txt_color_stroke);

        setOnClickListener(tv_all_color);
        setOnClickListener(tv_all_stroke);

        setOnClickListener(tvTxtJc);
        setOnClickListener(tvTxtXt);
        setOnClickListener(tvTxtYy);

        // Slides between the colour and font pages and records the chosen tab index in
        // tabPosition.
        tab_txt_input.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        AnimationHelper.showFromLeft(ll_txt_color);
                        AnimationHelper.hideToRight(rlTxtTtf);
                        break;
                    case 1:
                        AnimationHelper.hideToLeft(ll_txt_color);
                        AnimationHelper.showFromRight(rlTxtTtf);
                        break;
                }
                tabPosition = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Only user moves reach the builder, inverted, so progress 20 sets alpha 80. Programmatic
        // setProgress calls in refreshColor and the pickers are ignored.
        seek_txt_color_txt.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    progress = Math.abs(100 - progress);
                    mActivity.getBuiltTxt().setCaptionAlpha(progress);
                }
            }
        });

        // Same inversion for the outline alpha, without Math.abs, because progress stays within
        // the slider's 0..max range.
        seek_txt_color_stroke_t.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    progress = 100 - progress;
                    mActivity.getBuiltTxt().setOutlineAlpha(progress);
                }
            }
        });

        // Progress is passed straight through as the outline width, limited to 0..16 by the max
        // set in refreshColor.
        seek_txt_color_stroke_wh.setOnSeekBarChangeListener(new LibOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mActivity.getBuiltTxt().setOutlineWidth(progress);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Registers this fragment as the asset manager listener and font download callback;
        // onDestroy clears both. The removal callback closes this panel when the builder reports
        // captions removed.
        NvAssetManager.getInstance().setManagerListener(this);

        TxtTtfHelper.setDownCallback(this);
        mActivity.getBuiltTxt().setRemoveCallback(new BuidTxtIml.OnTxtRemoveCallback() {
            @Override
            public void onRemoved(int cleanCount) {
                hidFunsFragment();
            }
        });

        // getTabAt can return null, so the select call is guarded.
        TabLayout.Tab tab = tab_txt_input.getTabAt(0);
        if (null != tab) {
            tab.select();
        }

        /*默认显示颜色页*/
        ll_txt_color.setVisibility(View.VISIBLE);
        rlTxtTtf.setVisibility(View.GONE);

        // Starts on the text colour panel without animation.
        setTxtColorUiChange(true, false);

        mActivity.getBuiltTxt().onIndexChanged(2);

        // These refreshes read the adapters' data, so they rely on initColor and initTtf having
        // filled them in initView.
        refreshColor();
        refreshTtf();

        tvTxtJc.setSelected(mActivity.getBuiltTxt().isBold());
        tvTxtXt.setSelected(mActivity.getBuiltTxt().isItalic());
        tvTxtYy.setSelected(mActivity.getBuiltTxt().isShadow());
    }

    @Override
    protected void initMvvpViewModel() {
        super.initMvvpViewModel();
        // Only the value 3 triggers an update of the caption at the playhead, and only while the
        // builder exists.
        videoShareViewModel.videoUiChange.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer == 3) {
                    if (null != mActivity.getBuiltTxt()) {
                        mActivity.getBuiltTxt().updateCaptionAtPlayhead();
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        tab_txt_input = (TabLayout) findViewById(R.id.tab_txt_input);
        tab_txt_input.addTab(tab_txt_input.newTab().setText("颜色"));
        tab_txt_input.addTab(tab_txt_input.newTab().setText("字体"));
        initColor();
        initTtf();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFilterTableBack:
                canOnBackPressed();
                break;
            // Commits the edit: stops the engine, applies the style together with the two
            // apply-to-all flags, then closes the panel.
            case R.id.ivFilterTableOk:
                stopEngine();
                mActivity.getBuiltTxt().onEmptyHook(false);
                mActivity.getBuiltTxt().refreshStyle(tv_all_color.isSelected(), tv_all_stroke.isSelected(), false);
                hidFunsFragment();
                break;

            case R.id.tvTxtJc://字体加粗
                // The negation of the current selected state is sent to the builder before the
                // view flips, so both end with the same value. The italic and shadow cases work
                // the same way.
                mActivity.getBuiltTxt().setBold2(!v.isSelected());
                v.setSelected(!v.isSelected());
                break;
            case R.id.tvTxtXt://字幕斜体
                mActivity.getBuiltTxt().setItalic2(!v.isSelected());
                v.setSelected(!v.isSelected());
                break;

            case R.id.tvTxtYy://字幕阴影
                mActivity.getBuiltTxt().setShadowEnabled(!v.isSelected());
                v.setSelected(!v.isSelected());
                break;
            // Turns the outline off and hides its sliders; refreshColor hides them again later
            // while isHasOutline is false.
            case R.id.iv_txt_color_stroke_no://描边无
                mActivity.getBuiltTxt().setOutlineEnabled(false, "");
                ll_txt_color_stroke_twh.setVisibility(View.GONE);
                break;

            case R.id.tv_txt_color_txt:
                setTxtColorUiChange(true, true);
                break;

            case R.id.tv_txt_color_stroke:
                setTxtColorUiChange(false, true);
                break;

            // These toggles only change their own selected state, which is read when OK is
            // pressed.
            case R.id.tv_all_color:
                v.setSelected(!v.isSelected());
                break;
            case R.id.tv_all_stroke:
                v.setSelected(!v.isSelected());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Clears the three callbacks set in initData, so the builder, asset manager and font
        // helper stop calling this fragment after it is destroyed.
        mActivity.getBuiltTxt().setRemoveCallback((BuidTxtIml.OnTxtRemoveCallback) null);
        NvAssetManager.getInstance().setManagerListener((NvAssetManager.NvAssetManagerListener) null);
        TxtTtfHelper.setDownCallback((OkDownLoad.OkDownCallback2) null);
        super.onDestroy();
    }

    /**
     * All three asset manager callbacks route the asset id to refreshDown.
     */
    @Override
    public void onDonwloadAssetFailed(String assetUuid) {
        refreshDown(assetUuid);
    }

    @Override
    public void onDonwloadAssetSuccess(String assetUuid) {
        refreshDown(assetUuid);
    }

    @Override
    public void onDownloadAssetProgress(String uuid, int progress) {
        refreshDown(uuid);
    }

    @Override
    public void onPlayStart() {
        mActivity.getBuiltTxt().setAllowInput(false);
    }

    @Override
    public void onPlayStop() {
        mActivity.getBuiltTxt().setAllowInput(true);
        // A value of -1 means there is no time to seek to. Otherwise the timeline is sought to
        // that time plus 40000, with the builder's span limit as the second argument. The caption
        // is then updated and the empty hook cleared.
        long time = mActivity.getBuiltTxt().getInvalidTime();
        if (time != -1) {
            seekTimeline(time + 40000L, mActivity.getBuiltTxt().getSpanLimit());
        }
        mActivity.getBuiltTxt().onUpdate();
        mActivity.getBuiltTxt().onEmptyHook(false);
    }

    /**
     * Timeline position changes are not handled by this panel.
     */
    @Override
    public void videoTimeInfoChange(VideoTimeInfo videoTimeInfo) {

    }

    /**
     * The font download callbacks registered through TxtTtfHelper take no action here.
     */
    @Override
    public void downStart(String url) {

    }

    @Override
    public void downProgress(int progress, String url) {

    }

    @Override
    public void downErre(String url) {

    }

    @Override
    public void downSuccess(String url, String savePath) {

    }

    private void refreshDown(String url) {
    }

    /**
     * The remote asset and package installation callbacks of NvAssetManagerListener take no action
     * here.
     */
    @Override
    public void onGetRemoteAssetsFailed() {

    }

    @Override
    public void onRemoteAssetsChanged(boolean b) {

    }

    @Override
    public void onFinishAssetPackageInstallation(String s) {

    }

    @Override
    public void onFinishAssetPackageUpgrading(String s) {

    }
}
