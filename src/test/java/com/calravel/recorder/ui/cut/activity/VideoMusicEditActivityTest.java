package com.calravel.recorder.ui.cut.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.widget.CutFineView;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.syrifen.liblibrary.utils.LibUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoMusicEditActivityTest {

    @Test
    public void aVoiceOverOpensOnItsOwnRangeAndKeepsItOnConfirm() throws Exception {
        LibUtils.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TimelineData.instance().clear();
        // an empty file the platform's metadata reader reports as a 5 s recording, as a device would
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.m4a");
        file.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        RecordAudioInfo take = new RecordAudioInfo();
        take.setPath(file.getPath());
        take.setTrimIn(500000);
        take.setTrimOut(3000000);
        take.setVolume(0.5f);
        TimelineData.instance().getRecordAudioData().add(take);

        VideoMusicEditActivity screen = Robolectric.buildActivity(VideoMusicEditActivity.class,
                new Intent().putExtra("type", 1).putExtra("position", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertArrayEquals(new long[]{500000, 3000000}, ((CutFineView) screen.findViewById(R.id.musicCutFine)).getInpointOutpoint());
        screen.findViewById(R.id.batch_action_right).performClick();

        assertEquals(500000, take.getTrimIn());
        assertEquals(3000000, take.getTrimOut());
        assertEquals(0.5f, take.getVolume(), 0);
    }
}
