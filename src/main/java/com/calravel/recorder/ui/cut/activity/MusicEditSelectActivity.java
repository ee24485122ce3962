/*
 * Lists local audio tracks, lets the user filter them by title or artist, and collects a
 * multi-selection. With intoType 0 the screen opens in browse mode. The merge button switches to
 * selection mode, and confirming two or more tracks stores colored clones as the main music list
 * in MusicTimelineData, then returns to browsing. With any other intoType it opens already in
 * selection mode. Confirming one or more tracks there stores them as the extra music list, sets a
 * result and closes. Tracks come from AudioUtils.queryLocalAudio, and entries whose duration is
 * under 1000 are dropped.
 */
package com.calravel.recorder.ui.cut.activity;

import android.Manifest;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper;
import com.calravel.recorder.ui.adapter.MusciEditSelectAdapter;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindPermissionManifest;
import com.syrifen.liblibrary.click.LibTextWatcher;
import com.syrifen.liblibrary.helper.soft.SoftInputHelper;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.Utils;
import com.syrifen.liblibrary.utils.media.AudioUtils;
import com.syrifen.liblibrary.utils.media.LocalAudioCallback;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.nv.sdk.dataInfo.MusicTimelineData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@BindLayout(R.layout.activity_music_edit_select)
@BindActivityInit(ActivityInitHelper.class)
@BindPermissionManifest({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
public class MusicEditSelectActivity extends BaseActivity {

    private EditText mEtSearch;
    private RecyclerView mRvMusic;

    // Full loaded track list; search filters from it without changing it, so clearing the search
    // text can bring every track back.
    private ArrayList<MusicInfo> mData = new ArrayList<>();
    private MusciEditSelectAdapter editSelectAdapter;

    private View ll_button;
    private View tv_cancel;
    private View tv_ok;
    private int intoType = 0;//0合并音乐，1选择音乐

    private boolean neadRefresh = false;

    // Uses the views looked up in initView, so initView must already have run. Any intoType other
    // than 0 behaves the same here: the button row is hidden and the adapter starts in selection
    // mode.
    @Override
    protected void initData() {
        intoType = getIntent().getIntExtra("intoType", 0);
        mEtSearch.setHorizontallyScrolling(true);

        editSelectAdapter = new MusciEditSelectAdapter(this, null);
        mRvMusic.setLayoutManager(new LinearLayoutManager(this));
        mRvMusic.setAdapter(editSelectAdapter);

        if (intoType != 0) {
            ll_button.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.VISIBLE);
            tv_ok.setVisibility(View.VISIBLE);
            editSelectAdapter.setSelectMode(true);
        }

        initMedia();
    }

    // Sets a color on the clone() result of each entry, cycling through three colors by position.
    // For four tracks the colors are #2da2b4, #f3a23a, #a63faa, then #2da2b4 again.
    private ArrayList<MusicInfo> getCloneColorInfo(List<MusicInfo> data) {
        ArrayList<MusicInfo> arrayList = new ArrayList<>();
        int index = 0;
        for (MusicInfo musicInfo : data) {
            MusicInfo musicInfo1 = musicInfo.clone();

            if (index % 3 == 0) {
                musicInfo1.setBackColor("#2da2b4");
            } else if (index % 3 == 1) {
                musicInfo1.setBackColor("#f3a23a");
            } else {
                musicInfo1.setBackColor("#a63faa");
            }
            arrayList.add(musicInfo1);
            index++;
        }
        return arrayList;
    }

    // Loading stays shown until the callback runs. The callback rebuilds mData from scratch, so a
    // reload does not duplicate entries, and it replaces any filtered list on screen with the full
    // one.
    private void initMedia() {
        getLoading().showLoading(null);
        AudioUtils.queryLocalAudio(this, new LocalAudioCallback() {
            @Override
            public void onLoaded(List<MusicInfo> list) {
                getLoading().hideLoading(null);

                mData.clear();

                for (MusicInfo musicInfo : list) {
                    if (musicInfo.getDuration() < 1000) {
                        continue;
                    }
                    mData.add(musicInfo);
                }
                editSelectAdapter.setItems(mData);
            }
        });
    }

    @Override
    protected void initView() {
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mRvMusic = (RecyclerView) findViewById(R.id.rv_music);
        ll_button = findViewById(R.id.ll_button);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_ok = findViewById(R.id.tv_ok);

    }

    @Override
    protected void initClick() {
        // Runs the search on every edit with the trimmed text. An empty field matches every track
        // whose title or artist is non-empty, because contains("") is true.
        mEtSearch.addTextChangedListener(new LibTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String search = mEtSearch.getText().toString().trim();
                search(search);
            }

        });
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Next action is consumed, to hide the keyboard. Other actions return
                // false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // 收起键盘
                    SoftInputHelper.hideSoftInput(mEtSearch);
                    return true;
                }
                return false;
            }
        });
        setOnClickListener(R.id.iv_back);
        setOnClickListener(R.id.tv_merge);
        setOnClickListener(R.id.tv_video_music);
        setOnClickListener(tv_cancel);
        setOnClickListener(tv_ok);
    }


    // Only when intoType is 0 does back with the ok/cancel buttons showing leave selection mode
    // instead of closing. With any other intoType back always closes, because the inner if belongs
    // to the outer one.
    @Override
    public void onBackPressed() {

        if (intoType == 0)
            if (tv_cancel.getVisibility() == View.VISIBLE) {
                ll_button.setVisibility(View.VISIBLE);
                tv_cancel.setVisibility(View.GONE);
                tv_ok.setVisibility(View.GONE);
                editSelectAdapter.setSelectMode(false);
                return;
            }
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same rule as onBackPressed, but it closes through finish() directly.
            case R.id.iv_back:
                if (intoType == 0) {
                    if (tv_cancel.getVisibility() == View.VISIBLE) {
                        ll_button.setVisibility(View.VISIBLE);
                        tv_cancel.setVisibility(View.GONE);
                        tv_ok.setVisibility(View.GONE);
                        editSelectAdapter.setSelectMode(false);
                        return;
                    }
                }
                finish();
                break;
            case R.id.tv_merge:
                ll_button.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.VISIBLE);
                tv_ok.setVisibility(View.VISIBLE);
                editSelectAdapter.setSelectMode(true);
                break;
            case R.id.tv_cancel:
                ll_button.setVisibility(View.VISIBLE);
                tv_cancel.setVisibility(View.GONE);
                tv_ok.setVisibility(View.GONE);
                editSelectAdapter.setSelectMode(false);
                break;
            // An under-sized selection returns silently. In merge mode one track is not enough,
            // since at least two are required; in the other mode an empty selection is ignored.
            case R.id.tv_ok:
                List<MusicInfo> list = editSelectAdapter.getSelectedList();

                if (intoType == 0) {
                    if (list.size() < 2) {
                        return;
                    }

                    ArrayList<MusicInfo> cloneList = getCloneColorInfo(list);

                    // Merge mode stays on this screen after storing the list and only resets to
                    // browse mode.
                    MusicTimelineData.getInstance().setMainMusicList(cloneList);

                    ll_button.setVisibility(View.VISIBLE);
                    tv_cancel.setVisibility(View.GONE);
                    tv_ok.setVisibility(View.GONE);
                    editSelectAdapter.setSelectMode(false);
                } else {
                    if (list.isEmpty()) {
                        return;
                    }

                    ArrayList<MusicInfo> cloneList = getCloneColorInfo(list);


                    MusicTimelineData.getInstance().setExtraMusicList(cloneList);
                    UiHelper.with(this).setResult().finish();
                }
                break;
            case R.id.tv_video_music:

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("select", "select");
                UiHelper.with(this).putExtra("type", 1601).startActivity(MusicVideoSelectActivity.class);
                break;
        }
    }

    // Matches in two passes. The first is a case-sensitive contains on the raw title or artist.
    // The second lowercases both sides with the default locale. For key "Rock", a title of "ROCK"
    // fails the first pass but passes the second as "rock".
    private void search(String key) {
        List<MusicInfo> data = new ArrayList<>();
        String lowKey = key.toLowerCase();
        for (MusicInfo musicInfo : mData) {
            String t = "";
            if (!Utils.isEmpty(musicInfo.getTitle())) {
                t = musicInfo.getTitle().toLowerCase();
            }
            String t2 = "";
            if (!Utils.isEmpty(musicInfo.getArtist())) {
                t2 = musicInfo.getArtist().toLowerCase();
            }

            {
                if (!Utils.isEmpty(musicInfo.getTitle()) && musicInfo.getTitle().contains(key) || !Utils.isEmpty(musicInfo.getArtist()) && musicInfo.getArtist().contains(key)) {
                    data.add(musicInfo);
                } else if (!Utils.isEmpty(t) && t.contains(lowKey) || !Utils.isEmpty(t2) && t2.contains(lowKey)) {
                    data.add(musicInfo);
                }
            }

        }

        // When nothing matches, a toast is shown and the adapter keeps its previous items rather
        // than an empty list.
        if (data.isEmpty()) {
            ToastUtils.show("未搜索到相关音乐！");
        } else {
            editSelectAdapter.setItems(data);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so the audio list is reloaded at most once per
        // time the flag is set.
        if (neadRefresh) {

            neadRefresh = false;
            initMedia();
        }
    }
}
