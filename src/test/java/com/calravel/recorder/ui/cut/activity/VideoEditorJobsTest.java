/*
 * Drives the app's video editor end to end under Robolectric, one user job per test. Each test
 * first seeds the media library and the shadowed metadata reader with made-up videos, photos or
 * songs. It then walks from the main screen's edit tab through the picker into
 * VideoEditorActivity. Its checks run against the shared TimelineData singleton, the timeline's
 * duration, the works database and the text of the saved file. Time moves only when the main
 * looper is idled in 20 ms steps, so playback, export progress and voice takes all run on
 * simulated time. Editors go into the static EDITORS list so tearDown can destroy them, and the
 * helpers for result screens pause and resume the last one.
 */
package com.calravel.recorder.ui.cut.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calravel.recorder.AppTestSupport.bindServices;
import static com.calravel.recorder.AppTestSupport.items;
import static com.calravel.recorder.AppTestSupport.newProcess;
import static com.calravel.recorder.AppTestSupport.noServer;
import static com.calravel.recorder.AppTestSupport.serverGone;
import static com.calravel.recorder.AppTestSupport.startApp;
import static com.calravel.recorder.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calravel.recorder.AppTestSupport;
import com.calravel.recorder.AppTestSupport.MediaStoreProvider;
import com.calravel.recorder.R;
import com.calravel.recorder.bean.RecordBean;
import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.ui.activity.MainActivity;
import com.calravel.recorder.ui.cut.MainVideoTimelineHelper;
import com.calravel.recorder.ui.cut.dialog.NeadRewardDialog;
import com.calravel.recorder.ui.cut.fragment.VideoNewCutFragment;
import com.calravel.recorder.ui.cut.fragment.VideoNewRecordFragment;
import com.calravel.recorder.ui.cut.fragment.VideoNewSpeedFragment;
import com.calravel.recorder.ui.cut.fragment.VideoNewTxtEditFragment;
import com.calravel.recorder.ui.cut.helper.TxtTypedefHelper;
import com.calravel.recorder.ui.cut.widget.CutFineView;
import com.calravel.recorder.ui.cut.widget.main.MainVoiceShowView;
import com.calravel.recorder.ui.dialog.RenameDialog;
import com.calravel.recorder.ui.dialog.SaveProgressDialog;
import com.calravel.recorder.utils.FileNameUtils;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimelineCaption;
import com.nv.sdk.dataInfo.CaptionInfo;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.syrifen.liblibrary.db.sp.SpUtil;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The video editor's jobs, each run from the started app (edit tab -> tool tile -> picker
 * -> editor) on videos and photos made here, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoEditorJobsTest.Recorder.class)
public class VideoEditorJobsTest {

    /** The system's media library, as the pickers query it. */
    private static MediaStoreProvider store;

    /** Editors opened by a test; the user leaves them at its end. */
    private static final List<ActivityController<VideoEditorActivity>> EDITORS = new ArrayList<>();

    /** The device's recorder: the take file it writes, as long as the recording ran. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Uptime in ms when start() ran; stop() subtracts it to get the take's length, so starting
         * at 10000 and stopping at 11500 reports a duration of "1500".
         */
        private long started;

