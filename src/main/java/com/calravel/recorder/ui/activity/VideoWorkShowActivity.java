/*
 * Plays a recorded video taken from the RecordBean passed in the "data" extra, and finishes at
 * once if it is missing. The IjkVideoView is linked to the PlayControllView3 controller. It starts
 * in onResume, pauses in onPause, and on destroy is released before the controller stops.
 * Completion restarts playback, and errors are absorbed without further action.
 */
package com.calravel.recorder.ui.activity;

import android.media.MediaPlayer;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.bean.RecordBean;
import com.calravel.recorder.helper.ActivityInitHelper;
import com.calravel.recorder.ui.widget.player.PlayControllView3;
import com.calravel.recorder.ui.widget.player.p.IjkVideoView;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.act.BaseActivity;

@BindLayout(R.layout.activity_video_select_preview)
@BindActivityInit(ActivityInitHelper.class)
public class VideoWorkShowActivity extends BaseActivity {
    private IjkVideoView ijkVideoView;
    private PlayControllView3 pcv_video;

    @Override
    protected void initView() {

        ijkVideoView = ((IjkVideoView) findViewById(R.id.ijkVideoView));
        pcv_video = ((PlayControllView3) findViewById(R.id.pcv_video));
        // Links the controller to the player, and repeat is enabled on the controller as well.
        ijkVideoView.setIMediaOptionIml(pcv_video);
        pcv_video.setCanRepeate(true);


    }

    @Override
    protected void initData() {
        // A missing or null extra finishes the activity before any path is set.
        RecordBean recordBean = ((RecordBean) getIntent().getSerializableExtra("data"));
        if (recordBean == null) {
            finish();
            return;
        }
        ijkVideoView.setVideoPath(recordBean.path);
        // Playback starts here and again in onResume, so on first display start may be called
        // twice.
        ijkVideoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ijkVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ijkVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released before the controller's playback is stopped.
        ijkVideoView.release(true);
        pcv_video.stopPlayback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void initClick() {
        ijkVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Restarting on completion makes the video loop.
                ijkVideoView.start();
             }
        });
        ijkVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                 // Returning true reports the error as handled.
                 return true;
            }
        });


    }
}
