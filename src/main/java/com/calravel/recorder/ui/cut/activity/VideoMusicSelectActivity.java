/*
 * Lets the user pick audio for a video. Once storage permission is granted, it lists the device
 * audio found by AudioUtils.queryLocalAudio. It can also open MusicVideoSelectActivity with
 * request code 100 to take a video's audio track. Either way, the chosen MusicInfo is returned
 * under "select" with RESULT_OK and the activity finishes; the video route also sets
 * "isVideoToMusic" to true.
 */
package com.calravel.recorder.ui.cut.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.ActivityInitHelper;
import com.calravel.recorder.helper.RxPermissionHelper;
import com.calravel.recorder.ui.cut.adapter.MusicSelectV2Adapter;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindPermission;
import com.syrifen.liblibrary.anotate.BindPermissionManifest;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.act.BaseActivity;
import com.syrifen.liblibrary.ui.permission.PermissionCallback;
import com.syrifen.liblibrary.ui.permission.PermissionUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.AudioUtils;
import com.syrifen.liblibrary.utils.media.LocalAudioCallback;
import com.syrifen.liblibrary.utils.media.MusicInfo;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
import java.util.List;

/**
 * Description： 给视频添加音乐的 选择
 */

@BindActivityInit(ActivityInitHelper.class)
@BindLayout(R.layout.activity_music_select)
@BindPermission(RxPermissionHelper.class)
@BindPermissionManifest({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
public class VideoMusicSelectActivity extends BaseActivity implements MusicSelectV2Adapter.OnMusicInfoUseSelect {

    private MusicSelectV2Adapter mMusicAdapter;

    /**
     * 方法描述：默认查询所有的  audio文件
     */
    private void initMedia() {
        // The loading indicator stays up until the audio query calls back.
        getLoading().show(null);
        AudioUtils.queryLocalAudio(this, new LocalAudioCallback() {
            @Override
            public void onAudioLoaded(List<MusicInfo> musicInfoList) {
                getLoading().dismiss(null);
                mMusicAdapter.setItems(musicInfoList);
            }
        });
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.batch_action_back);
        setOnClickListener(R.id.tv_video_music);
    }

    @Override
    protected void initData() {
        // If permission is refused, initMedia never runs and the list stays empty.
        getPermision().subscribe(PermissionUtils.getStoragePermissions(), new PermissionCallback() {
            @Override
            public void onPermissionResult(boolean aBoolean) {
                if (aBoolean) {
                    initMedia();
                }
            }
        });

    }

    @Override
    protected void initView() {
        RecyclerView rv_music = (RecyclerView) findViewById(R.id.rv_music);
        rv_music.setLayoutManager(new LinearLayoutManager(this));

        // The activity registers itself as the adapter's selection listener, so taps arrive in
        // musicInfoSelect.
        mMusicAdapter = new MusicSelectV2Adapter(this);
        mMusicAdapter.setMusicInfoUseSelect(this);
        rv_music.setAdapter(mMusicAdapter);
    }

    //选择音乐
    @Override
    public void musicInfoSelect(MusicInfo info) {
        if (info == null) {
            return;
        }
        // An item whose file no longer exists is refused with a toast instead of being returned.
        if (!new File(info.getFilePath()).exists()) {
            ToastUtils.showShort("文件不存在");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("select", info);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the video picker opened with code 100 is handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {

            Intent intent = new Intent();

            String path = data.getStringExtra("path");
            MusicInfo extraAudioInfo = AudioUtils.getMusicInfoFromPath(path);
            NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(path);
            // A video with no file info, or with a first audio stream of zero length or less, is
            // refused with a toast.
            if (info == null || info.getAudioStreamDuration(0) <= 0) {
                ToastUtils.showShort("该视频没有可用的音频");
                return;
            }
            // Trim-out is set to the length of the first audio stream.
            extraAudioInfo.setTrimOut(info.getAudioStreamDuration(0));

            // With no title, the file name without its extension is used.
            if (TextUtils.isEmpty(extraAudioInfo.getTitle())) {
                File file = new File(path);
                extraAudioInfo.setTitle(FileUtils.getFileNameNoExtension(file.getName()));
            }

            intent.putExtra("select", extraAudioInfo);
            intent.putExtra("isVideoToMusic", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int ii = v.getId();
        if (ii == R.id.batch_action_back) {
            finish();

        } else if (ii == R.id.tv_video_music) {
            // Opens the video picker with code 100 so its result comes back to onActivityResult.
            UiHelper.with(this).requestCode(100)
                    .putExtra("type", 1602).start(MusicVideoSelectActivity.class);

        }
    }
}
