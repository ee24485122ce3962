/*
 * Hosts the main editing screen, which shows a timeline thumbnail strip (mvsvThum), a row of
 * function tabs and a context bottom bar (mainBottonSelect). Tab taps, thumbnail callbacks and
 * bottom-bar buttons all come into this fragment. It either opens a sub-fragment or activity, or
 * edits TimelineData and the timeline directly, then calls refreshToMainFragment with a style code
 * to redraw the strip and re-seek. The isInMain flag silences playback and scroll callbacks while
 * another function fragment is in front. The fields selectVoice and bottomType record what the
 * bottom bar is currently acting on.
 */
package com.calravel.recorder.ui.cut.fragment;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.VideoTimeInfo;
import com.calravel.recorder.ui.cut.activity.VideoMusicEditActivity;
import com.calravel.recorder.ui.cut.activity.VideoMusicSelectActivity;
import com.calravel.recorder.ui.cut.fragment.base.BaseVideoFragment2;
import com.calravel.recorder.ui.cut.fragment.txt.BuidTxtIml;
import com.calravel.recorder.ui.cut.widget.main.BottomType;
import com.calravel.recorder.ui.cut.widget.main.MainBottomSelectCallback;
import com.calravel.recorder.ui.cut.widget.main.MainBottomSelectView;
import com.calravel.recorder.ui.cut.widget.main.MainVideoShowView;
import com.calravel.recorder.ui.cut.widget.main.MainVideoShowViewCallback;
import com.calravel.recorder.ui.cut.widget.main.MainVoiceShowView;
import com.calravel.recorder.ui.dialog.EnsureDialog;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.tab.CleanBaseTable;
import com.syrifen.liblibrary.tab.CleanTab;
import com.syrifen.liblibrary.tab.CleanTabCallback;
import com.syrifen.liblibrary.tab.CleanTabView;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.media.BaseInfo;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@BindLayout(R.layout.fragment_funs_main)
public class VideoNewMainFragment extends BaseVideoFragment2 implements
        CleanTabCallback, MainVideoShowViewCallback, MainBottomSelectCallback, MainVoiceShowView.OnMainVoiceShowClick {

    /**
     * Thumbnail strip and timeline editor. Most edits go through it, and its getSelectPosition()
     * picks the clip that sub-fragments and the delete tab work on.
     */
    private MainVideoShowView mvsvThum;
    /**
     * Built once on the first delete tap and then reused; only its content text changes between
     * uses.
     */
    private EnsureDialog ensureDeleteDialog;
    private MainBottomSelectView mainBottonSelect;
    /**
     * Either a MusicInfo, a RecordAudioInfo or null. The edit and delete handlers check its
     * runtime type before acting, so a mismatched selection does nothing.
     */
    private Object selectVoice;

    /**
     * When false, the playback, scroll, time-info and videoUiChange handlers return at once, so a
     * function fragment shown on top does not have its timeline moved by this fragment.
     */
    private boolean isInMain = true;

    public void changeIsInMain(boolean isInMain) {
        this.isInMain = isInMain;
    }

    @Override
    protected void initData() {
        // The strip must get the timeline before the text builder below asks it for its timeline
        // editor.
        mvsvThum.setTimeline(mTimeline);
        if (getArguments() != null) {
            // The showType argument lets a caller open one function straight away: 1 opens cut, 2
            // opens music selection (the same steps as musicAdd), 3 opens record and 4 opens
            // speed. Any other value, or a missing bundle, just shows the main screen.
            int showType = getArguments().getInt("showType");
            if (showType == 1) {
                // The 300 ms delay is posted on the strip's own view, so getSelectPosition() is
                // read when the runnable runs rather than during initData.
                mvsvThum.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("selectPosition", mvsvThum.getSelectPosition());
                        showFunsFragment(VideoNewCutFragment.class, bundle);
                    }
                }, 300);
            } else if (showType == 2) {
                mvsvThum.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Playback callbacks are detached from the activity before leaving for
                        // music selection; onActivityResult with request code 2 handles the
                        // result.
                        mActivity.removeNvCallback();
                        UiHelper.with(VideoNewMainFragment.this).requestCode(2).start(VideoMusicSelectActivity.class);
                    }
                }, 300);
            } else if (showType == 3) {
                mvsvThum.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("selectPosition", mvsvThum.getSelectPosition());
                        showFunsFragment(VideoNewRecordFragment.class, bundle);
                    }
                }, 300);
            } else if (showType == 4) {
                mvsvThum.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("selectPosition", mvsvThum.getSelectPosition());
                        showFunsFragment(VideoNewSpeedFragment.class, bundle);
                    }
                }, 300);
            }
        }
        mActivity.getBuiltTxt().setTimelineEditor(mvsvThum.getTimelineEditor());
        mActivity.getBuiltTxt().setTimeline(mTimeline);
        // Whenever captions appear or disappear, the bottom bar's text toggle is kept in sync and
        // the draft is saved.
        mActivity.getBuiltTxt().setImlCallback(new BuidTxtIml.OnTxtImlCallback() {
            @Override
            public void onChanged() {

            }

            @Override
            public void onStateUpdated(boolean hasTxt) {
                mainBottonSelect.setTxtSelect(hasTxt);
                saveDraft();
            }
        });
    }

    @Override
    protected void initMvvpViewModel() {
        super.initMvvpViewModel();
        // Only the value 3 is handled here: it asks the text builder to redraw the caption at the
        // playhead, and only while the main view is showing.
        videoShareViewModel.videoUiChange.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (!isInMain) {
                    return;
                }
                if (integer.intValue() == 3 && mActivity.getBuiltTxt() != null) {
                    mActivity.getBuiltTxt().updateCaptionAtPlayhead();
                }
            }
        });
    }

    @Override
    protected void initClick() {
        mvsvThum.setVideoShowViewCallback(this);
        mvsvThum.setOnMainVoiceShowClick(this);
        mainBottonSelect.setMainBottomSelectCallback(this);
    }

    @Override
    protected void initView() {
        mvsvThum = (MainVideoShowView) findViewById(R.id.mvsvThum);
        mainBottonSelect = (MainBottomSelectView) findViewById(R.id.mainBottonSelect);
        CleanTab crMainTable = (CleanTab) findViewById(R.id.crMainTable);
        List<CleanBaseTable> tabList = new ArrayList<>();

        // Each tab has a numeric tag that tabCallback switches on, rather than its list position.
        // Here 1 is cut, 13 split, 3 text, 8 speed, 4 music, 5 opens the record fragment, 12 copy
        // and 14 delete.
        tabList.add(getCleanTabView(R.mipmap.ic_clip_function_cuselect, R.mipmap.ic_clip_function_cuselect,
                R.color.color_txt3, R.color.color_txt3,
                ResourceUtils.getString2(R.string.app_video_funtion_tuc), 1, 0));

        tabList.add(getCleanTabView(R.mipmap.ic_clip_function_break_select, R.mipmap.ic_clip_function_break_select,
                R.color.color_txt3, R.color.color_txt3,
                ResourceUtils.getString2(R.string.app_video_funtion_break), 13, 0));

        tabList.add(getCleanTabView(R.mipmap.ic_clip_function_txt_us, R.mipmap.ic_clip_function_txt_us,
                R.color.color_txt3, R.color.color_txt3,
                ResourceUtils.getString2(R.string.app_video_function_txt), 3, 0));

        tabList.add(getCleanTabView(R.mipmap.ic_clip_function_speed_select, R.mipmap.ic_clip_function_speed_select,
                R.color.color_txt3, R.color.color_txt3,
                ResourceUtils.getString2(R.string.app_video_funtion_speed), 8, 0));

        tabList.add(getCleanTabView(R.mipmap.ic_clip_function_mmusic, R.mipmap.ic_clip_function_mmusic,
                R.color.color_txt3, R.color.color_txt3,
                ResourceUtils.getString2(R.string.app_video_funtion_mmusic), 4, 0));

        tabList.add(getCleanTabView(R.mipmap.ic_clip_function_mpy_select, R.mipmap.ic_clip_function_mpy_select,
                R.color.color_txt3, R.color.color_txt3,
                ResourceUtils.getString2(R.string.app_video_funtion_mpy), 5, 0));

        tabList.add(getCleanTabView(R.mipmap.ic_clip_function_copy_select, R.mipmap.ic_clip_function_copy_select,
                R.color.color_txt3, R.color.color_txt3,
                ResourceUtils.getString2(R.string.app_video_funtion_copy), 12, 0));

        tabList.add(getCleanTabView(R.mipmap.ic_clip_function_delete_select, R.mipmap.ic_clip_function_delete_select,
                R.color.color_txt3, R.color.color_txt3,
                ResourceUtils.getString2(R.string.app_video_funtion_delete), 14, 0));

        //初始化crMainTable
        crMainTable.setTabList(tabList);
        //设置点击事件
        crMainTable.setCallback(this);
    }

    /**
     * Builds one tab view. position is passed through to setTabInfo, and tag is stored as the
     * index tag that tabCallback reads back. Every tab in initView passes the same icon for both
     * states and the same color for both states.
     */
    protected CleanTabView getCleanTabView(@DrawableRes int NormalIcoRes, @DrawableRes int SelectIcoRes,
                                           @ColorRes int selectTxtColor, @ColorRes int unSelectTxtColor,
                                           String tabTitle, int tag, int position) {
        CleanTabView ctTabCut = new CleanTabView(mContext);
        ctTabCut.setTabInfo(NormalIcoRes, SelectIcoRes, tabTitle, position);
        ctTabCut.setSelectTxtColor(selectTxtColor);
        ctTabCut.setUnSelectTxtColor(unSelectTxtColor);
        ctTabCut.setIndexTag(tag);
        return ctTabCut;
    }

    @Override
    public void onPlayStart() {
        if (!isInMain) {
            return;
        }
        //播放时，隐藏字幕;清除字幕
        if (bottomType == BottomType.TXT) {
            // While playing in text mode, the caption overlay is hidden and the current caption is
            // cleared, so no stale selection stays on screen.
            mActivity.getBuiltTxt().setViewVisible(false);
            mActivity.getBuiltTxt().clearCurrent();
        }

        // Playback clears any clip selection and turns off strip-driven seeking; onPlayStop turns
        // seeking back on.
        mvsvThum.getTimelineEditor().clearSelection();
        mvsvThum.setIsSeekTimeline(false);
    }

    @Override
    public void onPlayStop() {
        if (!isInMain) {
            return;
        }
        mvsvThum.setIsSeekTimeline(true);
    }

    @Override
    public void onScrollTimeChange(long timeLineTime) {
        if (!isInMain) {
            return;
        }
        // In text mode the builder is refreshed first, and its span limit is passed as the second
        // seek argument. In every other mode that argument is 0.
        if (bottomType == BottomType.TXT) {
            mActivity.getBuiltTxt().onUpdate();
            seekTimeline(timeLineTime, mActivity.getBuiltTxt().getSpanLimit());
        } else {
            seekTimeline(timeLineTime, 0);
        }
    }

    /**
     * Resets the mode to DEFULT and hides the bar. It does not clear selectVoice or the strip's
     * selection; callers such as bottomBack do that themselves.
     */
    private void gonBottomSelect() {
        bottomType = BottomType.DEFULT;
        mainBottonSelect.setVisibility(View.GONE);
    }

    private BottomType bottomType = BottomType.DEFULT;

    /**
     * Only TXT switches the strip's mode, with changeMode(4, 1); bottomBack undoes that with
     * changeMode(1, 4). MUSIC and RECOD just show the bar.
     */
    private void showBottomSelect(BottomType type) {
        bottomType = type;
        switch (type) {
            case TXT:
                mvsvThum.changeMode(4, 1);
                break;
        }
        mainBottonSelect.setVisibility(View.VISIBLE);
        mainBottonSelect.setBottomType(type);
    }

    @Override
    public void recodEdit() {
        // The engine is stopped before leaving for the edit activity. The list index is sent so
        // the editor can find the item, and request code 4 makes onActivityResult refresh with
        // style 16.
        stopEngine();
        if (selectVoice instanceof RecordAudioInfo) {
            int index = TimelineData.instance().getRecordAudioData().indexOf(selectVoice);
            UiHelper.with(this)
                    .putExtra("type", 1)
                    .putExtra("position", index)
                    .requestCode(4).start(VideoMusicEditActivity.class);
        }
    }

    @Override
    public void recodAdd() {
        showFunsFragment(VideoNewRecordFragment.class, null);

    }

    @Override
    public void recodDelete() {
        stopEngine();
        // Deletion needs a selected recording; with none the method returns quietly after stopping
        // the engine.
        if (!(selectVoice instanceof RecordAudioInfo)) return;
        EnsureDialog ensureDialog = new EnsureDialog(mContext);
        ensureDialog.setContent("是否删除此录音素材？");
        ensureDialog.setSelectedListener(new EnsureDialog.OnEnsureListener() {
            @Override
            public void onResult(boolean bEnsureSelect) {
                if (bEnsureSelect) {
                    // selectVoice is read when the user confirms, not when the dialog opens. The
                    // recording is taken out of TimelineData, style 16 redraws the strip at the
                    // current position, and the bar is hidden before the draft is saved.
                    TimelineData.instance().getRecordAudioData().remove(selectVoice);
                    refreshToMainFragment(16);
                    gonBottomSelect();
                    saveDraft();
                }
            }
        });
        ensureDialog.show();
    }

    @Override
    public void musicEdit() {
        stopEngine();
        if (selectVoice instanceof MusicInfo) {
            // The same flow as recodEdit, but for the music list, with request code 3, which
            // onActivityResult maps to refresh style 17.
            int index = TimelineData.instance().getMusicData().indexOf(selectVoice);
            UiHelper.with(this)
                    .putExtra("type", 2)
                    .putExtra("position", index)
                    .requestCode(3).start(VideoMusicEditActivity.class);
        }
    }

    @Override
    public void musicAdd() {
        mActivity.removeNvCallback();
        UiHelper.with(this).requestCode(2).start(VideoMusicSelectActivity.class);
    }

    @Override
    public void musicDelete() {
        stopEngine();
        if (!(selectVoice instanceof MusicInfo)) return;
        EnsureDialog ensureDialog = new EnsureDialog(mContext);
        ensureDialog.setContent("是否删除此音乐素材？");
        ensureDialog.setSelectedListener(new EnsureDialog.OnEnsureListener() {
            @Override
            public void onResult(boolean bEnsureSelect) {
                if (bEnsureSelect) {
                    // Removes the selected music from TimelineData. Style 17 then rebuilds the
                    // strip and re-seeks to the position saved before the rebuild.
                    TimelineData.instance().getMusicData().remove(selectVoice);
                    refreshToMainFragment(17);
                    gonBottomSelect();
                    saveDraft();
                }
            }
        });
        ensureDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 2) {
            // When the picker reports isVideoToMusic, the view model is told first through
            // timelineConect. The music is then inserted 200 ms later, at the timeline position
            // read when that delayed runnable runs.
            final boolean isVideoToMusic = data.getBooleanExtra("isVideoToMusic", false);
            if (isVideoToMusic) {
                videoShareViewModel.timelineConect.setValue(1);
            }
            MusicInfo musicAudioInfo = (MusicInfo) data.getSerializableExtra("select");
            // A result with no selected music leaves the selection and bottom bar as they were.
            if (musicAudioInfo == null) {
                return;
            }
            if (isVideoToMusic) {
                HanderUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        transMusicInfo(musicAudioInfo, getTimelineCurrentPosition());
                    }
                }, 200);
            } else {
                transMusicInfo(musicAudioInfo, getTimelineCurrentPosition());
            }
            // After a music pick, any earlier audio selection is cleared and the bar is hidden,
            // even while a delayed insert is still waiting.
            selectVoice = null;
            mvsvThum.setSelectInfo(null);
            gonBottomSelect();
        } else if (requestCode == 3) {
            refreshToMainFragment(17);
        } else if (requestCode == 4) {
            refreshToMainFragment(16);
        }
    }

    /**
     * Places the picked music at insetPosition and records its untrimmed in, out and trim values
     * as the originals before any clamp. It then adds the music to both TimelineData and the
     * timeline, saves, and refreshes with style 9.
     */
    protected void transMusicInfo(MusicInfo musicAudioInfo, long insetPosition) {
        musicAudioInfo.setBaseTime(System.currentTimeMillis());
        musicAudioInfo.setFadeDuration(1000000L);
        musicAudioInfo.setInPoint(insetPosition);
        musicAudioInfo.setOriginalInPoint(musicAudioInfo.getInPoint());
        musicAudioInfo.setOriginalOutPoint(musicAudioInfo.getOutPoint());
        musicAudioInfo.setOriginalTrimIn(musicAudioInfo.getTrimIn());
        musicAudioInfo.setOriginalTrimOut(musicAudioInfo.getTrimOut());
        // Trims the music so it does not run past the timeline's end. Example: duration 10000,
        // inPoint 4000, trimIn 0, trimOut 8000 gives 4000 + 8000 - 0 = 12000, which is at least
        // 10000, so length = 6000 and trimOut becomes 0 + 6000. An exact fit also enters this
        // branch and leaves trimOut unchanged.
        if (musicAudioInfo.getInPoint() + musicAudioInfo.getTrimOut() - musicAudioInfo.getTrimIn() >= mTimeline.getDuration()) {
            long length = mTimeline.getDuration() - musicAudioInfo.getInPoint();
            musicAudioInfo.setTrimOut(musicAudioInfo.getTrimIn() + length);
        }
        TimelineData.instance().getMusicData().add(musicAudioInfo);
        TimelineUtil2.addMusicToTimeline(mTimeline, musicAudioInfo, false);
        saveDraft();
        refreshToMainFragment(9);
    }

    @Override
    public void onMusicClick(MusicInfo select) {
        // A null selection from the strip hides the bar; otherwise the bar switches to music mode
        // and shows the selected item.
        selectVoice = select;
        if (selectVoice == null) {
            gonBottomSelect();
        } else {
            showBottomSelect(BottomType.MUSIC);
            mainBottonSelect.setBaseInfo(select);
        }
    }

    @Override
    public void onRecordClick(RecordAudioInfo select) {
        selectVoice = select;
        if (selectVoice == null) {
            gonBottomSelect();
        } else {
            showBottomSelect(BottomType.RECOD);
            mainBottonSelect.setBaseInfo(select);
        }
    }

    @Override
    public void videoTimeInfoChange(VideoTimeInfo timeInfo) {
        if (!isInMain) {
            return;
        }
        mvsvThum.setTimeInfo(timeInfo);
    }

    @Override
    public void tabCallback(CleanBaseTable cleanBaseTable, int position) {
        // Every tab first stops playback. The bundle carries the strip's selected clip index to
        // any sub-fragment that gets opened.
        stopEngine();
        Bundle bundle = new Bundle();
        bundle.putInt("selectPosition", mvsvThum.getSelectPosition());
        switch (cleanBaseTable.getIndexTag()) {
            case 1:
                showFunsFragment(VideoNewCutFragment.class, bundle);
                break;
            case 13:
                mvsvThum.splitClip();
                break;
            case 3:
                // Text mode prepares the caption builder, connects its touch handling and enables
                // input before the bar switches to TXT.
                mActivity.getBuiltTxt().onPrepare();
                mActivity.getBuiltTxt().bindTouchListener();
                mActivity.getBuiltTxt().setAllowInput(true);
                showBottomSelect(BottomType.TXT);
                break;
            case 8:
                showFunsFragment(VideoNewSpeedFragment.class, bundle);
                break;
            case 5:
                showFunsFragment(VideoNewRecordFragment.class, bundle);
                break;
            case 4:
                musicAdd();
                break;
            case 12:
                mvsvThum.copyClip();
                break;
            case 14:
                ArrayList<ClipInfo> clipInfos = TimelineData.instance().getClipInfoData();
                // At least one clip must remain on the timeline, so deleting when one or fewer is
                // left only shows a toast.
                if (clipInfos.size() <= 1) {
                    ToastUtils.showShort(R.string.one_video_hint);
                    return;
                }
                if (ensureDeleteDialog == null) {
                    ensureDeleteDialog = new EnsureDialog(mContext);
                    ensureDeleteDialog.setCancelText(ResourceUtils.getString2(R.string.cancel));
                    ensureDeleteDialog.setEnsureText(ResourceUtils.getString2(R.string.delete));
                    ensureDeleteDialog.setSelectedListener(new EnsureDialog.OnEnsureListener() {
                        @Override
                        public void onResult(boolean bEnsureSelect) {
                            // After deletion the timeline is re-seeked to the strip's new current
                            // time before the draft is saved.
                            if (bEnsureSelect) {
                                mvsvThum.deleteSelected();
                                seekTimeline(mvsvThum.getCurrentTime(), 0);
                                saveDraft();
                            }
                        }
                    });
                }
                // The confirmation text depends on whether the selected clip is a photo. This
                // reads clipInfos at the strip's selected index, so that index must be valid in
                // the clip list.
                if (clipInfos.get(mvsvThum.getSelectPosition()).isPhoto()) {
                    ensureDeleteDialog.setContent(ResourceUtils.getString2(R.string.clip_delete_phtoto));
                } else {
                    ensureDeleteDialog.setContent(ResourceUtils.getString2(R.string.delete_hint));
                }
                ensureDeleteDialog.show();
                break;
        }
    }

    @Override
    public void refreshToMainFragment(int videoUIStyle) {
        // The playhead is read before any rebuild, so styles 8, 9, 16 and 17 can restore it with
        // seekTo. Styles 2 and 3 instead seek to wherever the rebuilt strip reports, and 19 only
        // moves the text builder's index.
        long seekTimeLone = getTimelineCurrentPosition();
        switch (videoUIStyle) {
            case 2:
            case 3:
                mvsvThum.refreshTimeline(mTimeline);
                seekTimeline(mvsvThum.getCurrentTime(), 0);
                break;
            case 8:
            case 9:
            case 16:
            case 17:
                mvsvThum.refreshTimeline(mTimeline);
                mvsvThum.seekTo(seekTimeLone);
                seekTimeline(mvsvThum.getCurrentTime(), 0);
                break;
            case 19:
                mActivity.getBuiltTxt().onIndexChanged(1);
                break;
        }
    }

    @Override
    public void bottomBack(BottomType type) {
        // The bar is always hidden first. MUSIC and RECOD also clear the strip's selection, while
        // TXT restores the strip mode and resets and locks the caption builder.
        gonBottomSelect();
        switch (type) {
            case MUSIC:
            case RECOD:
                mvsvThum.setSelectInfo(null);
                break;
            case TXT:
                mvsvThum.changeMode(1, 4);
                mActivity.getBuiltTxt().reset();
                mActivity.getBuiltTxt().setAllowInput(false);
                break;
        }

    }

    @Override
    public void setSelectAudioInfo(BaseInfo select) {
        selectVoice = select;
        mvsvThum.setSelectInfo(select);
        if (selectVoice instanceof MusicInfo) {
            showBottomSelect(BottomType.MUSIC);
        } else if (selectVoice instanceof RecordAudioInfo) {
            showBottomSelect(BottomType.RECOD);
        }
        mainBottonSelect.setBaseInfo(select);
    }

    @Override
    public void txtEdit() {
        stopEngine();
        // The playhead is moved to the builder's clamped play time before the edit fragment opens,
        // so that fragment starts at a time the builder accepts.
        long curr = mActivity.getBuiltTxt().getClampedPlayTime();
        mvsvThum.seekTo(curr);
        showFunsFragment(VideoNewTxtEditFragment.class, null);
    }

    @Override
    public void txtAdd() {
        stopEngine();
        // The builder's extra data is cleared with a null map before the input dialog opens, and
        // the strip is then synced to the current timeline position.
        mActivity.getBuiltTxt().onExtraData((Map) null);
        mActivity.getBuiltTxt().showInputDialog(true);
        long currentPlaytime = getTimelineCurrentPosition();
        mvsvThum.seekTo(currentPlaytime);
    }

    @Override
    public void txtDelete() {
        stopEngine();
        // Clears the bar's text toggle and saves the draft after stopping playback.
        mainBottonSelect.setTxtSelect(false);
        mActivity.getBuiltTxt().getInOutPoints();
        saveDraft();
    }

    @Override
    public void toAddVideo(int transition) {

    }

    @Override
    public void toCover() {

    }

    @Override
    public void toTransition(ClipInfo clipInfo) {

    }

}