        /**
         * Lets the parent shadow do its own start handling, then stamps the start time on the same
         * simulated clock that idle() advances.
         */
        @Override
        @Implementation
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Override
        @Implementation
        protected void stop() {
            // Stops through the parent first, then writes and registers the take, in that order.
            super.stop();
            try {
                // Opening a FileOutputStream creates an empty file at the output path. Closing it
                // at once leaves a zero-byte take that the editor can find on disk.
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                // stop() cannot declare IOException, so a failed file creation ends the test
                // through an unchecked exception.
                throw new IllegalStateException(e);
            }
            // Registers the elapsed ms as the duration for this path, so any
            // MediaMetadataRetriever reading the take reports how long recording ran.
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(SystemClock.uptimeMillis() - started));
        }
    }

    /**
     * Runs after every test: each editor opened through next() or the recording list is paused,
     * stopped and destroyed in opening order.
     */
    @After
    public void tearDown() {
        for (ActivityController<VideoEditorActivity> editor : EDITORS) {
            editor.pause().stop().destroy();
        }
        // The list is static, so it must be emptied here, or the next test would try to tear down
        // controllers it never opened.
        EDITORS.clear();
        serverGone();
    }

    @Before
    public void setUp() throws IOException {
        // Order matters for the rest of setUp: the process reset comes first, then the server and
        // service calls, and only then is a fresh media store registered.
        newProcess();
        noServer();
        bindServices();
        // Reassigned for every test; media(), row() and photo() all add their rows to whichever
        // store this call registered.
        store = new MediaStoreProvider().register();
        // the device's player reads a saved file as a 1 s video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the user allows storage and the microphone when asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    private static File file(String name) {
        // Paths are relative to external storage, so "DCIM/a.mp4" becomes a file in the DCIM
        // folder under that root.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Creates the missing folders so callers can write the file straight away; the result is
        // ignored because the folder may already exist.
        file.getParentFile().mkdirs();
        return file;
    }

    /** A file the device's media reader reports as this long, listed in the media library as this large. */
    private static String media(String name, int type, long ms, long size) throws IOException {
        // AppTestSupport.media makes the file and its reported duration; row() then lists it in
        // the store with the given type, length and byte size.
        return row(AppTestSupport.media(name, ms, 0), type, ms, size);
    }

    private static String row(File file, int type, long ms, long size) {
        // The store assigns the row from file, type and ms. Size and a fixed 640x360 frame size
        // are put into the ContentValues that add returns.
        ContentValues row = store.add(file, type, ms);
        row.put(MediaStore.MediaColumns.SIZE, size);
        row.put(MediaStore.MediaColumns.WIDTH, 640);
        row.put(MediaStore.MediaColumns.HEIGHT, 360);
        // Returns the file's path, which tests compare with clip and music paths.
        return file.getPath();
    }

    /** A video: 640x360, this long, with a frame. */
    private static String video(String name, long ms, long size) throws IOException {
        // Besides the store row, the video gets width and height metadata, so the editor's preview
        // can size itself to 640x360.
        String path = media(name, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, ms, size);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // getFrameAtTime takes microseconds, so the frame is registered for time 40000, which
        // gives the pickers and thumbnail strips a bitmap to show.
        ShadowMediaMetadataRetriever.addFrame(path, 40000, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        return path;
    }

    private static String photo(String name) throws IOException {
        // A photo is a real PNG rather than an empty file, so image decoders in the app can read
        // it.
        File file = file(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The try block has closed the stream by now, so file.length() is the full PNG size.
        // Photos are listed with a duration of 0.
        return row(file, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 0, file.length());
    }

    /** Lets this much time pass; loads on worker threads finish meanwhile. */
    private static void idle(long ms) {
        // Advances in 20 ms slices and rounds up, running due tasks after each slice. idle(600) is
        // 30 slices, while idle(50) runs 3 slices, which is 60 ms.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A tap at a user's pace (the app drops a second tap within 500 ms). */
    private static void tap(View view) {
        // performClick runs the listener at once. The 600 ms that follow are over the 500 ms
        // window, so the next tap in a test is not dropped.
        view.performClick();
        idle(600);
    }

    private static void layout(View view) {
        // Exactly 1080 wide and at most 1920 high. Without a measure and layout, a RecyclerView
        // has no bound holders, and findViewHolderForAdapterPosition returns null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The started app's main screen. */
    private static MainActivity startMain() {
        return startApp().get();
    }

    /** Edit tab -> the tool tile at this index (-1: the "edit a video" button): the picker it opens, with its media loaded. */
    private static VideoPhotoVideoSelectActivity picker(int tile) {
        // Each picker() call starts a fresh main screen and switches it to the edit tab before
        // choosing a tool.
        MainActivity main = startMain();
        tap(main.findViewById(R.id.flEdit));
        // A negative tile goes through the separate edit button. Zero or more indexes a tile in
        // the tool list, which needs laying out before its holder exists.
        if (tile < 0) {
            tap(main.findViewById(R.id.flVideoCut));
        } else {
            RecyclerView tiles = main.findViewById(R.id.rvVideoCut);
            layout(tiles);
            tap(tiles.findViewHolderForAdapterPosition(tile).itemView);
        }
        // The picker is built from the intent the main screen started. setup() carries it through
        // create, start and resume.
        VideoPhotoVideoSelectActivity picker = Robolectric.buildActivity(VideoPhotoVideoSelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // the media library is read on a worker thread, and the tabs come with it
        waitFor(() -> grid(picker) != null && items(grid(picker)) > 0);
        // Returned only once the current tab's grid shows at least one item, so callers can tap
        // holders at once.
        return picker;
    }

    /** The grid of the picker's current tab (null until the tabs are there). */
    private static RecyclerView grid(VideoPhotoVideoSelectActivity picker) {
        // A missing adapter, missing page or page without a view yields null, which the waitFor in
        // picker() treats as not yet ready.
        ViewPager pager = picker.findViewById(R.id.vp_select);
        Fragment page = pager.getAdapter() == null ? null : ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        if (page == null || page.getView() == null) {
            return null;
        }
        RecyclerView grid = page.getView().findViewById(R.id.rvAllVideoPhoto);
        // The grid is laid out on every lookup, so holders for the current items are bound before
        // a test reads them.
        layout(grid);
        return grid;
    }

    private static TextView badge(VideoPhotoVideoSelectActivity picker, int item) {
        // tvPosition on a grid cell carries the order in which that item was picked, read as "1",
        // "2" and so on.
        return grid(picker).findViewHolderForAdapterPosition(item).itemView.findViewById(R.id.tvPosition);
    }

    /** Picks these items of the "all" tab in this order and goes on: the editor opened on them. */
    private static VideoEditorActivity next(VideoPhotoVideoSelectActivity picker, int... items) {
        ((ViewPager) picker.findViewById(R.id.vp_select)).setCurrentItem(2, false);
        // Page 2 of the pager is the "all" tab. setCurrentItem runs without smooth scrolling, and
        // the short idle lets the page settle before its grid is read.
        idle(100);
        // Items are tapped in the given order, and that order becomes the order of the clips in
        // the editor.
        for (int item : items) {
            tap(grid(picker).findViewHolderForAdapterPosition(item).itemView);
        }
        tap(picker.findViewById(R.id.tvNext));
        // Taking the next started activity consumes it, so a second call on the same picker would
        // see nothing.
        Intent intent = shadowOf(picker).getNextStartedActivity();
        ActivityController<VideoEditorActivity> controller = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup();
        // Kept for tearDown and for opened() and answer(), which act on the last entry.
        EDITORS.add(controller);
        // Gives the editor half a second to build its timeline and load thumbnails before tests
        // read clips() or the position.
        idle(500);
        return controller.get();
    }

    private static VideoEditorActivity editor(int tile, int... items) {
        // picker(tile) followed by next(), e.g. editor(-1, 1, 0) goes through the edit button and
        // picks the second, then the first item of the "all" tab.
        return next(picker(tile), items);
    }

    /** The editor's open tool panel (null when none is open). */
    private static Fragment tool(VideoEditorActivity editor) {
        // Only fragments placed in the flFunction container count, and only while visible and with
        // a view. The one named VideoEmptyFragment means no tool is open.
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.flFunction && fragment.isVisible() && fragment.getView() != null
                    && !fragment.getClass().getSimpleName().equals("VideoEmptyFragment")) {
                // The first match is returned, in the fragment manager's order.
                return fragment;
            }
        }
        return null;
    }

    /** The editor's tab of this index (0 trim, 1 split, 2 text, 3 speed, 4 music, 5 voice, 6 copy, 7 delete). */
    private static void tab(VideoEditorActivity editor, int index) {
        // The tab row is the first child of crMainTable, and its children follow the index list
        // above, so tab(editor, 7) taps delete.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.crMainTable)).getChildAt(0);
        tap(tabs.getChildAt(index));
    }

    /** Plays for this long with the play button, then pauses. */
    private static void play(VideoEditorActivity editor, long ms) {
        // The first click is not followed by tap's 600 ms, so playback lasts ms before the pausing
        // tap, plus that tap's own idle.
        editor.findViewById(R.id.ivControll).performClick();
        idle(ms);
        tap(editor.findViewById(R.id.ivControll));
    }

    private static long position() {
        // Read from the streaming context for the current timeline, in the same unit as the trim
        // values, where a 6000 ms file is 6000000.
        return NvsStreamingContext.getInstance().getTimelineCurrentPosition(MainVideoTimelineHelper.getTimeline());
    }

    private static List<ClipInfo> clips() {
        // The editor's clip list lives in the TimelineData singleton, so it reflects whatever the
        // last editor wrote.
        return TimelineData.instance().getClipInfoData();
    }

    private static String toast() {
        // Robolectric keeps the text of the last toast shown, so a test sees only the most recent
        // one.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // ---- 1. select media

    @Test
    public void trimTileOpensPickerThenEditorOnTheNumberedPicksWithTrimOpen() throws IOException {
        // A 6 s video of 1000 bytes, then a photo; the photo is made later, so the picker lists it
        // first.
        String a = video("DCIM/a.mp4", 6000, 1000);
        String p = photo("Pictures/p.png");
        // Tile 0 opens the picker that ends in the trim tool.
        VideoPhotoVideoSelectActivity picker = picker(0);
        TabLayout tabs = picker.findViewById(R.id.tab_title);
        // The picker's tabs come in the order video, photo, all.
        assertEquals(string(R.string.clip_video_select_video), tabs.getTabAt(0).getText());
        assertEquals(string(R.string.clip_video_select_photo), tabs.getTabAt(1).getText());
        assertEquals(string(R.string.clip_video_select_all), tabs.getTabAt(2).getText());
        ((ViewPager) picker.findViewById(R.id.vp_select)).setCurrentItem(2, false);
        // Lets the "all" page come up before its grid is read.
        idle(100);
        // newest first: the photo, then the video
        tap(grid(picker).findViewHolderForAdapterPosition(0).itemView);
        tap(grid(picker).findViewHolderForAdapterPosition(1).itemView);
        // The badges number the picks in tap order.
        assertEquals("1", badge(picker, 0).getText().toString());
        assertEquals("2", badge(picker, 1).getText().toString());

        // No further items are passed, because the picks were already made above.
        VideoEditorActivity editor = next(picker);
        assertEquals(p, clips().get(0).getFilePath());
        assertEquals(a, clips().get(1).getFilePath());
        // A photo clip is given a trimOut of 4000000, i.e. 4 s, while the video keeps its full
        // 6000 ms as 6000000.
        assertEquals(4000000, clips().get(0).getTrimOut());
        assertTrue(clips().get(0).isPhoto());
        assertEquals(6000000, clips().get(1).getFile_duration());
        // the trim tool shows the first pick alone
        assertTrue(tool(editor) instanceof VideoNewCutFragment);
        // The timeline holds only the first pick, so its length is the photo's 4000000, not the
        // 10000000 of both clips.
        assertEquals(4000000, MainVideoTimelineHelper.getTimeline().getDuration());
    }

    @Test
    public void pickerRefusesAnEmptySelection() throws IOException {
        // The video is there, but nothing is picked before tapping next.
        video("DCIM/a.mp4", 6000, 1000);
        VideoPhotoVideoSelectActivity picker = picker(0);
        tap(picker.findViewById(R.id.tvNext));
        assertEquals(string(R.string.video_select_empty), toast());
        // No activity was started, so the picker stayed put.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void pickerRefusesPicksLargerThanTheFreeSpace() throws IOException {
        // Listed at 1L << 50 bytes, about 1.1e15, a size that no emulated free space can hold.
        video("DCIM/big.mp4", 6000, 1L << 50);
        VideoPhotoVideoSelectActivity picker = picker(0);
        // The one item is picked, so only the size check can stop the next step.
        tap(grid(picker).findViewHolderForAdapterPosition(0).itemView);
        tap(picker.findViewById(R.id.tvNext));
        assertEquals(string(R.string.ram_less), toast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void folderPanelRefillsTheTabsWithThePickedFolder() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        String p = photo("Pictures/p.png");
        VideoPhotoVideoSelectActivity picker = picker(0);
        TextView title = picker.findViewById(R.id.batch_action_title);
        // Tapping the title opens the folder panel.
        tap(title);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.rlSelectF).getVisibility());
        RecyclerView folders = picker.findViewById(R.id.rvSelectF);
        layout(folders);
        // "all", then one row per folder, the newest file's first
        assertEquals(3, folders.getAdapter().getItemCount());
        // Choosing the Pictures row closes the panel and sets the title to that folder's path.
        tap(folders.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(View.GONE, picker.findViewById(R.id.rlSelectF).getVisibility());
        assertEquals(new File(p).getParent(), title.getText().toString());
        // The current tab is the video tab, and Pictures has no videos, so its grid is empty.
        assertEquals(0, grid(picker).getAdapter().getItemCount());
        ((ViewPager) picker.findViewById(R.id.vp_select)).setCurrentItem(1, false);
        idle(100);
        // The photo tab shows the one photo from the chosen folder.
        assertEquals(1, grid(picker).getAdapter().getItemCount());
    }

    // ---- 2. the editor shell: play, tabs, save

    @Test
    public void editorPlaysAndSavesTheEditAsAFileWithItsRowThenShowsIt() throws Exception {
        String a = video("DCIM/a.mp4", 6000, 1000);
        String p = photo("DCIM/p.png");
        // Records every Integer posted on the RxBus during the test, so the save's event can be
        // checked afterwards.
        List<Object> posted = new ArrayList<>();
        RxBus.getInstance().toObservable(Integer.class).subscribe(posted::add);
        // In the "all" tab the newer photo is item 0 and the video item 1. Picking 1 then 0 puts
        // the video at 0..6000000 and the photo at 6000000..10000000.
        VideoEditorActivity editor = editor(-1, 1, 0);
        // The edit button opens the editor with no tool panel.
        assertNull(tool(editor));
        // the preview shows the 640x360 picture
        View preview = editor.findViewById(R.id.player_layout);
        assertTrue(editor.findViewById(R.id.lvWindow).isShown());
        // The preview keeps the 640:360 shape, about 1.78, within 0.02.
        assertEquals(640f / 360, preview.getLayoutParams().width / (float) preview.getLayoutParams().height, 0.02);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.crMainTable)).getChildAt(0);
        // Eight tabs, one per job in the index list of tab().
        assertEquals(8, tabs.getChildCount());

        // Starts playback and lets a second pass on the simulated clock.
        editor.findViewById(R.id.ivControll).performClick();
        idle(1000);
        // The play button is selected while playing and deselected after the pause.
        assertTrue(editor.findViewById(R.id.ivControll).isSelected());
        tap(editor.findViewById(R.id.ivControll));
        assertTrue(!editor.findViewById(R.id.ivControll).isSelected());
        // One second into the 10 s of clips, shown as elapsed/total.
        assertEquals("00:00:01/00:00:10", ((TextView) editor.findViewById(R.id.tvTime)).getText().toString());

        // The save button opens the rename dialog.
        tap(editor.findViewById(R.id.batch_action_right));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.etName)).setText("mine");
        // Confirming the name starts the export under a SaveProgressDialog.
        rename.findViewById(R.id.dlg_right_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof SaveProgressDialog);
        idle(200);
        // After 200 ms the progress reads one or two digits with no leading zero, so between 1%
        // and 99%.
        assertTrue(((TextView) progress.findViewById(R.id.tv_process)).getText().toString().matches("[1-9][0-9]?%"));
        idle(800);
        // By a second in, the export has ended and the dialog is gone.
        assertTrue(!progress.isShowing());

        File saved = new File(FileNameUtils.videoEditDir + "mine.mp4");
        // The saved file is read back as UTF-8 text that lists each clip's trim, speed and place
        // on the timeline.
        String description = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
        assertTrue(description, description.contains(a + " trim 0..6000000 speed 1.0 at 0..6000000"));
        // The photo's 4 s follow the video's 6 s, so it sits at 6000000..10000000.
        assertTrue(description, description.contains(p + " trim 0..4000000 speed 1.0 at 6000000..10000000"));
        // A copy with the same name also goes into DCIM/Camera.
        assertTrue(file("DCIM/Camera/mine.mp4").isFile());
        assertEquals("已为您导出到相册", toast());
        // The works database gets a row for the saved path, titled with the typed name and with
        // isOver 100.
        RecordBean row = row(saved.getPath());
        assertEquals("mine", row.title);
        assertEquals(100, row.isOver);
        // The save posts the integer 1012 on the RxBus.
        assertTrue(posted.contains(1012));

        // The editor then opens the save screen with the file path as its "path" extra.
        Intent show = shadowOf(editor).getNextStartedActivity();
        assertEquals(saved.getPath(), show.getStringExtra("path"));
        VideoSaveShowActivirty shown = Robolectric.buildActivity(VideoSaveShowActivirty.class, show).setup().get();
        // The save screen shows the file's size formatted by FileUtils.formatFileSize.
        assertEquals(FileUtils.formatFileSize(saved.length()),
                ((TextView) shown.findViewById(R.id.tvSize)).getText().toString());
        tap(shown.findViewById(R.id.tvToMain));
        // The main-screen button leads back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingTheSaveWritesNothingAndOffersToStartAgain() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(-1, 0);
        tap(editor.findViewById(R.id.batch_action_right));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.etName)).setText("cancelled");
        rename.findViewById(R.id.dlg_right_btn).performClick();
        // The ensure button of the dialog shown after the rename cancels the running export.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        idle(1000);
        Dialog again = ShadowDialog.getLatestDialog();
        // A dialog then offers a fresh start, and no file under the typed name was written.
        assertEquals(string(R.string.on_video_cancle), ((TextView) again.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(!new File(FileNameUtils.videoEditDir + "cancelled.mp4").exists());
        again.findViewById(R.id.tv_ensure).performClick();
        // Confirming it brings the rename dialog back.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RenameDialog);
    }

    @Test
    public void saveAfterARecordingExportNeedsVip() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(-1, 0);
        // the export flag as a fresh install holds it (MainActivity clears it on each start)
        SpUtil.putBoolean("record", "nead_daochu", true);
        tap(editor.findViewById(R.id.batch_action_right));
        assertTrue(ShadowDialog.getLatestDialog() instanceof NeadRewardDialog);
    }

    /** The works row of this file. */
    private static RecordBean row(String path) {
        // Scans every works row and returns the first whose path is equal; null when no row has
        // that path.
        for (RecordBean row : DbHelper.recordSql().queryAll()) {
            if (row.path.equals(path)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void recordingsCutButtonOpensTheEditorAndTheSaveRewritesThatRow() throws IOException {
        // A recording kept in the app's record folder, with a works row inserted for it before the
        // main screen starts.
        String recording = video("RecordZz/record/r.mp4", 6000, 1000);
        RecordBean bean = new RecordBean();
        bean.title = "r";
        bean.path = recording;
        bean.isOver = 1;
        bean.duration = "6000";
        // The row's bitras of 8000000 is what the save later carries into the export as its
        // bitrate.
        bean.bitras = 8000000;
        DbHelper.getInstance().insert(bean);
        MainActivity main = startMain();
        // The video tab lists recordings; the cut button on the first row opens the editor on that
        // file.
        tap(main.findViewById(R.id.flVideo));
        RecyclerView list = main.findViewById(R.id.rvVideo);
        layout(list);
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCut));
        ActivityController<VideoEditorActivity> controller = Robolectric.buildActivity(VideoEditorActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        EDITORS.add(controller);
        idle(500);
        assertEquals(recording, clips().get(0).getFilePath());
        // Saving as "cutrec" returns the saved file's text, which must name bitrate=8000000.
        String description = save(controller.get(), "cutrec");
        assertTrue(description, description.contains("bitrate=8000000"));
        RecordBean row = row(FileNameUtils.videoEditDir + "cutrec.mp4");
        // the recording's own row now names the edit
        assertEquals(bean.id, row.id);
        assertNull(row(recording));
    }

    // ---- 3. trim

    @Test
    public void trimSetsInAndOutAtThePlayheadAndOkWritesThem() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        // Tile 0 opens the trim tool on the one picked video.
        VideoEditorActivity editor = editor(0, 0);
        // After about a second of playback, the position becomes the in point.
        play(editor, 1000);
        long in = position();
        tap(editor.findViewById(R.id.tv_setleft));
        // Two more seconds of playback give the out point, so with in near 1000000 the cut is near
        // 2000000 long.
        play(editor, 2000);
        long out = position();
        tap(editor.findViewById(R.id.tv_setright));
        tap(editor.findViewById(R.id.ivFilterTableOk));
        // OK closes the tool and writes the marks into the clip.
        assertNull(tool(editor));
        assertTrue(in > 0 && out > in);
        assertEquals(in, clips().get(0).getTrimIn());
        assertEquals(out, clips().get(0).getTrimOut());
        // The timeline is now only the kept range, out minus in.
        assertEquals(out - in, MainVideoTimelineHelper.getTimeline().getDuration());
    }

    @Test
    public void trimKeepsInAndOutOneFrameApart() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(0, 0);
        // The fine-cut strip under the preview; dragging it moves the playhead.
        View strip = editor.findViewById(R.id.cut_fine);
        // 100 px to the left moves the playhead to a later time, which becomes the in point.
        drag(strip, 100);
        long in = position();
        tap(editor.findViewById(R.id.tv_setleft));
        // the playhead back at the in point: refused
        tap(editor.findViewById(R.id.tv_setright));
        // Setting the out point at the in point is refused with this toast.
        assertEquals("裁剪结束位置不能小于起始位置", toast());
        // A 1 px drag lands the playhead strictly inside the 40000 µs (40 ms) after the in point.
        drag(strip, 1);
        assertTrue(position() > in && position() < in + 40000);
        tap(editor.findViewById(R.id.tv_setright));
        tap(editor.findViewById(R.id.ivFilterTableOk));
        assertEquals(in, clips().get(0).getTrimIn());
        // The out point is then stored as in + 40000, not at the playhead, so in and out never end
        // up closer than that.
        assertEquals(in + 40000, clips().get(0).getTrimOut());
    }

    /** A finger drags the strip this many pixels to the left (later times come under the line). */
    private static void drag(View strip, int dx) {
        // Touch slop is added to dx so the move clears the slop and counts as a drag. With a slop
        // of 16 and dx 100, the finger goes from x 500 to 384.
        int slop = ViewConfiguration.get(strip.getContext()).getScaledTouchSlop();
        int[] xs = {500, 500 - slop - dx, 500 - slop - dx};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // Events are 1000 ms apart at y 10, so the gesture reads as a slow drag rather than a
            // fling.
            MotionEvent event = MotionEvent.obtain(0, i * 1000, actions[i], xs[i], 10, 0);
            strip.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets the strip update the timeline position before the caller reads it.
        idle(200);
    }

    // ---- 4. split, copy, delete

    @Test
    public void splitCopyAndDeleteTheClipAtThePlayhead() throws IOException {
        String a = video("DCIM/a.mp4", 6000, 1000);
        // Tile 1 opens the editor with no tool panel open.
        VideoEditorActivity editor = editor(1, 0);
        assertNull(tool(editor));
        play(editor, 2000);
        // The playhead after 2 s of playback; the split happens here.
        long at = position();
        tab(editor, 1);
        // Split gives 0..at and at..6000000 from the one clip.
        assertEquals(2, clips().size());
        assertEquals(at, clips().get(0).getTrimOut());
        assertEquals(at, clips().get(1).getTrimIn());
        assertEquals(6000000, clips().get(1).getTrimOut());
        // Copy appends a clip that starts at the split point, like the clip now under the
        // playhead.
        tab(editor, 6);
        assertEquals(3, clips().size());
        assertEquals(at, clips().get(2).getTrimIn());
        // With at = 2000000, the timeline becomes 6000000 + 4000000 = 10000000.
        assertEquals(6000000 + 6000000 - at, MainVideoTimelineHelper.getTimeline().getDuration());
        tab(editor, 7);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.delete_hint), ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        // Deleting after the confirm removes one clip and brings the length back to 6000000.
        tap(confirm.findViewById(R.id.tv_ensure));
        assertEquals(2, clips().size());
        assertEquals(6000000, MainVideoTimelineHelper.getTimeline().getDuration());
    }

    @Test
    public void theOnlyClipIsNotDeleted() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(1, 0);
        // With one clip, delete only shows the one_video_hint toast and keeps the clip.
        tab(editor, 7);
        assertEquals(string(R.string.one_video_hint), toast());
        assertEquals(1, clips().size());
    }

    // ---- 5. speed

    /** Drags the speed bar to this place (0..100) as the user would. */
    private static void drag(VideoEditorActivity editor, int progress) {
        SeekBar bar = editor.findViewById(R.id.seek_speed);
        // setProgress alone reports fromUser false, so the listener is also called with true, as a
        // real drag would report it.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        // Lets the speed change reach the timeline.
        idle(100);
    }

    @Test
    public void speedTileDoublesTheSpeedOfAllClips() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        // The newer b is item 0 of "all" and a is item 1, so picks 1, 0 give a (6 s) then b (4 s).
        video("DCIM/b.mp4", 4000, 1000);
        VideoEditorActivity editor = editor(2, 1, 0);
        assertTrue(tool(editor) instanceof VideoNewSpeedFragment);
        // Progress 25 means 2x for the selected first clip, so a plays in 3000000 and b stays at
        // 4000000.
        drag(editor, 25);
        assertEquals(2f, clips().get(0).getSpeed(), 0);
        assertEquals(3000000 + 4000000, MainVideoTimelineHelper.getTimeline().getDuration());
        // "Apply to all" then OK gives b 2x as well: 3000000 + 2000000 = 5000000.
        tap(editor.findViewById(R.id.tv_speed_all));
        tap(editor.findViewById(R.id.ivFilterTableOk));
        assertEquals(2f, clips().get(1).getSpeed(), 0);
        assertEquals(3000000 + 2000000, MainVideoTimelineHelper.getTimeline().getDuration());
    }

    @Test
    public void speedBackRestoresTheOldSpeed() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(2, 0);
        // Progress 100 means 8x.
        drag(editor, 100);
        assertEquals(8f, clips().get(0).getSpeed(), 0);
        // Back undoes the change, back to 1x and 6000000, and closes the tool.
        tap(editor.findViewById(R.id.ivFilterTableBack));
        assertEquals(1f, clips().get(0).getSpeed(), 0);
        assertEquals(6000000, MainVideoTimelineHelper.getTimeline().getDuration());
        assertNull(tool(editor));
    }

    // ---- 6. captions

    /** Text tab -> add -> this text typed and confirmed. */
    private static Dialog addCaption(VideoEditorActivity editor, String text) {
        // The text tab, the add button, then the input dialog. The dialog is returned so callers
        // can check whether it closed.
        tab(editor, 2);
        tap(editor.findViewById(R.id.flTxtAdd));
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.et_input)).setText(text);
        tap(input.findViewById(R.id.tv_ok));
        return input;
    }

    private static void pick(VideoEditorActivity editor, int list, int item) {
        RecyclerView rv = editor.findViewById(list);
        // The list is laid out first so the holder at that position exists to be tapped.
        layout(rv);
        tap(rv.findViewHolderForAdapterPosition(item).itemView);
    }

    /** The user drags this bar to this place. */
    private static void slide(Activity screen, int bar, int progress) {
        SeekBar seek = screen.findViewById(bar);
        // Same user-drag imitation as the speed bar, for any bar on any screen, but without an
        // idle afterwards.
        seek.setProgress(progress);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, progress, true);
    }

    private static String save(VideoEditorActivity editor, String name) throws IOException {
        // The rename-and-export sequence; the 1000 ms idle covers the whole export.
        tap(editor.findViewById(R.id.batch_action_right));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.etName)).setText(name);
        rename.findViewById(R.id.dlg_right_btn).performClick();
        idle(1000);
        // The save screen's path must be videoEditDir plus the name plus ".mp4". The file is
        // returned as UTF-8 text.
        String path = shadowOf(editor).getNextStartedActivity().getStringExtra("path");
        assertEquals(FileNameUtils.videoEditDir + name + ".mp4", path);
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    @Test
    public void captionAddedStyledAndBurntIntoTheSavedVideo() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(-1, 0);
        // The input dialog closes on a valid text, and one caption is added.
        assertTrue(!addCaption(editor, "Hello").isShowing());
        assertEquals(1, TimelineData.instance().getCaptionData().size());
        CaptionInfo caption = TimelineData.instance().getCaptionData().get(0);
        assertEquals("Hello", caption.getText());

        tap(editor.findViewById(R.id.flTxtEdit));
        assertTrue(tool(editor) instanceof VideoNewTxtEditFragment);
        // The colour at index 3 of the text colour list, to compare with the caption's colour
        // after picking row 3.
        String colour = TxtTypedefHelper.getTextColors().get(3).txtColor;
        pick(editor, R.id.rv_txt_color_txt, 3);
        // Bar value 30 ends up as caption alpha 70.
        slide(editor, R.id.seek_txt_color_txt, 30);
        // The stroke page: colour row 5 and a width of 12 switch the outline on.
        tap(editor.findViewById(R.id.tv_txt_color_stroke));
        pick(editor, R.id.rv_txt_color_stroke, 5);
        slide(editor, R.id.seek_txt_color_stroke_wh, 12);
        ((TabLayout) editor.findViewById(R.id.tab_txt_input)).getTabAt(1).select();
        idle(100);
        pick(editor, R.id.rvTtf, 1);
        // After these three toggles the caption is bold and italic, and the saved text has a
        // shadow.
        tap(editor.findViewById(R.id.tvTxtJc));
        tap(editor.findViewById(R.id.tvTxtXt));
        tap(editor.findViewById(R.id.tvTxtYy));
        tap(editor.findViewById(R.id.ivFilterTableOk));
        // OK closes the panel and writes the style into the caption data.
        assertNull(tool(editor));
        caption = TimelineData.instance().getCaptionData().get(0);
        assertEquals(colour, caption.getCaptionColor());
        assertEquals(70, caption.getCaptionColorAlpha());
        assertTrue(caption.isHasOutline());
        assertEquals(12f, caption.getOutlineWidth(), 0);
        assertTrue(caption.getCaptionFont().startsWith("assets:/ttf"));
        assertTrue(caption.isBold() && caption.isItalic());

        String description = save(editor, "titled");
        System.out.println(description);
        // The caption spans 0..4000000 in the saved text, followed by its font path.
        assertTrue(description, description.contains("caption: \"Hello\" at 0..4000000 font " + caption.getCaptionFont()));
        assertTrue(description, description.contains(" bold italic outline "));
        assertTrue(description, description.contains(" shadow "));
    }

    @Test
    public void emptyCaptionTextIsRefused() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(-1, 0);
        // Text of only spaces counts as empty: a toast, and the dialog stays open.
        Dialog input = addCaption(editor, "  ");
        assertEquals("输入内容不能为空！", toast());
        assertTrue(input.isShowing());
    }

    @Test
    public void captionDeletedFromTheTextRow() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(-1, 0);
        addCaption(editor, "Bye");
        // Delete removes the caption from TimelineData and from the timeline itself.
        tap(editor.findViewById(R.id.flTxtDelete));
        assertEquals(0, TimelineData.instance().getCaptionData().size());
        assertNull(MainVideoTimelineHelper.getTimeline().getFirstCaption());
    }

    @Test
    public void draggingTheCaptionBoxMovesTheCaption() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(-1, 0);
        addCaption(editor, "Move me");
        // The caption's translation on the timeline, before the drag.
        NvsTimelineCaption caption = MainVideoTimelineHelper.getTimeline().getFirstCaption();
        PointF before = caption.getCaptionTranslation();
        View box = editor.findViewById(R.id.draw_rect);
        System.out.println("box " + box.getWidth() + "x" + box.getHeight() + " " + box.isShown() + " " + caption.getBoundingRectangleVertices());
        // The gesture starts at the centre of the drag box and moves by +30,+20, then to +60,+40,
        // then lifts there.
        float x = box.getWidth() / 2f;
        float y = box.getHeight() / 2f;
        float[][] points = {{x, y}, {x + 30, y + 20}, {x + 60, y + 40}, {x + 60, y + 40}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events are 100 ms apart, a steady drag through the box's own touch handling.
            MotionEvent event = MotionEvent.obtain(0, i * 100, actions[i], points[i][0], points[i][1], 0);
            box.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(100);
        PointF after = caption.getCaptionTranslation();
        System.out.println("moved " + before + " -> " + after);
        // The caption moved right, and TimelineData holds the same x as the timeline caption, to
        // within 0.01.
        assertTrue(after.x > before.x);
        assertEquals(after.x, TimelineData.instance().getCaptionData().get(0).getTranslation().x, 0.01);
    }

    // ---- 7. background music

    /** Finds the first view of this type under the root. */
    private static <V extends View> V find(View root, Class<V> type) {
        // Depth-first and root first, returning the first view of the type, or null when the
        // subtree has none.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger taps the music / voice row of this index under the thumbnails. */
    private static void tapRow(VideoEditorActivity editor, int index) {
        // The music and voice rows sit under child 0, then its child 1, of the MainVoiceShowView;
        // index chooses the row.
        MainVoiceShowView rows = find(editor.getWindow().getDecorView(),
                MainVoiceShowView.class);
        View row = ((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getChildAt(index);
        int[] at = new int[2];
        int[] origin = new int[2];
        row.getLocationInWindow(at);
        rows.getLocationInWindow(origin);
        // Converts the row's window position into the rows view's own coordinates, 2 px inside its
        // top-left. A row at (300, 900) under a view at (0, 850) gives (302, 52).
        float x = at[0] - origin[0] + 2;
        float y = at[1] - origin[1] + 2;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP share the same time and point, so the view sees a tap, not a drag.
            MotionEvent event = MotionEvent.obtain(0, 50, action, x, y, 0);
            rows.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(600);
    }

    /** The screen the editor opened for a result, shown over the editor. */
    private static <A extends Activity> A opened(VideoEditorActivity editor, Class<A> type) {
        // The last editor is paused and stopped, as leaving it for the new screen would do.
        EDITORS.get(EDITORS.size() - 1).pause().stop();
        // peek leaves the intent queued, so answer() can take the same request later. opened()
        // must therefore come before answer().
        Intent intent = shadowOf(editor).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A screen = Robolectric.buildActivity(type, intent).setup().get();
        idle(300);
        return screen;
    }

    /** The screen's answer handed back to the editor, which comes to the front again. */
    private static void answer(VideoEditorActivity editor, Activity screen) {
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The request is consumed and the screen's result code and data go to the editor's
        // onActivityResult. The editor is then started and resumed again.
        shadowOf(editor).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        EDITORS.get(EDITORS.size() - 1).start().resume();
        idle(500);
    }

    @Test
    public void musicTileAddsLocalMusicAtThePlayheadAndTheSaveHoldsIt() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        // A 10 s song in the Music folder; the music picker reads it on a worker thread.
        String song = media("Music/song.mp3", MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, 10000, 5000);
        // Tile 3 opens the editor and, from it, the music picker for a result.
        VideoEditorActivity editor = editor(3, 0);
        VideoMusicSelectActivity select = opened(editor, VideoMusicSelectActivity.class);
        RecyclerView list = select.findViewById(R.id.rv_music);
        // the songs are read on a worker thread
        waitFor(() -> items(list) > 0);
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        // The first tap selects the row; tv_select then confirms it as the result.
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_select));
        answer(editor, select);

        assertEquals(1, TimelineData.instance().getMusicData().size());
        MusicInfo music = TimelineData.instance().getMusicData().get(0);
        assertEquals(song, music.getFilePath());
        assertEquals(0, music.getInPoint());
        // cut at the end of the 6 s video, 1 s fades
        assertEquals(6000000, music.getTrimOut());
        assertEquals(1000000, music.getFadeInDuration());
        assertEquals(1000000, music.getFadeOutDuration());
        String description = save(editor, "scored");
        // The saved text lists the song's path with its trim.
        assertTrue(description, description.contains(song + " trim 0..6000000"));
    }

    @Test
    public void musicEditedThenDeleted() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        media("Music/song.mp3", MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, 10000, 5000);
        VideoEditorActivity editor = editor(3, 0);
        VideoMusicSelectActivity select = opened(editor, VideoMusicSelectActivity.class);
        RecyclerView list = select.findViewById(R.id.rv_music);
        // the songs are read on a worker thread
        waitFor(() -> items(list) > 0);
        layout(list);
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_select));
        answer(editor, select);

        // Selects the music row so the music actions act on it.
        tapRow(editor, 0);
        tap(editor.findViewById(R.id.flMusicEdit));
        VideoMusicEditActivity edit = opened(editor, VideoMusicEditActivity.class);
        // Volume 50 gives 0.5; fade bars of 20 and 35 give 2000000 and 3000000.
        slide(edit, R.id.sb_music_volem, 50);
        slide(edit, R.id.seekDin, 20);
        slide(edit, R.id.seekDout, 35);
        // Dragging the cut strip moves the edit screen's playhead; set-left makes it the music's
        // trim-in.
        drag(edit.findViewById(R.id.musicCutFine), 50);
        long in = edit.getTimelineCurrentPosition();
        tap(edit.findViewById(R.id.tv_setleft));
        // The edit screen's right button returns the result that answer() hands to the editor.
        tap(edit.findViewById(R.id.batch_action_right));
        answer(editor, edit);
        MusicInfo music = TimelineData.instance().getMusicData().get(0);
        assertEquals(0.5f, music.getVolume(), 0);
        assertEquals(2000000, music.getFadeInDuration());
        assertEquals(3000000, music.getFadeOutDuration());
        assertEquals(in, music.getTrimIn());
        // the row stays selected
        tap(editor.findViewById(R.id.flMusicDelete));
        // The confirm dialog's ensure removes the music.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure));
        assertEquals(0, TimelineData.instance().getMusicData().size());
    }

    @Test
    public void musicFromAnotherVideosSoundIsPlacedAtThePlayhead() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        video("DCIM/b.mp4", 3000, 1000);
        // The newer b is item 0 of "all", so picking item 1 opens a alone.
        VideoEditorActivity editor = editor(-1, 1);
        play(editor, 1000);
        long at = position();
        // The music tab opens the music picker, where the video-sound button leads to a video
        // list.
        tab(editor, 4);
        VideoMusicSelectActivity select = opened(editor, VideoMusicSelectActivity.class);
        tap(select.findViewById(R.id.tv_video_music));
        Intent toVideos = shadowOf(select).getNextStartedActivityForResult().intent;
        // The video list is opened with "type" 1602.
        assertEquals(1602, toVideos.getIntExtra("type", 0));
        MusicVideoSelectActivity videos = Robolectric.buildActivity(MusicVideoSelectActivity.class, toVideos).setup().get();
        RecyclerView grid = videos.findViewById(R.id.rvAllVideo);
        // Both made videos show up there; the first is opened in the sound screen.
        waitFor(() -> items(grid) == 2);
        layout(grid);
        tap(grid.findViewHolderForAdapterPosition(0).itemView);
        Intent toSound = shadowOf(videos).getNextStartedActivityForResult().intent;
        MusicRecognitionActivity sound = Robolectric.buildActivity(MusicRecognitionActivity.class, toSound).setup().get();
        idle(500);
        // the saved sound as the device's media reader reads it
        String saved = FileNameUtils.musicDir + "voice.m4a";
        // The reader must know the saved sound's 3000 ms before the save, since it sets the
        // music's trimOut of 3000000.
        ShadowMediaMetadataRetriever.addMetadata(saved, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        tap(sound.findViewById(R.id.batch_action_right));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.etName)).setText("voice");
        rename.findViewById(R.id.dlg_right_btn).performClick();
        idle(1000);
        // The sound screen returns the saved path.
        assertEquals(saved, shadowOf(sound).getResultIntent().getStringExtra("path"));
        // Results go back down the chain: sound to videos, videos to the music picker, picker to
        // the editor.
        shadowOf(videos).receiveResult(toSound, shadowOf(sound).getResultCode(), shadowOf(sound).getResultIntent());
        shadowOf(select).receiveResult(toVideos, shadowOf(videos).getResultCode(), shadowOf(videos).getResultIntent());
        answer(editor, select);

        MusicInfo music = TimelineData.instance().getMusicData().get(0);
        assertEquals(saved, music.getFilePath());
        // The music starts at the playhead reached before the music tab was opened, not at 0.
        assertEquals(at, music.getInPoint());
        assertEquals(3000000, music.getTrimOut());
    }

    // ---- 8. voice-over

    /** Voice tile -> the editor's voice tool: one take of about this long, recording until tapped again. */
    private static VideoEditorActivity voiceOver(long ms) throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        // Tile 4 opens the editor with the voice tool.
        VideoEditorActivity editor = editor(4, 0);
        assertTrue(tool(editor) instanceof VideoNewRecordFragment);
        // the user has let the app use Do Not Disturb
        shadowOf((NotificationManager) editor.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        View record = editor.findViewById(R.id.rlRecord);
        // The first tap starts a take and selects the button; the second stops it.
        tap(record);
        assertTrue(record.isSelected());
        // The shadow recorder's length is the uptime between start and stop, which this idle and
        // the tap idles advance.
        idle(ms);
        tap(record);
        assertFalse(record.isSelected());
        return editor;
    }

    @Test
    public void voiceTileRecordsATakeThatTheSaveHolds() throws IOException {
        VideoEditorActivity editor = voiceOver(1500);
        // After a take, OK shows; tapping it closes the tool and stores the take.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ivFilterTableOk).getVisibility());
        tap(editor.findViewById(R.id.ivFilterTableOk));
        assertNull(tool(editor));
        assertEquals(1, TimelineData.instance().getRecordAudioData().size());
        RecordAudioInfo take = (RecordAudioInfo) TimelineData.instance().getRecordAudioData().get(0);
        // The take starts at 0 and ends at the playhead where recording stopped.
        assertEquals(0, take.getInPoint());
        // the take ends where the playhead stopped
        assertEquals(position(), take.getOutPoint());
        // About 1.5 s of recording, at least 1000000 in timeline units.
        assertTrue(take.getTrimOut() >= 1000000);
        assertTrue(take.getPath().endsWith(".m4a"));
        // The voice row appears under the thumbnails once a take exists.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llRecod).getVisibility());
        String description = save(editor, "spoken");
        // The saved text lists the take's path and its full trim.
        assertTrue(description, description.contains(take.getPath() + " trim 0.." + take.getTrimOut()));
    }

    @Test
    public void voiceTakeUndone() throws IOException {
        VideoEditorActivity editor = voiceOver(1500);
        // Undo removes the take and brings the record button back, so OK stores nothing.
        tap(editor.findViewById(R.id.ivRecall));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rlRecord).getVisibility());
        tap(editor.findViewById(R.id.ivFilterTableOk));
        assertEquals(0, TimelineData.instance().getRecordAudioData().size());
    }

    @Test
    public void voiceTakeEditedThenDeleted() throws IOException {
        VideoEditorActivity editor = voiceOver(2000);
        tap(editor.findViewById(R.id.ivFilterTableOk));
        RecordAudioInfo take = (RecordAudioInfo) TimelineData.instance().getRecordAudioData().get(0);
        // The take's full length, which the edit must keep as its out point.
        long out = take.getTrimOut();
        tap(editor.findViewById(R.id.flRecodEdit));
        VideoMusicEditActivity edit = opened(editor, VideoMusicEditActivity.class);
        CutFineView range = edit.findViewById(R.id.musicCutFine);
        // The edit screen opens on the take's own range and at full volume, 100.
        assertEquals(out, range.getOutPoint());
        assertEquals(100, ((SeekBar) edit.findViewById(R.id.sb_music_volem)).getProgress());
        // Volume 30 gives 0.3; a 50 px drag and set-left give a trim-in above 0.
        slide(edit, R.id.sb_music_volem, 30);
        drag(range, 50);
        long in = edit.getTimelineCurrentPosition();
        tap(edit.findViewById(R.id.tv_setleft));
        tap(edit.findViewById(R.id.batch_action_right));
        answer(editor, edit);
        // The edit changes the same RecordAudioInfo object held in TimelineData.
        assertEquals(0.3f, take.getVolume(), 0.001);
        assertTrue(in > 0);
        assertEquals(in, take.getTrimIn());
        assertEquals(out, take.getTrimOut());
        // opened again, the screen shows the take's own range, and confirming keeps it
        tap(editor.findViewById(R.id.flRecodEdit));
        edit = opened(editor, VideoMusicEditActivity.class);
        // Reopened, the strip shows {in, out}, and confirming without changes keeps range and
        // volume.
        assertArrayEquals(new long[]{in, out}, ((CutFineView) edit.findViewById(R.id.musicCutFine)).getInpointOutpoint());
        tap(edit.findViewById(R.id.batch_action_right));
        answer(editor, edit);
        assertEquals(in, take.getTrimIn());
        assertEquals(out, take.getTrimOut());
        assertEquals(0.3f, take.getVolume(), 0.001);

        // Delete with the confirm leaves no takes.
        tap(editor.findViewById(R.id.flRecodDelete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure));
        assertEquals(0, TimelineData.instance().getRecordAudioData().size());
    }

    // ---- 9. mute the original sound

    @Test
    public void originalSoundMutedInTheSave() throws IOException {
        String a = video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(-1, 0);
        // The sound button mutes the clips' own sound and stays selected.
        tap(editor.findViewById(R.id.tvVoice));
        assertTrue(editor.findViewById(R.id.tvVoice).isSelected());
        String description = save(editor, "quiet");
        // The main video track is saved with volume 0.0/0.0, and its first clip is the picked
        // file.
        assertTrue(description, description.contains("video track 1 volume 0.0/0.0 (value_videotrack_main)\n  clip 0: " + a));
    }
}
