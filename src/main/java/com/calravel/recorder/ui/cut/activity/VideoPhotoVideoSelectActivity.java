/*
 * Lets the user pick videos and/or photos from one local media folder at a time, then hands the
 * picks to NvSdk according to the caller's visitMethod extra. initView creates one, two or three
 * MediaSelectFragment tabs from the mediaType extra, and initData loads folders asynchronously and
 * fills the per-tab lists through setMedia before building the pager. All fragments share the
 * single selectMediaData list, and each fragment's selection callback refreshes the others so
 * their checkmarks stay in sync. The Next button checks free space and then routes the shared
 * selection by visitMethod.
 */
package com.calravel.recorder.ui.cut.activity;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper;
import com.calravel.recorder.helper.RxPermissionHelper;
import com.calravel.recorder.ui.cut.adapter.VideoPhotoFAdapter;
import com.calravel.recorder.ui.cut.fragment.select.MediaSelectFragment;
import com.syrifen.liblibrary.adapter.FmtBaseAdapter;
import com.syrifen.liblibrary.adapter.model.FmtModel;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindPermission;
import com.syrifen.liblibrary.anotate.BindPermissionManifest;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.BucketBean;
import com.syrifen.liblibrary.utils.media.LocalMediaCallback2;
import com.syrifen.liblibrary.utils.media.MediaData;
import com.syrifen.liblibrary.utils.media.MediaUtils2;
import com.nv.sdk.NvSdk;
import com.nv.sdk.dataInfo.BackupData;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.utils.assets.NvAsset;
import com.nv.sdk.utils.assets.NvAssetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择视频图片文件
 */
