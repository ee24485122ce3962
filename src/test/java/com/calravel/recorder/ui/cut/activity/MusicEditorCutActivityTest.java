package com.calravel.recorder.ui.cut.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.widget.CutFineView;
import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicEditorCutActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger puts the bar's thumb at this share of its track. */
    private static void slide(SeekBar bar, float share) {
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void speedChangesKeepTheChosenPartOfTheMusic() throws Exception {
        LibUtils.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // an empty file the platform's metadata reader reports as 20 s of audio, as a device would
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        file.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        MusicInfo song = new MusicInfo();
        song.setFilePath(file.getPath());
        song.setDuration(20000000);
        song.setTrimOut(20000000);
        song.setCutTrimout(20000000);
        ActivityController<MusicEditorCutActivity> controller = Robolectric.buildActivity(MusicEditorCutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicEditorCutActivity.class).putExtra("data", song)).setup();
        MusicEditorCutActivity screen = controller.get();
        idle();
        screen.seekTimeline(2000000);
        screen.findViewById(R.id.tv_setleft).performClick();
        screen.seekTimeline(6000000);
        screen.findViewById(R.id.tv_setright).performClick();

        SeekBar speed = screen.findViewById(R.id.seek_speed);
        slide(speed, 1f);     // x2.0
        slide(speed, 0.25f);  // x0.5

        // seconds 2 to 6 of the song, at half speed 4 to 12 s of the timeline
        assertArrayEquals(new long[]{4000000, 12000000}, ((CutFineView) screen.findViewById(R.id.musicCutFine)).getInpointOutpoint());
        controller.pause().stop().destroy();
    }
}
