package com.nv.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.calravel.recorder.ui.cut.MainVideoTimelineHelper;
import com.calravel.recorder.ui.cut.NvsStreamingContextCallbackHelper;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.timeline.music.TimelineMusicUtil;
import com.nv.sdk.utils.PathUtils;
import com.nv.sdk.utils.VideoCompileUtil;
import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The editor's timeline rules, driven through the wrapper (com.nv.sdk) on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EditorTimelineTest {

    @Before
    public void setUp() {
        LibUtils.init(RuntimeEnvironment.getApplication());
        MainVideoTimelineHelper.release();
        TimelineData.instance().clear();
    }

    /** An empty file that the platform's metadata reader reports as media of this length, as a device would. */
    private static String media(String name, long ms) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        return file.getPath();
    }

    private static ClipInfo clip(String path, long trimIn, long trimOut, float speed) {
        ClipInfo clip = new ClipInfo();
        clip.setFilePath(path);
        clip.changeTrimIn(trimIn);
        clip.changeTrimOut(trimOut);
        clip.setSpeed(speed);
        return clip;
    }

    /** Project: 1..5 s of a at double speed (2 s), then 0..3 s of b (3 s); the editor's timeline. */
    private static NvsTimeline project(ClipInfo a, ClipInfo b) {
        TimelineData.instance().getClipInfoData().addAll(Arrays.asList(a, b));
        return MainVideoTimelineHelper.getTimeline();
    }

    @Test
    public void clipsFollowOneAnotherTrimmedAndScaledBySpeed() throws IOException {
        ClipInfo b = clip(media("b.mp4", 8000), 0, 3000000, 1);
        NvsTimeline timeline = project(clip(media("a.mp4", 10000), 1000000, 5000000, 2), b);
        assertEquals(5000000, timeline.getDuration());
        assertArrayEquals(new long[]{2000000, 5000000}, TimelineUtil2.getClipIndices(timeline, b));
    }

    @Test
    public void clipAtTimeIsTheOneShowingThatTime() throws IOException {
        ClipInfo a = clip(media("a.mp4", 10000), 1000000, 5000000, 2);
        ClipInfo b = clip(media("b.mp4", 8000), 500000, 3500000, 1);
        NvsTimeline timeline = project(a, b);
        ClipInfo inA = TimelineUtil2.getClipAtTime(timeline, 1500000);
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
        image.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        MusicInfo song = music(media("song.mp3", 6000), 0, 4000000);
        MusicInfo other = music(media("other.mp3", 6000), 1000000, 3000000);
        NvsTimeline timeline = TimelineMusicUtil.createTimeline();
        TimelineMusicUtil.appendMusicClips(timeline, new ArrayList<>(Arrays.asList(song, song, other)));
        assertEquals(10000000, timeline.getDuration());

        TimelineMusicUtil.removeMusicInfo(timeline, song);
        NvsAudioTrack track = timeline.getAudioTrackByIndex(0);
        assertEquals(1, track.getClipCount());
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

    @Test
    public void compileEndsInFinishedWithTheOutputWritten() throws IOException {
        NvsTimeline timeline = project(clip(media("a.mp4", 10000), 1000000, 5000000, 2), clip(media("b.mp4", 8000), 0, 3000000, 1));
        final List<String> events = new ArrayList<>();
        NvsStreamingContextCallbackHelper.NvsStreamingContextCallback listener = (NvsStreamingContextCallbackHelper.NvsStreamingContextCallback)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{NvsStreamingContextCallbackHelper.NvsStreamingContextCallback.class},
                        new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) {
                                if (method.getName().equals("hashCode")) {
                                    return System.identityHashCode(proxy);
                                }
                                if (method.getName().startsWith("onCompile")) {
                                    events.add(method.getName());
                                }
                                return null;
                            }
                        });
        NvsStreamingContextCallbackHelper.getInstance().addCallback(listener);
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.mp4");

        VideoCompileUtil.compileVideo(NvsStreamingContext.getInstance(), timeline, output.getPath(), 0, timeline.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NvsStreamingContextCallbackHelper.getInstance().removeCallback(listener);

        assertTrue(events.contains("onCompileProgress"));
        assertEquals("onCompileFinished", events.get(events.size() - 1));
        assertTrue(!events.contains("onCompileFailed"));
        assertTrue(output.isFile());
    }
}