@BindActivityInit(value = ActivityInitHelper.class)
@BindLayout(R.layout.activity_video_photo_select)
@BindPermission(RxPermissionHelper.class)
@BindPermissionManifest({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
public class VideoPhotoVideoSelectActivity extends BaseActivity {

    // Each of the three fragments is created in initView only for the matching mediaType and stays
    // null otherwise, which is why every use below is null-checked.
    private MediaSelectFragment videoPhotoFragment;

    private MediaSelectFragment videoFragment;

    private MediaSelectFragment photoFragment;

    private TabLayout tab_title;
    private ViewPager vp_select;

    private RelativeLayout rlSelectF;
    private TextView batch_action_title;
    private VideoPhotoFAdapter videoPhotoFAdapter;
    // The three lists hold the current folder's items: addMediaData feeds the combined tab, while
    // addMediaVideoData and addMediaPhotoData are its type 2 and type 3 subsets; setMedia refills
    // all three together.
    private List<MediaData> addMediaData = new ArrayList<>();
    private List<MediaData> addMediaVideoData = new ArrayList<>();
    private List<MediaData> addMediaPhotoData = new ArrayList<>();

    // Passed by reference to every fragment in initData, so a pick made in any tab lands in this
    // one list, which onClick reads for Next.
    private List<MediaData> selectMediaData = new ArrayList<>();

    private int toAddPosition;
    // Read in initView with default 1 and passed to MediaUtils2.loadMedia in initData, so initView
    // must run first.
    private int mediaType;

    // Called only from the load callback after setMedia has filled the lists. For visitMethod 1004
    // the photo tab comes before the video tab, otherwise the video tab comes first; the combined
    // tab, when present, is always last.
    private void initViewData() {
        List<FmtModel> mLists = new ArrayList<>();
        if (visitMethod == 1004) {
            if (null != photoFragment) {
                mLists.add(new FmtModel(photoFragment, ResourceUtils.getString(R.string.clip_video_select_photo)));
            }
            if (null != videoFragment) {
                mLists.add(new FmtModel(videoFragment, ResourceUtils.getString(R.string.clip_video_select_video)));
            }
        } else {
            if (null != videoFragment) {
                mLists.add(new FmtModel(videoFragment, ResourceUtils.getString(R.string.clip_video_select_video)));
            }
            if (null != photoFragment) {
                mLists.add(new FmtModel(photoFragment, ResourceUtils.getString(R.string.clip_video_select_photo)));
            }
        }
        if (null != videoPhotoFragment) {
            mLists.add(new FmtModel(videoPhotoFragment, ResourceUtils.getString(R.string.clip_video_select_all)));
        }

        tab_title.setupWithViewPager(vp_select, false);
        FmtBaseAdapter mFmtBaseAdapter = new FmtBaseAdapter(getSupportFragmentManager(), mLists);
        vp_select.setAdapter(mFmtBaseAdapter);
    }

    // Default 1001 is used when the intent carries no visitMethod extra; initViewData and onClick
    // branch on it.
    private int visitMethod = 1001;

    // Uses fragments, mediaType and videoPhotoFAdapter created in initView, so initView must have
    // run before this.
    @Override
    protected void initData() {
        visitMethod = getIntent().getIntExtra("visitMethod", 1001);
        toAddPosition = getIntent().getIntExtra("toAddPosition", -1);

        // A missing extra means Integer.MAX_VALUE, which leaves the selection count effectively
        // unlimited.
        int maxSelectCount = getIntent().getIntExtra("maxSelectCount", Integer.MAX_VALUE);

        // Cleared before it is handed out, so every fragment starts from the same empty shared
        // selection.
        selectMediaData.clear();

        if (null != videoPhotoFragment) {
            videoPhotoFragment.setSelectMedia(selectMediaData);
            videoPhotoFragment.setMaxSelectCount(maxSelectCount);
        }

        if (null != videoFragment) {
            videoFragment.setSelectMedia(selectMediaData);
            videoFragment.setMaxSelectCount(maxSelectCount);
        }

        if (null != photoFragment) {
            photoFragment.setSelectMedia(selectMediaData);
            photoFragment.setMaxSelectCount(maxSelectCount);
        }
        // The loading dialog is dismissed on both callback paths, the empty one and the normal
        // one.
        getLoading().show(null);
        MediaUtils2.loadMedia(this, mediaType, new LocalMediaCallback2() {
            @Override
            public void onMediaLoaded(List<BucketBean> bucketBeanList) {
                // With no folders the method returns before initViewData, so no tabs or pager
                // adapter are set up.
                if (bucketBeanList.size() <= 0) {
                    getLoading().dismiss(null);
                    return;
                }
                List<BucketBean> videoBean = new ArrayList<>();
                for (BucketBean bean : bucketBeanList) {
                    videoBean.add(bean);
                }
                videoPhotoFAdapter.setItems(videoBean);
                // The first folder is shown initially; the full folder list goes to the folder
                // picker adapter.
                setMedia(videoBean.get(0));
                getLoading().dismiss(null);
                initViewData();
            }
        });
    }

    // Each fragment gets a callback that loads its own list once it is initialised and, when its
    // selection changes, refreshes the other two fragments, because all three show the same shared
    // selectMediaData.
    @Override
    protected void initClick() {
        setOnClickListener(R.id.tvNext);
        setOnClickListener(R.id.batch_action_back);
        setOnClickListener(batch_action_title);
        if (null != videoPhotoFragment) {
            videoPhotoFragment.setFragmentIniCallback(new MediaSelectFragment.MediaFraggmentCallback() {
                @Override
                public void onFragmentInit() {
                    if (null != videoPhotoFragment) {
                        videoPhotoFragment.setAdapterList(addMediaData);
                    }
                }

                @Override
                public void onSelectionChanged() {
                    if (null != videoFragment) {
                        videoFragment.refreshAdapter();
                    }
                    if (null != photoFragment) {
                        photoFragment.refreshAdapter();
                    }
                }
            });
        }

        if (null != videoFragment) {
            videoFragment.setFragmentIniCallback(new MediaSelectFragment.MediaFraggmentCallback() {
                @Override
                public void onFragmentInit() {
                    if (null != videoFragment) {
                        videoFragment.setAdapterList(addMediaVideoData);
                    }
                }

                @Override
                public void onSelectionChanged() {
                    if (null != videoPhotoFragment) {
                        videoPhotoFragment.refreshAdapter();
                    }
                    if (null != photoFragment) {
                        photoFragment.refreshAdapter();
                    }
                }
            });
        }

        if (null != photoFragment) {
            photoFragment.setFragmentIniCallback(new MediaSelectFragment.MediaFraggmentCallback() {
                @Override
                public void onFragmentInit() {
                    if (null != photoFragment) {
                        photoFragment.setAdapterList(addMediaPhotoData);
                    }
                }

                @Override
                public void onSelectionChanged() {
                    if (null != videoPhotoFragment) {
                        videoPhotoFragment.refreshAdapter();
                    }
                    if (null != videoFragment) {
                        videoFragment.refreshAdapter();
                    }
                }
            });
        }
    }

    // Reads mediaType, sets up the folder picker list, and creates only the fragments that
    // mediaType calls for, hiding the tab bar when a single fragment exists.
    @Override
    protected void initView() {
        mediaType = getIntent().getIntExtra("mediaType", 1);
        View batch_rl_action = findViewById(R.id.batch_rl_action);
        // The cast requires the action bar's parent to be a LinearLayout; the top margin pushes
        // the bar below the status bar.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) batch_rl_action.getLayoutParams();
        params.topMargin = ResourceUtils.getStatusBarHeight();
        batch_rl_action.setLayoutParams(params);
        tab_title = (TabLayout) findViewById(R.id.tab_title);
        vp_select = (ViewPager) findViewById(R.id.vp_select);
        rlSelectF = (RelativeLayout) findViewById(R.id.rlSelectF);
        RecyclerView selectFolderList = (RecyclerView) findViewById(R.id.rvSelectF);
        batch_action_title = (TextView) findViewById(R.id.batch_action_title);
        selectFolderList.setLayoutManager(new LinearLayoutManager(this));
        // Tapping a folder closes the picker, loads that folder into the lists, and pushes the
        // lists into each existing fragment; picking the current folder leaves the lists
        // unchanged, because setMedia returns early.
        videoPhotoFAdapter = new VideoPhotoFAdapter(this, new OnItemClickListener<BucketBean>() {
            @Override
            public void itemClick(BucketBean selectFolder, int position, View rootView, RvBaseAdapter adapter) {
                litleSelect(false);
                setMedia(selectFolder);
                if (null != videoFragment) {
                    videoFragment.setAdapterList(addMediaVideoData);
                }
                if (null != photoFragment) {
                    photoFragment.setAdapterList(addMediaPhotoData);
                }
                if (null != videoPhotoFragment) {
                    videoPhotoFragment.setAdapterList(addMediaData);
                }
            }
        });
        selectFolderList.setAdapter(videoPhotoFAdapter);
        // 2: only videos, 3: only photos, otherwise both
        if (mediaType == 2) {
            videoFragment = new MediaSelectFragment();
            tab_title.setVisibility(View.GONE);
            setActionTitle(ResourceUtils.getString(R.string.app_video_select));
        } else if (mediaType == 3) {
            photoFragment = new MediaSelectFragment();
            tab_title.setVisibility(View.GONE);
        } else {
            tab_title.setVisibility(View.VISIBLE);
            videoPhotoFragment = new MediaSelectFragment();
            videoFragment = new MediaSelectFragment();
            photoFragment = new MediaSelectFragment();
        }
    }

    // Panel visibility and the title's selected state are set together, and leftClick and the
    // title click depend on that selected state.
    private void litleSelect(boolean isOpen) {
        if (isOpen) {
            rlSelectF.setVisibility(View.VISIBLE);
        } else {
            rlSelectF.setVisibility(View.GONE);
        }
        batch_action_title.setSelected(isOpen);
    }

    // Skips the reload when the folder path already equals the title text. Otherwise, for a folder
    // holding two type 2 items and three type 3 items of which one has an unsupported suffix, the
    // video list gets 2, the photo list 2 and the combined list 4.
    private void setMedia(BucketBean selectFolder) {
        if (TextUtils.equals(batch_action_title.getText(), selectFolder.getPath())) {
            return;
        }
        addMediaVideoData.clear();
        addMediaPhotoData.clear();
        addMediaData.clear();
        batch_action_title.setText(selectFolder.getPath());
        for (MediaData mediaData : selectFolder.getMediaList()) {
            if (mediaData.getType() == 2) {
                addMediaData.add(mediaData);
                addMediaVideoData.add(mediaData);
            } else if (mediaData.getType() == 3) {
                // Only type 3 items are filtered by NvSdk.isSupportedFormat on the file suffix;
                // type 2 items are added without a check.
                if (NvSdk.isSupportedFormat(FileUtils.getSuffix(mediaData.getPath()))) {
                    addMediaData.add(mediaData);
                    addMediaPhotoData.add(mediaData);
                }
            }
        }
    }

    // While the folder picker is open, back only closes it; otherwise BaseActivity's default
    // handling runs.
    @Override
    protected void leftClick() {
        if (batch_action_title.isSelected()) {
            litleSelect(false);
        } else {
            super.leftClick();
        }
    }

    // Routes the system back key through leftClick so it also closes an open folder picker first.
    @Override
    public void onBackPressed() {
        leftClick();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tvNext) {
            if (selectMediaData.isEmpty()) {
                ToastUtils.showShort(R.string.video_select_empty);
                return;
            }
            // Needed space is twice the total size under 1 GiB, otherwise the total plus 2 GiB:
            // 500 MiB needs 1000 MiB and 3 GiB needs 5 GiB. The L suffix makes the 2 GiB constant
            // a long.
            long size = 0;
            for (MediaData data : selectMediaData) {
                size += data.getSize();
            }
            if (size < 1024 * 1024 * 1024) {
                size *= 2;
            } else {
                size += 2048 * 1024 * 1024L;
            }
            if (!FileUtils.hasFreeSpace(size)) {
                ToastUtils.showShort(R.string.ram_less);
                return;
            }
            // 根据不同的情况分别得到不同的结果
            if (visitMethod == 1004) {
                String uuid = getIntent().getStringExtra("uuid");
                // Without a uuid extra the click does nothing.
                if (TextUtils.isEmpty(uuid)) return;

                NvAsset asset = NvAssetManager.getInstance().getAsset(uuid, 1);
                // pick an aspect ratio supported by the asset
                int resultRatio = -1;
                // Scans every RatioArray entry whose bit is set in the asset's aspectRatio; the
                // last matching entry before the final one wins, and a match on the final entry
                // resets the result to -1 when aspectRatio is at least that entry. With bits for
                // entries 0 and 2 set, for example, entry 2 is chosen.
                int ratioLength = NvAsset.RatioArray.length;
                for (int ratioIndex = 0; ratioIndex < ratioLength; ratioIndex++) {
                    int defRatio = asset.aspectRatio;
                    if ((defRatio & NvAsset.RatioArray[ratioIndex]) != 0) {
                        if (ratioIndex == ratioLength - 1) {
                            if (defRatio >= NvAsset.RatioArray[ratioIndex]) {
                                resultRatio = -1;
                            }
                        } else {
                            resultRatio = NvAsset.RatioArray[ratioIndex];
                        }
                    }
                }
                // Only a found ratio goes to setMediaDataWithRatio; -1 falls back to plain
                // setMediaData.
                if (resultRatio != -1)
                    NvSdk.setMediaDataWithRatio(selectMediaData, resultRatio);
                else
                    NvSdk.setMediaData(selectMediaData);
            } else if (visitMethod == 1001) {
                // Earlier SDK data is reset before the new selection is stored; the editor then
                // starts with this activity's extras, and this activity is finished.
                NvSdk.resetData();
                NvSdk.setMediaData(selectMediaData);
                UiHelper.with(this).putExtras(getIntent().getExtras()).finishCurrent().start(VideoEditorActivity.class);
            } else if (visitMethod == 1002) {
                // The selection is converted to ClipInfo objects and stored in BackupData, and the
                // caller gets RESULT_OK with the original extras copied into the result intent.
                ArrayList<ClipInfo> clipInfos = NvSdk.toClipInfoList(selectMediaData);
                BackupData.instance().setAddClipInfoList(clipInfos);
                Intent intent = new Intent();
                intent.putExtras(getIntent());
                setResult(RESULT_OK, intent);
                finish();
            } else if (visitMethod == 1005) {
                // These visitMethod values only store the selection in NvSdk, with no navigation
                // from this method.
                NvSdk.setMediaData(selectMediaData);
            } else if (visitMethod == 1006) {
                NvSdk.setMediaData(selectMediaData);
            } else if (visitMethod == 1007) {
                NvSdk.setMediaData(selectMediaData);
            } else if (visitMethod == 10086) {
                NvSdk.setMediaData(selectMediaData);
            } else if (visitMethod == 1008) {
                NvSdk.setMediaData(selectMediaData);
            } else if (visitMethod == 1600) {
                NvSdk.setMediaData(selectMediaData);
            } else if (visitMethod == 1009) {
                NvSdk.setMediaData(selectMediaData);
            }
        } else if (i == R.id.batch_action_back) {
            leftClick();
        } else if (i == R.id.batch_action_title) {
            // Toggles the folder picker based on the title's current selected state.
            litleSelect(!v.isSelected());
        }
    }
}
