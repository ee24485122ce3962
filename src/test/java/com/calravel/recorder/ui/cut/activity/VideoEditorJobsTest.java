package com.calravel.recorder.ui.cut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.activity.MainActivity;
import com.calravel.recorder.ui.cut.MainVideoTimelineHelper;
import com.calravel.recorder.ui.cut.fragment.VideoNewCutFragment;
import com.calravel.recorder.ui.cut.fragment.VideoNewRecordFragment;
import com.calravel.recorder.ui.cut.fragment.VideoNewSpeedFragment;
import com.calravel.recorder.ui.service.RecordBackService;
import com.calravel.recorder.ui.service.WindowService;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 13, the video editor's jobs, each run from the started app (edit tab -> tool tile -> picker
 * -> editor) on videos and photos made here, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorJobsTest {

    /** The system's media library: id, media type, path, duration ms, size. */
    private static final List<Object[]> MEDIA = new ArrayList<>();

    /** The system's media library as the pickers query it (MediaStore.Files). */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : MEDIA) {
                if (Arrays.asList(args).contains(String.valueOf(row[1]))) {
                    cursor.addRow(new Object[]{row[0], row[1], row[2], row[3], row[0], new File((String) row[2]).getName(), row[4], 640, 360});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Editors opened by a test; the user leaves them at its end. */
    private static final List<ActivityController<VideoEditorActivity>> EDITORS = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<VideoEditorActivity> editor : EDITORS) {
            editor.pause().stop().destroy();
        }
        EDITORS.clear();
    }

    @Before
    public void setUp() {
        MEDIA.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // a device with its shared storage in place; its player reads a saved file as a 1 s video
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the user allows storage and the microphone when asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    private static File file(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        return file;
    }

    /** A video as the device's media reader reports it: 640x360, this long, with a frame. */
    private static String video(String name, long ms, long size) throws IOException {
        File file = file(name);
        new FileOutputStream(file).close();
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addFrame(path, 40000, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        MEDIA.add(new Object[]{MEDIA.size() + 1, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, path, ms, size});
        return path;
    }

    private static String photo(String name) throws IOException {
        File file = file(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MEDIA.add(new Object[]{MEDIA.size() + 1, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, file.getPath(), 0L, file.length()});
        return file.getPath();
    }

    /** Lets this much time pass; loads on worker threads finish meanwhile. */
    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException ignored) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A tap at a user's pace (the app drops a second tap within 500 ms). */
    private static void tap(View view) {
        view.performClick();
        idle(600);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The main screen; the system starts its two services and hands their binders over. */
    private static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : Arrays.<Class<? extends Service>>asList(RecordBackService.class, WindowService.class)) {
            Intent intent = new Intent(app, type);
            IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Edit tab -> the tool tile at this index (-1: the "edit a video" button): the picker it opens, with its media loaded. */
    private static VideoPhotoVideoSelectActivity picker(int tile) {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.flEdit));
        if (tile < 0) {
            tap(main.findViewById(R.id.flVideoCut));
        } else {
            RecyclerView tiles = main.findViewById(R.id.rvVideoCut);
            layout(tiles);
            tap(tiles.findViewHolderForAdapterPosition(tile).itemView);
        }
        VideoPhotoVideoSelectActivity picker = Robolectric.buildActivity(VideoPhotoVideoSelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle(300);
        return picker;
    }

    /** The grid of the picker's current tab. */
    private static RecyclerView grid(VideoPhotoVideoSelectActivity picker) {
        ViewPager pager = picker.findViewById(R.id.vp_select);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        RecyclerView grid = page.getView().findViewById(R.id.rvAllVideoPhoto);
        layout(grid);
        return grid;
    }

    private static TextView badge(VideoPhotoVideoSelectActivity picker, int item) {
        return grid(picker).findViewHolderForAdapterPosition(item).itemView.findViewById(R.id.tvPosition);
    }

    /** Picks these items of the "all" tab in this order and goes on: the editor opened on them. */
    private static VideoEditorActivity next(VideoPhotoVideoSelectActivity picker, int... items) {
        ((ViewPager) picker.findViewById(R.id.vp_select)).setCurrentItem(2, false);
        idle(100);
        for (int item : items) {
            tap(grid(picker).findViewHolderForAdapterPosition(item).itemView);
        }
        tap(picker.findViewById(R.id.tvNext));
        Intent intent = shadowOf(picker).getNextStartedActivity();
        ActivityController<VideoEditorActivity> controller = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup();
        EDITORS.add(controller);
        idle(500);
        return controller.get();
    }

    private static VideoEditorActivity editor(int tile, int... items) {
        return next(picker(tile), items);
    }

    /** The editor's open tool panel (null when none is open). */
    private static Fragment tool(VideoEditorActivity editor) {
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.flFunction && fragment.isVisible() && fragment.getView() != null
                    && !fragment.getClass().getSimpleName().equals("VideoEmptyFragment")) {
                return fragment;
            }
        }
        return null;
    }

    /** The editor's tab of this index (0 trim, 1 split, 2 text, 3 speed, 4 music, 5 voice, 6 copy, 7 delete). */
    private static void tab(VideoEditorActivity editor, int index) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.crMainTable)).getChildAt(0);
        tap(tabs.getChildAt(index));
    }

    /** Plays for this long with the play button, then pauses. */
    private static void play(VideoEditorActivity editor, long ms) {
        editor.findViewById(R.id.ivControll).performClick();
        idle(ms);
        tap(editor.findViewById(R.id.ivControll));
    }

    private static long position() {
        return com.meicam.sdk.NvsStreamingContext.getInstance().getTimelineCurrentPosition(MainVideoTimelineHelper.getTimeline());
    }

    private static List<ClipInfo> clips() {
        return TimelineData.instance().getClipInfoData();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // ---- 1. select media

    @Test
    public void trimTileOpensPickerThenEditorOnTheNumberedPicksWithTrimOpen() throws IOException {
        String a = video("DCIM/a.mp4", 6000, 1000);
        String p = photo("Pictures/p.png");
        VideoPhotoVideoSelectActivity picker = picker(0);
        TabLayout tabs = picker.findViewById(R.id.tab_title);
        assertEquals(string(R.string.clip_video_select_video), tabs.getTabAt(0).getText());
        assertEquals(string(R.string.clip_video_select_photo), tabs.getTabAt(1).getText());
        assertEquals(string(R.string.clip_video_select_all), tabs.getTabAt(2).getText());
        ((ViewPager) picker.findViewById(R.id.vp_select)).setCurrentItem(2, false);
        idle(100);
        tap(grid(picker).findViewHolderForAdapterPosition(1).itemView);
        tap(grid(picker).findViewHolderForAdapterPosition(0).itemView);
        assertEquals("1", badge(picker, 1).getText().toString());
        assertEquals("2", badge(picker, 0).getText().toString());

        VideoEditorActivity editor = next(picker);
        assertEquals(p, clips().get(0).getFilePath());
        assertEquals(a, clips().get(1).getFilePath());
        assertEquals(4000000, clips().get(0).getTrimOut());
        assertTrue(clips().get(0).isPhoto());
        assertEquals(6000000, clips().get(1).getFile_duration());
        // the trim tool shows the first pick alone
        assertTrue(tool(editor) instanceof VideoNewCutFragment);
        assertEquals(4000000, MainVideoTimelineHelper.getTimeline().getDuration());
    }

    @Test
    public void pickerRefusesAnEmptySelection() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        VideoPhotoVideoSelectActivity picker = picker(0);
        tap(picker.findViewById(R.id.tvNext));
        assertEquals(string(R.string.video_select_empty), toast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void pickerRefusesPicksLargerThanTheFreeSpace() throws IOException {
        video("DCIM/big.mp4", 6000, 1L << 50);
        VideoPhotoVideoSelectActivity picker = picker(0);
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
        tap(title);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.rlSelectF).getVisibility());
        RecyclerView folders = picker.findViewById(R.id.rvSelectF);
        layout(folders);
        // "all", then one row per folder
        assertEquals(3, folders.getAdapter().getItemCount());
        tap(folders.findViewHolderForAdapterPosition(2).itemView);
        assertEquals(View.GONE, picker.findViewById(R.id.rlSelectF).getVisibility());
        assertEquals(new File(p).getParent(), title.getText().toString());
        assertEquals(0, grid(picker).getAdapter().getItemCount());
        ((ViewPager) picker.findViewById(R.id.vp_select)).setCurrentItem(1, false);
        idle(100);
        assertEquals(1, grid(picker).getAdapter().getItemCount());
    }

    // ---- 2. the editor shell: play, tabs, save

    @Test
    public void editorPlaysAndSavesTheEditAsAFileWithItsRowThenShowsIt() throws Exception {
        String a = video("DCIM/a.mp4", 6000, 1000);
        List<Object> posted = new ArrayList<>();
        com.syrifen.liblibrary.http.rx.RxBus.getInstance().toObservable(Integer.class).subscribe(posted::add);
        VideoEditorActivity editor = editor(-1, 0);
        assertNull(tool(editor));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.crMainTable)).getChildAt(0);
        assertEquals(8, tabs.getChildCount());

        editor.findViewById(R.id.ivControll).performClick();
        idle(1000);
        assertTrue(editor.findViewById(R.id.ivControll).isSelected());
        tap(editor.findViewById(R.id.ivControll));
        assertTrue(!editor.findViewById(R.id.ivControll).isSelected());
        assertEquals("00:00:01/00:00:06", ((TextView) editor.findViewById(R.id.tvTime)).getText().toString());

        tap(editor.findViewById(R.id.batch_action_right));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.etName)).setText("mine");
        rename.findViewById(R.id.dlg_right_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.calravel.recorder.ui.dialog.SaveProgressDialog);
        idle(1000);

        File saved = file("RecordZz/edit/video/mine.mp4");
        String description = new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8");
        assertTrue(description, description.contains(a + " trim 0..6000000 speed 1.0"));
        assertTrue(file("DCIM/Camera/mine.mp4").isFile());
        assertEquals("已为您导出到相册", toast());
        final List<com.calravel.recorder.bean.RecordBean> rows = new ArrayList<>();
        com.calravel.recorder.db.DbHelper.getInstance().selectAllRecords(rows::addAll);
        idle(100);
        assertEquals(1, rows.size());
        assertEquals(saved.getPath(), rows.get(0).path);
        assertEquals("mine", rows.get(0).title);
        assertEquals(100, rows.get(0).isOver);
        assertTrue(posted.contains(1012));

        Intent show = shadowOf(editor).getNextStartedActivity();
        assertEquals(saved.getPath(), show.getStringExtra("path"));
        VideoSaveShowActivirty shown = Robolectric.buildActivity(VideoSaveShowActivirty.class, show).setup().get();
        assertEquals(com.syrifen.liblibrary.utils.file.FileUtils.formatFileSize(saved.length()),
                ((TextView) shown.findViewById(R.id.tvSize)).getText().toString());
        tap(shown.findViewById(R.id.tvShare));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(shown).getNextStartedActivity().getAction());
        tap(shown.findViewById(R.id.tvToMain));
        assertEquals(MainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingTheSaveWritesNothingAndOffersToStartAgain() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(-1, 0);
        tap(editor.findViewById(R.id.batch_action_right));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.etName)).setText("mine");
        rename.findViewById(R.id.dlg_right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        idle(1000);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.on_video_cancle), ((TextView) again.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(!file("RecordZz/edit/video/mine.mp4").exists());
        again.findViewById(R.id.tv_ensure).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.calravel.recorder.ui.dialog.RenameDialog);
    }

    @Test
    public void saveAfterARecordingExportNeedsVip() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(-1, 0);
        // the export flag as a fresh install holds it (MainActivity clears it on each start)
        com.syrifen.liblibrary.db.sp.SpUtil.putBoolean("record", "nead_daochu", true);
        tap(editor.findViewById(R.id.batch_action_right));
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.calravel.recorder.ui.cut.dialog.NeadRewardDialog);
    }

    // ---- 3. trim

    @Test
    public void trimSetsInAndOutAtThePlayheadAndOkWritesThem() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(0, 0);
        play(editor, 1000);
        long in = position();
        tap(editor.findViewById(R.id.tv_setleft));
        play(editor, 2000);
        long out = position();
        tap(editor.findViewById(R.id.tv_setright));
        tap(editor.findViewById(R.id.ivFilterTableOk));
        assertNull(tool(editor));
        assertTrue(in > 0 && out > in);
        assertEquals(in, clips().get(0).getTrimIn());
        assertEquals(out, clips().get(0).getTrimOut());
        assertEquals(out - in, MainVideoTimelineHelper.getTimeline().getDuration());
    }

    @Test
    public void trimKeepsInAndOutOneFrameApart() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(0, 0);
        View strip = editor.findViewById(R.id.cut_fine);
        drag(strip, 100);
        long in = position();
        tap(editor.findViewById(R.id.tv_setleft));
        // the playhead back at the in point: refused
        tap(editor.findViewById(R.id.tv_setright));
        assertEquals("裁剪结束位置不能小于起始位置", toast());
        drag(strip, 1);
        assertTrue(position() > in && position() < in + 40000);
        tap(editor.findViewById(R.id.tv_setright));
        tap(editor.findViewById(R.id.ivFilterTableOk));
        assertEquals(in, clips().get(0).getTrimIn());
        assertEquals(in + 40000, clips().get(0).getTrimOut());
    }

    /** A finger drags the strip this many pixels to the left (later times come under the line). */
    private static void drag(View strip, int dx) {
        int slop = android.view.ViewConfiguration.get(strip.getContext()).getScaledTouchSlop();
        int[] xs = {500, 500 - slop - dx, 500 - slop - dx};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(0, i * 1000, actions[i], xs[i], 10, 0);
            strip.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(200);
    }

    // ---- 4. split, copy, delete

    @Test
    public void splitCopyAndDeleteTheClipAtThePlayhead() throws IOException {
        String a = video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(1, 0);
        assertNull(tool(editor));
        play(editor, 2000);
        long at = position();
        tab(editor, 1);
        assertEquals(2, clips().size());
        assertEquals(at, clips().get(0).getTrimOut());
        assertEquals(at, clips().get(1).getTrimIn());
        assertEquals(6000000, clips().get(1).getTrimOut());
        tab(editor, 6);
        assertEquals(3, clips().size());
        assertEquals(at, clips().get(2).getTrimIn());
        assertEquals(6000000 + 6000000 - at, MainVideoTimelineHelper.getTimeline().getDuration());
        tab(editor, 7);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.delete_hint), ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        tap(confirm.findViewById(R.id.tv_ensure));
        assertEquals(2, clips().size());
        assertEquals(6000000, MainVideoTimelineHelper.getTimeline().getDuration());
    }

    @Test
    public void theOnlyClipIsNotDeleted() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(1, 0);
        tab(editor, 7);
        assertEquals(string(R.string.one_video_hint), toast());
        assertEquals(1, clips().size());
    }

    // ---- 5. speed

    /** Drags the speed bar to this place (0..100) as the user would. */
    private static void drag(VideoEditorActivity editor, int progress) {
        SeekBar bar = editor.findViewById(R.id.seek_speed);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        idle(100);
    }

    @Test
    public void speedTileDoublesTheSpeedOfAllClips() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        video("DCIM/b.mp4", 4000, 1000);
        VideoEditorActivity editor = editor(2, 0, 1);
        assertTrue(tool(editor) instanceof VideoNewSpeedFragment);
        drag(editor, 25);
        assertEquals(2f, clips().get(0).getSpeed(), 0);
        assertEquals(3000000 + 4000000, MainVideoTimelineHelper.getTimeline().getDuration());
        tap(editor.findViewById(R.id.tv_speed_all));
        tap(editor.findViewById(R.id.ivFilterTableOk));
        assertEquals(2f, clips().get(1).getSpeed(), 0);
        assertEquals(3000000 + 2000000, MainVideoTimelineHelper.getTimeline().getDuration());
    }

    @Test
    public void speedBackRestoresTheOldSpeed() throws IOException {
        video("DCIM/a.mp4", 6000, 1000);
        VideoEditorActivity editor = editor(2, 0);
        drag(editor, 100);
        assertEquals(8f, clips().get(0).getSpeed(), 0);
        tap(editor.findViewById(R.id.ivFilterTableBack));
        assertEquals(1f, clips().get(0).getSpeed(), 0);
        assertEquals(6000000, MainVideoTimelineHelper.getTimeline().getDuration());
        assertNull(tool(editor));
    }
}
