/*
 * Checks two timeline rules of the video editor under Robolectric: which clip and source trim a
 * timeline time falls on, and how music clips are appended to and removed from the music
 * timeline's audio track. Each test starts after newProcess with the main timeline released and
 * TimelineData cleared. Clips are built over empty media files whose length the metadata reader
 * reports, and results are read back from NvsTimeline.
 */
package com.nv.sdk;

import static com.calravel.recorder.AppTestSupport.newProcess;
import static org.junit.Assert.assertEquals;

import com.calravel.recorder.AppTestSupport;
import com.calravel.recorder.ui.cut.MainVideoTimelineHelper;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.timeline.music.TimelineMusicUtil;
import com.nv.sdk.utils.PathUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The editor's timeline rules, driven through the wrapper (com.nv.sdk) on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EditorTimelineTest {

    @Before
    public void setUp() {
        newProcess();
        // Released before clearing, so the next getTimeline builds from this test's clips only.
        MainVideoTimelineHelper.release();
        TimelineData.instance().clear();
    }

    /** An empty file that the platform's metadata reader reports as media of this length, as a device would. */
    private static String media(String name, long ms) throws IOException {
        return AppTestSupport.media(name, ms, 0).getPath();
    }

    private static ClipInfo clip(String path, long trimIn, long trimOut, float speed) {
        ClipInfo clip = new ClipInfo();
        clip.setFilePath(path);
        // Trim points are in microseconds, while media lengths are given in milliseconds.
        clip.changeTrimIn(trimIn);
        clip.changeTrimOut(trimOut);
        clip.setSpeed(speed);
        return clip;
    }

    /** The editor's timeline of these two clips. */
    private static NvsTimeline project(ClipInfo a, ClipInfo b) {
        TimelineData.instance().getClipInfoData().addAll(Arrays.asList(a, b));
        // The timeline is built from the clips just added to TimelineData.
        return MainVideoTimelineHelper.getTimeline();
    }

    @Test
    public void clipAtTimeIsTheOneShowingThatTime() throws IOException {
        // 1..5 s of a at double speed (2 s), then 0.5..3.5 s of b
        ClipInfo a = clip(media("a.mp4", 10000), 1000000, 5000000, 2);
        ClipInfo b = clip(media("b.mp4", 8000), 500000, 3500000, 1);
        NvsTimeline timeline = project(a, b);
        // 1.5 s lies in a's 2 s on the timeline; at speed 2 that is 3 s into its trim, so source
        // time 1 + 3 = 4 s.
        ClipInfo inA = TimelineUtil2.getClipAtTime(timeline, 1500000);
        // 3 s is 1 s into b, so source time 0.5 + 1 = 1.5 s.
        ClipInfo inB = TimelineUtil2.getClipAtTime(timeline, 3000000);
        assertEquals(a.getFilePath(), inA.getFilePath());
        assertEquals(4000000, inA.getTrimIn());
        assertEquals(b.getFilePath(), inB.getFilePath());
        assertEquals(1500000, inB.getTrimIn());
    }

    @Test
    public void musicAddedThenRemovedFromTheMusicTrack() throws IOException {
        // the placeholder picture the music timeline is built on (copied from the app's assets)
        File image = new File(PathUtils.MUSIC_IMAGE_DIR + PathUtils.MUSIC_IMAGE_NAME);
        // The music timeline needs this picture on disk, so an 8x8 PNG is written there.
        image.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        MusicInfo song = music(media("song.mp3", 6000), 0, 4000000);
        MusicInfo other = music(media("other.mp3", 6000), 1000000, 3000000);
        NvsTimeline timeline = TimelineMusicUtil.createTimeline();
        // Lengths 4 + 4 + 2 s give a 10 s duration.
        TimelineMusicUtil.appendMusicClips(timeline, new ArrayList<>(Arrays.asList(song, song, other)));
        assertEquals(10000000, timeline.getDuration());

        // Both copies of song go, other moves to 0 and the duration drops to its 2 s.
        TimelineMusicUtil.removeMusicInfo(timeline, song);
        NvsAudioTrack track = timeline.getAudioTrackByIndex(0);
        assertEquals(1, track.getClipCount());
        // The audio_order attachment holds the MusicInfo the clip was made from.
        assertEquals(other, TimelineMusicUtil.findAudioClip(timeline, other).getAttachment("audio_order"));
        assertEquals(0, track.getClipByIndex(0).getInPoint());
        assertEquals(2000000, timeline.getDuration());
    }

    private static MusicInfo music(String path, long trimIn, long trimOut) {
        MusicInfo info = new MusicInfo();
        info.setFilePath(path);
        info.setTrimIn(trimIn);
        info.setTrimOut(trimOut);
        return info;
    }
}
