package com.calravel.recorder.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calravel.recorder.AppTestSupport.answerCapturePrompt;
import static com.calravel.recorder.AppTestSupport.bindServices;
import static com.calravel.recorder.AppTestSupport.newProcess;
import static com.calravel.recorder.AppTestSupport.noServer;
import static com.calravel.recorder.AppTestSupport.serverGone;
import static com.calravel.recorder.AppTestSupport.startApp;
import static com.calravel.recorder.AppTestSupport.waitForThreads;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravel.recorder.AppTestSupport.MediaStoreProvider;
import com.calravel.recorder.R;
import com.calravel.recorder.bean.PictureBean;
import com.calravel.recorder.bean.RecordBean;
import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.activity.MainActivity;
import com.calravel.recorder.ui.activity.RecordPermissionActivity;
import com.calravel.recorder.ui.activity.SettingQualityActivity;
import com.calravel.recorder.ui.dialog.RecTsDialog;
import com.calravel.recorder.ui.window.view.BigWindowControllUnRecordView;
import com.calravel.recorder.utils.FileNameUtils;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The recording jobs of the recording page (MainFragment2), each run from the launcher: the
 * privacy terms, the main screen, then the page's buttons.
 * <p>
 * What a device gives and the host lacks is supplied as the system would (the bound services,
 * storage and media store: AppTestSupport), and here: the answer of the system's screen-capture
 * prompt (RESULT_OK with a projection token that allows the capture); the microphone (Robolectric's, its reads counted); the MP4 muxer
 * ({@link Mp4Muxer}: Robolectric's writes the bare samples); the screen a virtual display shows
 * ({@link ScreenFrame}, {@link ScreenImage}: a white screen). Robolectric's codecs stand for the
 * encoders. The app's classes run on Robolectric's clock, so the recorded time is exact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = "com.calravel.recorder",
        shadows = {RecordingJobsTest.Mp4Muxer.class, RecordingJobsTest.ScreenFrame.class, RecordingJobsTest.ScreenImage.class})
public class RecordingJobsTest {

    private Application app;
    private ActivityController<MainActivity> mainController;
    private final List<ServiceController<?>> services = new ArrayList<>();
    private MainActivity main;
    private View page;
    private final AtomicInteger micReads = new AtomicInteger();

    @Before
    public void startTheApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        newProcess();
        noServer();
        Mp4Muxer.made.clear();
        // The device's AAC encoder takes the recorder's 1024-byte reads (Robolectric's default takes 512).
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        // A saved recording goes to the album (auto-album switch): the device's player reads it, and
        // the media store takes its row.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        new MediaStoreProvider().register();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                micReads.incrementAndGet();
                return size;
            }

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                micReads.incrementAndGet();
                return size;
            }
        });
        services.addAll(bindServices());
        mainController = startApp();
        main = mainController.get();
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment2) {
                page = fragment.getView();
            }
        }
    }

    @After
    public void closeTheApp() {
        mainController.pause().stop().destroy();
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        serverGone();
    }

    /** The first tap explains, then the capture prompt and the permissions; then it records and ticks. */
    @Test
    public void recordsTheScreenWithTheMicrophone() {
        tap(R.id.ivUp);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof RecTsDialog);
        tip.findViewById(R.id.tvTsOk).performClick();
        idle();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordPermissionActivity.class.getName(), prompt.getComponent().getClassName());
        answerCapturePrompt(prompt, Activity.RESULT_OK);
        later(500);
        assertTrue(Arrays.asList(allowPermissions()).contains(Manifest.permission.RECORD_AUDIO));

        assertEquals(R.mipmap.stop, imageOf(R.id.ivUp));
        final int reads = micReads.get();
        waitForThreads(() -> micReads.get() > reads);
        later(1000);
        assertEquals("00:01", text(R.id.tvTime));
    }

    /** With the microphone off the recording is made without it. */
    @Test
    public void recordsWithoutSound() {
        tap(R.id.ivRecod);
        assertEquals("已关闭录屏录音", ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.ivRecod).isSelected());
        assertFalse(SpHelper.isNeedAudioPref());
        assertFalse(Arrays.asList(record()).contains(Manifest.permission.RECORD_AUDIO));
        later(1000);
        stop();
        assertEquals(0, micReads.get());
        assertEquals(1, muxed(0).formats.size());
        assertEquals("video/avc", muxed(0).formats.get(0).getString(MediaFormat.KEY_MIME));
    }

    /** Stop shows the saving dialog until the file and its row are saved; the works list shows it. */
    @Test
    public void stopSavesTheRecording() {
        record();
        later(2000);
        stop();
        TextView saving = ShadowDialog.getLatestDialog().findViewById(R.id.lib_loading_message);
        assertEquals("保存中...", saving.getText().toString());
        assertEquals("00:00", text(R.id.tvTime));
        assertEquals(R.mipmap.upright_backup_press, imageOf(R.id.ivUp));
        RecordBean row = savedRecording();
        // Saved into the record folder under its title (".mp4" added as the auto-album switch exports it).
        File file = new File(row.path);
        assertEquals(new File(FileNameUtils.recordDir), file.getParentFile());
        assertTrue(file.getName().startsWith(row.title));
        assertTrue(file.length() > 0);
        assertEquals(2, Long.parseLong(row.duration) / 1000);
        assertEquals("RATION_1080", row.type);
        assertEquals(1080, row.width);
        assertEquals(1920, row.height);
        assertEquals(15000000, row.bitras);
        assertEquals(1, row.isOver);
        waitForThreads(() -> ((RecyclerView) main.findViewById(R.id.rvVideo)).getAdapter().getItemCount() == 1);
    }

    /** Pause and resume switch the button; the saved file holds both recorded parts. */
    @Test
    public void pauseAndResumeKeepBothParts() throws Exception {
        record();
        later(1000);
        tap(R.id.ivUpPaseResum);
        assertTrue(page.findViewById(R.id.ivUpPaseResum).isSelected());
        waitForThreads(() -> Mp4Muxer.made.size() == 1 && muxed(0).stopped);
        tap(R.id.ivUpPaseResum);
        assertFalse(page.findViewById(R.id.ivUpPaseResum).isSelected());
        waitForThreads(() -> Mp4Muxer.made.size() == 2 && muxed(1).samples > 0);
        stop();

        Track sound = MovieCreator.build(savedRecording().path).getTracks().get(0);
        assertEquals("soun", sound.getHandler());
        assertEquals(muxed(0).samples + muxed(1).samples, sound.getSamples().size());
        assertFalse(new File(muxed(0).path).exists());
    }

    /** The floating panel's screenshot button saves a PNG with its row; the screenshot list shows it. */
    @Test
    public void screenshotSavesAPicture() throws Exception {
        // The idle panel as the window service shows it over the screen.
        new BigWindowControllUnRecordView(main, null).findViewById(R.id.tvTop).performClick();
        answerCapturePrompt(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK);
        later(500);
        later(200);
        waitForThreads(() -> !DbHelper.pictureSql().queryAll().isEmpty());

        PictureBean row = DbHelper.pictureSql().queryAll().get(0);
        assertEquals(new File(FileNameUtils.pictureDir, row.title + ".png"), new File(row.path));
        java.awt.image.BufferedImage png = ImageIO.read(new File(row.path));
        assertEquals(1080, png.getWidth());
        assertEquals(1920, png.getHeight());
        assertEquals(0xffffffff, png.getRGB(1079, 1919));
        waitForThreads(() -> ((RecyclerView) main.findViewById(R.id.rvPicture)).getAdapter().getItemCount() == 1);
    }

    /** Orientation and resolution are refused while recording, otherwise kept for the next recording. */
    @Test
    public void quickSettingsApplyToTheNextRecording() {
        tap(R.id.tvTrans);
        tap(R.id.tv480);
        record();
        tap(R.id.tvUp);
        assertEquals("正在横屏录制中....", ShadowToast.getTextOfLatestToast());
        tap(R.id.tv720);
        assertEquals("正在录制中....", ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.tvTrans).isSelected());
        assertTrue(page.findViewById(R.id.tv480).isSelected());
        stop();

        RecordBean row = savedRecording();
        assertEquals("RATION_480", row.type);
        assertEquals(852, row.width);
        assertEquals(480, row.height);
    }

    /** The frame rate chosen in the quality settings is the encoder's. */
    @Test
    public void chosenFrameRateReachesTheEncoder() {
        SettingQualityActivity settings = Robolectric.buildActivity(SettingQualityActivity.class).setup().get();
        settings.findViewById(R.id.rlZl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv60).performClick();
        record();
        waitForThreads(() -> !Mp4Muxer.made.isEmpty() && muxed(0).formats.size() == 2);
        for (MediaFormat track : muxed(0).formats) {
            if (track.getString(MediaFormat.KEY_MIME).startsWith("video")) {
                assertEquals(60, track.getInteger(MediaFormat.KEY_FRAME_RATE));
            }
        }
    }

    /** A start while a recording runs (the idle panel's record button) starts nothing more. */
    @Test
    public void secondStartWhileRecordingIsRefused() {
        record();
        new BigWindowControllUnRecordView(main, null).findViewById(R.id.ivLeft).performClick();
        idle();
        stop();
        assertEquals(1, Mp4Muxer.made.size());
        assertEquals(1, DbHelper.recordSql().queryAll().size());
    }

    /** With less than 500 MiB free the start is refused with the app's message. */
    @Test
    public void startWithTooLittleSpaceIsRefused() {
        // No usable bytes: the storage is full (the directory is absent, so nothing is free there).
        ShadowEnvironment.setExternalStorageDirectory(new File(app.getCacheDir(), "full").toPath());
        tapRecord();
        assertEquals("手机内存不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(R.mipmap.upright_backup_press, imageOf(R.id.ivUp));
    }

    /** The recorded time leaves out the pauses: it stands still while paused and goes on after. */
    @Test
    public void recordedTimeLeavesOutPauses() {
        record();
        later(2000);
        tap(R.id.ivUpPaseResum);
        later(5000);
        assertEquals("00:02", text(R.id.tvTime));
        tap(R.id.ivUpPaseResum);
        later(1000);
        assertEquals("00:03", text(R.id.tvTime));
    }

    /** A refused capture prompt starts nothing and says why. */
    @Test
    public void refusedCaptureStartsNothing() {
        tapRecord();
        answerCapturePrompt(shadowOf(app).getNextStartedActivity(), Activity.RESULT_CANCELED);
        later(500);
        assertEquals("需要先允许屏幕录制的权限！", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.upright_backup_press, imageOf(R.id.ivUp));
        assertTrue(Mp4Muxer.made.isEmpty());
    }

    // --- the steps a user and the system take ---

    /** Taps record and answers what is asked on the way; returns the permissions asked for. */
    private String[] record() {
        tapRecord();
        answerCapturePrompt(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK);
        later(500);
        String[] asked = allowPermissions();
        assertEquals(R.mipmap.stop, imageOf(R.id.ivUp));
        return asked;
    }

    /** Taps record; the first time, goes on past the explanation. */
    private void tapRecord() {
        tap(R.id.ivUp);
        Dialog tip = ShadowDialog.getLatestDialog();
        if (tip instanceof RecTsDialog && tip.isShowing()) {
            tip.findViewById(R.id.tvTsOk).performClick();
            idle();
        }
    }

    /** Taps stop and waits until the saving dialog has gone. */
    private void stop() {
        tap(R.id.ivUp);
        final Dialog saving = ShadowDialog.getLatestDialog();
        waitForThreads(() -> !saving.isShowing() && !DbHelper.recordSql().queryAll().isEmpty()
                && DbHelper.recordSql().queryAll().get(0).isOver == 1);
    }

    /** Confirms the app's explanation and grants what the system is then asked for. */
    private String[] allowPermissions() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        idle();
        return request.requestedPermissions;
    }

    /** What the n-th muxer of the test was given. */
    private static Muxed muxed(int n) {
        synchronized (Mp4Muxer.made) {
            return Mp4Muxer.made.get(n);
        }
    }

    private RecordBean savedRecording() {
        List<RecordBean> rows = DbHelper.recordSql().queryAll();
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private void tap(int id) {
        page.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private int imageOf(int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // --- the system's pieces the host lacks ---

    /** What one muxer was given. */
    static class Muxed {
        String path;
        final List<MediaFormat> formats = new ArrayList<>();
        final List<List<Sample>> tracks = new ArrayList<>();
        int samples;
        boolean stopped;
    }

    /**
     * The device's MP4 muxer: keeps each track's format and samples and at stop writes them as an
     * MP4 file; like the device's, it cannot stop without a sample.
     */
    @Implements(MediaMuxer.class)
    public static class Mp4Muxer {
        static final List<Muxed> made = new ArrayList<>();
        private final Muxed muxed = new Muxed();

        @Implementation
        protected void __constructor__(String path, int format) throws IOException {
            muxed.path = path;
            new FileOutputStream(path).close();
            synchronized (made) {
                made.add(muxed);
            }
        }

        @Implementation
        protected synchronized int addTrack(MediaFormat format) {
            muxed.formats.add(format);
            muxed.tracks.add(new ArrayList<Sample>());
            return muxed.formats.size() - 1;
        }

        @Implementation
        protected void start() {
        }

        @Implementation
        protected synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
            ByteBuffer copy = ByteBuffer.allocate(info.size);
            data.position(info.offset);
            data.limit(info.offset + info.size);
            copy.put(data).flip();
            muxed.tracks.get(track).add(new SampleImpl(copy));
            muxed.samples++;
        }

        @Implementation
        protected synchronized void stop() throws IOException {
            muxed.stopped = true;
            if (muxed.samples == 0) {
                throw new IllegalStateException("Failed to stop the muxer");
            }
            Movie movie = new Movie();
            for (int i = 0; i < muxed.formats.size(); i++) {
                if (!muxed.tracks.get(i).isEmpty()) {
                    movie.addTrack(new MuxedTrack(muxed.formats.get(i), muxed.tracks.get(i)));
                }
            }
            FileChannel out = new FileOutputStream(muxed.path).getChannel();
            new DefaultMp4Builder().build(movie).writeContainer(out);
            out.close();
        }

        @Implementation
        protected void release() {
        }
    }

    /** One muxed track: AAC sound at 44.1 kHz or AVC video at 25 fps, each sample one frame. */
    static class MuxedTrack extends AbstractTrack {
        private final boolean sound;
        private final List<Sample> samples;
        private final TrackMetaData meta = new TrackMetaData();
        private final SampleDescriptionBox description = new SampleDescriptionBox();

        MuxedTrack(MediaFormat format, List<Sample> samples) {
            super(format.getString(MediaFormat.KEY_MIME));
            this.samples = samples;
            sound = format.getString(MediaFormat.KEY_MIME).startsWith("audio");
            meta.setTimescale(sound ? 44100 : 25);
            if (sound) {
                AudioSampleEntry entry = new AudioSampleEntry("mp4a");
                entry.setChannelCount(1);
                entry.setSampleRate(44100);
                entry.setSampleSize(16);
                description.addBox(entry);
            } else {
                VisualSampleEntry entry = new VisualSampleEntry("avc1");
                entry.setWidth(format.getInteger(MediaFormat.KEY_WIDTH));
                entry.setHeight(format.getInteger(MediaFormat.KEY_HEIGHT));
                description.addBox(entry);
            }
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return description;
        }

        @Override
        public long[] getSampleDurations() {
            long[] durations = new long[samples.size()];
            Arrays.fill(durations, sound ? 1024 : 1);
            return durations;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return meta;
        }

        @Override
        public String getHandler() {
            return sound ? "soun" : "vide";
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }

    /** The virtual display has drawn the screen once into its reader's surface. */
    @Implements(ImageReader.class)
    public static class ScreenFrame extends ShadowImageReader {
        private boolean taken;

        @Override
        @Implementation(minSdk = 34, methodName = "nativeImageSetup")
        protected int nativeImageSetupFromU(Image image) {
            // 0: an image is there; 1: no buffer left.
            int result = taken ? 1 : 0;
            taken = true;
            return result;
        }
    }

    /** The drawn screen: white, in rows padded by 64 bytes as a device's buffers may be. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class ScreenImage extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object image;

        @Implementation
        protected Image.Plane[] getPlanes() throws Exception {
            int rowStride = getWidth() * 4 + 64;
            ByteBuffer pixels = ByteBuffer.allocateDirect(rowStride * getHeight());
            for (int i = 0; i < rowStride * getHeight(); i++) {
                pixels.put((byte) 0xff);
            }
            pixels.rewind();
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            return new Image.Plane[]{(Image.Plane) ReflectionHelpers.callConstructor(plane,
                    ReflectionHelpers.ClassParameter.from(image.getClass(), image),
                    ReflectionHelpers.ClassParameter.from(int.class, rowStride),
                    ReflectionHelpers.ClassParameter.from(int.class, 4),
                    ReflectionHelpers.ClassParameter.from(ByteBuffer.class, pixels))};
        }
    }
}
