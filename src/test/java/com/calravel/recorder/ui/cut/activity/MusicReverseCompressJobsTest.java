/*
 * Robolectric tests that walk from the started app's edit page into the music, reverse and
 * compress tools and check the files those tools write. Media are made per test: video() and
 * song() create files through media(), register their metadata with the shadow metadata retriever
 * and player, and add rows to ScannedMediaStore, which also gives a row to every path handed to
 * the media scanner. Screens are reached by clicking, then building the activity named by the next
 * started intent through open(). idle() advances the main looper 2 s after each gesture, and
 * waitFor() covers work done on worker threads. setUp resets singletons and collects RxBus Integer
 * events, which assertSaved() checks.
 */
package com.calravel.recorder.ui.cut.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calravel.recorder.AppTestSupport.bindServices;
import static com.calravel.recorder.AppTestSupport.items;
import static com.calravel.recorder.AppTestSupport.media;
import static com.calravel.recorder.AppTestSupport.newProcess;
import static com.calravel.recorder.AppTestSupport.next;
import static com.calravel.recorder.AppTestSupport.noServer;
import static com.calravel.recorder.AppTestSupport.serverGone;
import static com.calravel.recorder.AppTestSupport.startApp;
import static com.calravel.recorder.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.api.bean.VipInfoBean;
import com.calravel.recorder.AppTestSupport;
import com.calravel.recorder.AppTestSupport.MediaStoreProvider;
import com.calravel.recorder.R;
import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.ui.activity.MainActivity;
import com.calravel.recorder.ui.cut.dialog.NeadRewardDialog;
import com.calravel.recorder.ui.cut.widget.CutFineView;
import com.calravel.recorder.ui.cut.widget.thum.BaseThumbView;
import com.calravel.recorder.ui.dialog.EnsureDialog;
import com.calravel.recorder.ui.dialog.RenameDialog;
import com.calravel.recorder.utils.FileNameUtils;
import com.calravel.recorder.bean.RecordBean;
import com.calravel.recorder.ui.cut.NvsStreamingContextCallbackHelper;
import com.google.gson.Gson;
import com.login.VipManager;
import com.nv.sdk.dataInfo.MusicTimelineData;
import com.syrifen.liblibrary.adapter.FmtBaseAdapter;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.ui.widget.LibViewPager;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * Jobs from the edit page of the started app: extract a video's sound, cut music, the music
 * result screen, merge selection, reverse and compress a video, on media made here.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicReverseCompressJobsTest {

    /**
     * The media provider registered in setUp; video(), song(), id() and the scanner hook all work
     * on its rows.
     */
    private ScannedMediaStore store;
    /**
     * Every Integer posted on RxBus during the test, in order; assertSaved() looks for 1012 here.
     */
    private final List<Integer> events = new ArrayList<>();
    /**
     * Set by editPage(); toolTile(), recognitionOf() and musicList() read next(main), so each of
     * them calls editPage() first.
     */
    private MainActivity main;
    /**
     * Kept so that tearDown can dispose of the subscription made in setUp.
     */
    private Disposable subscription;

    @Before
    public void setUp() throws Exception {
        newProcess();
        // Nulls the helper's static instance, so a test does not start with callbacks held from an
        // earlier one.
        ReflectionHelpers.setStaticField(NvsStreamingContextCallbackHelper.class, "instance", null);
        // Merge results gather in this singleton; clearing it lets the merge test expect an empty
        // list after a single pick.
        MusicTimelineData.getInstance().clear();
        noServer();
        bindServices();
        // Storage permissions are granted so the screens can list and read the media made here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // register() gives back the store itself, so it can be kept for adding rows.
        store = new ScannedMediaStore().register();
        subscription = RxBus.getInstance().toObservable(Integer.class).subscribe(events::add);
    }

    @After
    public void tearDown() {
        subscription.dispose();
        serverGone();
    }

    @Test
    public void extractAudioSavesTheChosenRangeOfTheSoundAtTheChosenVolume() throws Exception {
        // A 10 s clip of 1000 bytes reported as 1280x720 with sound.
        File clip = video("clip.mp4", 10, 1000);
        MusicRecognitionActivity screen = recognitionOf(0);
        BaseThumbView handles = screen.findViewById(R.id.video_thumb);
        // Each handle is dragged 60 px inward, so the range starts after 0 and ends before 10000
        // ms, as checked below.
        drag(screen, ReflectionHelpers.<View>getField(handles, "leftPointer"), 60);
        drag(screen, ReflectionHelpers.<View>getField(handles, "rightPointer"), -60);
        // getCutInterval() is in milliseconds, and the output is in microseconds, hence the *
        // 1000: a start of 1500 ms is written as 1500000.
        long[] range = handles.getCutInterval();
        // Half of the track gives the volume 0.5 that the output shows.
        slide((SeekBar) screen.findViewById(R.id.sb_ys_volem), 0.5f);
        // not a VIP: saving asks for VIP
        click(screen.findViewById(R.id.batch_action_right));
        assertTrue(ShadowDialog.getLatestDialog() instanceof NeadRewardDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // Saving again as a VIP passes the check and opens the rename dialog.
        vip();
        Intent result = save(screen, "tune");

        File out = new File(FileNameUtils.musicDir, "tune.m4a");
        assertEquals(MusicEditorOverActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(out.getPath(), result.getStringExtra("path"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
        assertTrue(range[0] > 0 && range[1] < 10000 && range[0] < range[1]);
        String text = read(out);
        assertTrue(text, text.contains("content: audio only\n"));
        assertTrue(text, text.contains("range: " + range[0] * 1000 + ".." + range[1] * 1000 + " us\n"));
        assertTrue(text, text.contains("video track 0 (sound only) volume 0.5/0.5"));
        // The source is trimmed whole, 0..10000000 µs (10 s); the chosen range is written
        // separately in the range line.
        assertTrue(text, text.contains(clip.getPath() + " trim 0..10000000"));
    }

    @Test
    public void cutMusicFoundByArtistSavesItsRangeAtTheChosenVolume() throws Exception {
        // Two 20 s songs with different artists, so the search can match by title or by artist.
        song("rain.mp3", 20, "Alice");
        File sun = song("sun.mp3", 20, "Bob");
        MusicEditSelectActivity list = musicList();
        RecyclerView rows = list.findViewById(R.id.rv_music);
        assertEquals(2, rows.getAdapter().getItemCount());
        ((EditText) list.findViewById(R.id.et_search)).setText("zzz");
        assertEquals("未搜索到相关音乐！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows.getAdapter().getItemCount());
        ((EditText) list.findViewById(R.id.et_search)).setText("rai");
        // "rai" matches the title rain; "BOB" then matches the artist Bob regardless of case.
        assertEquals(1, rows.getAdapter().getItemCount());
        ((EditText) list.findViewById(R.id.et_search)).setText("BOB");
        assertEquals(1, rows.getAdapter().getItemCount());
        // tap() gives the row as rebound after the click.
        View row = tap(rows, 0);
        assertEquals("sun", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // play, then the row's bar follows the song (the player's position is polled on a timer thread)
        click(row.findViewById(R.id.iv_play));
        assertTrue(row.findViewById(R.id.iv_play).isSelected());
        SeekBar bar = row.findViewById(R.id.sb_volume_musci);
        // The bar moves only when the timer thread reports a position, so the test waits for it.
        waitFor(() -> bar.getProgress() > 0);
        click(row.findViewById(R.id.iv_play));
        assertFalse(row.findViewById(R.id.iv_play).isSelected());

        click(row.findViewById(R.id.tv_cut));
        MusicEditorCutActivity cut = open(MusicEditorCutActivity.class, list);
        CutFineView strip = cut.findViewById(R.id.musicCutFine);
        // Each 100 px swipe moves the playhead on; the left point is set after the first swipe and
        // the right after the second, so in < out.
        scroll(strip, 100);
        click(cut.findViewById(R.id.tv_setleft));
        scroll(strip, 100);
        click(cut.findViewById(R.id.tv_setright));
        // These points are in microseconds and are written as they are, unlike the milliseconds in
        // the extract test.
        long[] range = strip.getInpointOutpoint();
        // Three quarters of the bar shows as 150% and is written as volume 1.5.
        slide((SeekBar) cut.findViewById(R.id.seek_voice), 0.75f);
        assertEquals("150%", ((TextView) cut.findViewById(R.id.tv_voice)).getText().toString());
        vip();
        Intent result = save(cut, "part");

        File out = new File(FileNameUtils.musicDir, "part.m4a");
        assertEquals(MusicEditorOverActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(out.getPath(), result.getStringExtra("path"));
        assertTrue(range[0] > 0 && range[0] < range[1] && range[1] < 20000000);
        String text = read(out);
        assertTrue(text, text.contains("range: " + range[0] + ".." + range[1] + " us\n"));
        // The song is trimmed whole, 0..20000000 µs at speed 1.0.
        assertTrue(text, text.contains(sun.getPath() + " trim 0..20000000 speed 1.0 at 0..20000000 volume 1.5/1.5"));
    }

    @Test
    public void musicRowRenamesSharesAndSetsTheRingtone() throws Exception {
        File song = song("rain.mp3", 20, "Alice");
        MusicEditSelectActivity list = musicList();
        RecyclerView rows = list.findViewById(R.id.rv_music);
        // The only song is at row 0.
        View row = tap(rows, 0);
        click(row.findViewById(R.id.tv_rename));
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        // The rename dialog is prefilled with the file name without its extension.
        assertEquals("rain", ((EditText) rename.findViewById(R.id.etName)).getText().toString());
        // a name taken by another song of the same extension is refused, both files untouched
        File taken = new File(song.getParent(), "cafe.mp3");
        // A one-byte file, so the length check below shows it was not overwritten.
        Files.write(taken.toPath(), new byte[]{7});
        ((EditText) rename.findViewById(R.id.etName)).setText("cafe");
        click(rename.findViewById(R.id.dlg_right_btn));
        assertEquals(list.getString(R.string.file_exit_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing() && song.exists() && Files.readAllBytes(taken.toPath()).length == 1);
        ((EditText) rename.findViewById(R.id.etName)).setText("drizzle");
        click(rename.findViewById(R.id.dlg_right_btn));
        File renamed = new File(song.getParent(), "drizzle.mp3");
        // The rename moves the file: the old path is gone.
        assertTrue(renamed.exists() && !song.exists());
        assertEquals("重命名成功", ShadowToast.getTextOfLatestToast());
        // The renamed path goes to the media scanner, so ScannedMediaStore gives it a row on the
        // next query; id(renamed) below relies on that row.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(renamed.getPath()));
        row = item(rows, 0);
        assertEquals("drizzle", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        click(row.findViewById(R.id.tv_share));
        // The share starts a chooser that wraps the ACTION_SEND intent under EXTRA_INTENT.
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/drizzle.mp3"));

        // the user has let the app change system settings
        writeSettings(AppOpsManager.MODE_ALLOWED);
        click(row.findViewById(R.id.tv_ls));
        // Confirms the ringtone prompt.
        ensure(true);
        // The ringtone URI ends in the media row id that ScannedMediaStore gave the renamed file.
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(list, RingtoneManager.TYPE_RINGTONE).toString().endsWith("/audio/media/" + id(renamed)));
    }

    @Test
    public void resultScreenPlaysSeeksSharesAndGoesHome() throws Exception {
        // A 10 s clip; the result screen below plays the sound saved from it.
        video("clip.mp4", 10, 1000);
        vip();
        // the device's player plays the saved sound for its 10 s
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileNameUtils.musicDir + "tune.m4a"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The result screen opens from the save and starts playing at once, so play is selected.
        MusicEditorOverActivity over = open(MusicEditorOverActivity.class, save(recognitionOf(0), "tune"));
        View play = over.findViewById(R.id.iv_play);
        assertTrue(play.isSelected());
        // the player's position is polled on a timer thread: its first reports
        SeekBar time = over.findViewById(R.id.sb_music_time);
        waitFor(() -> time.getProgress() > 0);
        // 10000 ms is shown as "00:10".
        assertEquals("00:10", ((TextView) over.findViewById(R.id.tv_end_time)).getText().toString());
        click(play);
        assertFalse(play.isSelected());
        // Halfway along the 10 s bar is 5000 ms, shown as "00:05".
        slide(time, 0.5f);
        assertEquals("00:05", ((TextView) over.findViewById(R.id.tv_cur_time)).getText().toString());
        click(play);
        assertTrue(play.isSelected());

        click(over.findViewById(R.id.tbv_share));
        Intent share = shadowOf(over).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/edit/music/tune.m4a"));
        // The right button returns to the main screen, clearing the screens above it.
        click(over.findViewById(R.id.batch_action_right));
        Intent home = shadowOf(over).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Opened from the works list (neadHome false) the result screen has no home button; without the
     * right to change system settings, setting a ringtone opens the screen that grants it.
     */
    @Test
    public void resultScreenFromWorksHidesHomeAndAsksForTheSettingsRight() throws Exception {
        // A null artist leaves the artist metadata unset and stores null in the row.
        File file = song("tune.m4a", 5, null);
        // the user has not let the app change system settings
        writeSettings(AppOpsManager.MODE_ERRORED);
        MusicEditorOverActivity over = Robolectric.buildActivity(MusicEditorOverActivity.class,
                new Intent().putExtra("path", file.getPath()).putExtra("neadHome", false)).setup().get();
        // With neadHome false the home button is hidden.
        assertEquals(View.GONE, over.findViewById(R.id.batch_action_right).getVisibility());
        click(over.findViewById(R.id.tv_set_ls));
        ensure(true);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(over).getNextStartedActivity().getAction());
        // No ringtone was set, since the settings right is missing.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(over, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void cutScreenAsksBeforeLeaving() throws Exception {
        // AppTestSupport.song() builds the MusicInfo from the file and its 20000 ms length.
        MusicEditorCutActivity cut = cutScreen(AppTestSupport.song(song("sun.mp3", 20, "Bob"), 20000)).get();
        cut.onBackPressed();
        assertEquals("当前正在使用音频裁剪功能，是否退出？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        // Cancelling keeps the screen open; the screen's own back button shows the same prompt,
        // and confirming there finishes the screen.
        ensure(false);
        assertFalse(cut.isFinishing());
        click(cut.findViewById(R.id.batch_action_back));
        ensure(true);
        assertTrue(cut.isFinishing());
    }

    /** A speed change keeps the chosen part of the song: seconds 2 to 6 at half speed are 4 to 12 s of the timeline. */
    @Test
    public void cutScreenSpeedKeepsTheChosenPartOfTheMusic() throws Exception {
        MusicInfo song = AppTestSupport.song(song("sun.mp3", 20, "Bob"), 20000);
        // The trim-out point is the song's full 20 s, in microseconds.
        song.setCutTrimout(20000000);
        ActivityController<MusicEditorCutActivity> screen = cutScreen(song);
        MusicEditorCutActivity cut = screen.get();
        // seekTimeline() takes microseconds: the playhead is set at 2 s, then at 6 s.
        cut.seekTimeline(2000000);
        click(cut.findViewById(R.id.tv_setleft));
        cut.seekTimeline(6000000);
        click(cut.findViewById(R.id.tv_setright));
        SeekBar speed = cut.findViewById(R.id.seek_speed);
        // Going through x2.0 first means the final points must come from the song's 2..6 s again,
        // not from the x2.0 timeline: at x0.5 they become 2/0.5 = 4 s and 6/0.5 = 12 s.
        slide(speed, 1f);     // x2.0
        slide(speed, 0.25f);  // x0.5
        assertArrayEquals(new long[]{4000000, 12000000}, ((CutFineView) cut.findViewById(R.id.musicCutFine)).getInpointOutpoint());
        // the engine's callbacks are the app's singletons: let go of this screen's
        screen.pause().stop().destroy();
    }

    /** Merge takes two or more picks, hands their copies to MusicTimelineData and leaves selection mode. */
    @Test
    public void mergeHandsTwoOrMorePicksToTheMusicTimeline() throws Exception {
        song("rain.mp3", 20, "Alice");
        song("sun.mp3", 20, "Bob");
        MusicEditSelectActivity list = musicList();
        RecyclerView rows = list.findViewById(R.id.rv_music);
        // Enters selection mode, which shows the tv_ok button.
        click(list.findViewById(R.id.tv_merge));
        tap(rows, 0);
        // With a single pick, OK hands nothing over and selection mode stays on.
        click(list.findViewById(R.id.tv_ok));
        assertTrue(MusicTimelineData.getInstance().getMainMusicList().isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_ok).getVisibility());
        tap(rows, 1);
        click(list.findViewById(R.id.tv_ok));
        List<MusicInfo> merged = MusicTimelineData.getInstance().getMainMusicList();
        assertEquals(2, merged.size());
        // Title and backColor are checked together as one string; the field is read by reflection.
        assertEquals("sun #2da2b4", merged.get(0).getTitle() + " " + ReflectionHelpers.getField(merged.get(0), "backColor"));
        assertEquals("rain #f3a23a", merged.get(1).getTitle() + " " + ReflectionHelpers.getField(merged.get(1), "backColor"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_button).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.tv_ok).getVisibility());
    }

    @Test
    public void reverseWritesTheReversedVideoUnderTheTypedName() throws Exception {
        File clip = video("clip.mp4", 4, 1000);
        // Tile 1 of the tool list is reverse.
        VideoUpendActivity screen = open(VideoUpendActivity.class, toolTile(1));
        tap((RecyclerView) screen.findViewById(R.id.rvAllVideo), 0);
        // name() gives the progress dialog that opens once the name is confirmed.
        final Dialog progress = name("back");
        assertTrue(progress.isShowing());
        // The reverse runs on worker threads, so the test waits for the progress dialog to close.
        waitFor(() -> !progress.isShowing());

        File out = new File(FileNameUtils.UPEND_DIR, "back.mp4");
        assertFalse(progress.isShowing());
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoSaveShowActivirty.class.getName(), shown.getComponent().getClassName());
        assertEquals(out.getPath(), shown.getStringExtra("path"));
        String text = read(out);
        // The whole 4 s source, 0..4000000 µs, is reversed.
        assertTrue(text, text.contains("source: " + clip.getPath() + "\nreverse: true\nrange: 0..4000000 us"));
        assertSaved(out, "back");
    }

    @Test
    public void reverseThatCannotWriteSaysSo() throws Exception {
        video("clip.mp4", 4, 1000);
        // the reverse folder's place is taken by a file
        File blocker = new File(FileNameUtils.UPEND_DIR);
        blocker.getParentFile().mkdirs();
        blocker.createNewFile();
        VideoUpendActivity screen = open(VideoUpendActivity.class, toolTile(1));
        tap((RecyclerView) screen.findViewById(R.id.rvAllVideo), 0);
        name("back");
        // The failure is reported from a worker thread, so the test waits for any toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("倒放失败", ShadowToast.getTextOfLatestToast());
        // On failure no result screen opens.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void cancelledReverseGivesNoVideo() throws Exception {
        video("clip.mp4", 4, 1000);
        VideoUpendActivity screen = open(VideoUpendActivity.class, toolTile(1));
        tap((RecyclerView) screen.findViewById(R.id.rvAllVideo), 0);
        Dialog progress = name("back");
        // The progress dialog's confirm button cancels the reverse.
        click(progress.findViewById(R.id.tv_ensure));
        // A cancelled convertor thread ends only at its next step, so the test waits until none is
        // left.
        waitFor(MusicReverseCompressJobsTest::convertorsEnded);
        // Lets the main thread handle what the ended threads posted.
        idle();
        assertFalse(progress.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(new File(FileNameUtils.UPEND_DIR, "back.mp4").exists());
        // A cancelled reverse leaves no row in the works table.
        assertTrue(DbHelper.recordSql().queryAll().isEmpty());
    }

    @Test
    public void compressShowsTheSourceCapsTheFieldsAndSavesTheSmallerVideo() throws Exception {
        // A 10 s video of 5000000 bytes.
        File big = video("big.mp4", 10, 5000000);
        // Recorded without the microphone: the bitrate still follows the video's length.
        metadata(big, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "no");
        MusicVideoSelectActivity select = open(MusicVideoSelectActivity.class, toolTile(0));
        tap((RecyclerView) select.findViewById(R.id.rvAllVideo), 0);
        VideoCompressActivity screen = open(VideoCompressActivity.class, select);
        // 5000000 bytes × 8 / 10 s = 4000000 bits per second, shown as 4Mbps.
        assertEquals("1280 720 4Mbps", text(screen, R.id.tvWidth) + " " + text(screen, R.id.tvHeight) + " " + text(screen, R.id.tvBits));
        // 5000000 / 1048576 = 4.768..., shown as 4.77MB.
        assertEquals("4.77MB", text(screen, R.id.tvSize));
        ((EditText) screen.findViewById(R.id.etWidth)).setText("4000");
        // Values above the source are capped: width 4000 becomes 1280, and a bitrate of 9 becomes
        // 4 below.
        assertEquals("1280", text(screen, R.id.etWidth));
        ((EditText) screen.findViewById(R.id.etBits)).setText("9");
        assertEquals("4", text(screen, R.id.etBits));
        ((EditText) screen.findViewById(R.id.etWidth)).setText("642");
        ((EditText) screen.findViewById(R.id.etHeight)).setText("361");
        ((EditText) screen.findViewById(R.id.etBits)).setText("2");
        // 642x361 is written as 640x360 in the output, and a bitrate of 2 is written as 2000000.
        click(screen.findViewById(R.id.tvNext));
        name("small");
        // Lets the compress job finish and the result screen start.
        idle();

        File out = new File(FileNameUtils.videoEditDir, "small.mp4");
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoSaveShowActivirty.class.getName(), shown.getComponent().getClassName());
        assertEquals(out.getPath(), shown.getStringExtra("path"));
        String text = read(out);
        assertTrue(text, text.contains("settings: {bitrate=2000000}"));
        assertTrue(text, text.contains("video: 640x360 at 25/1 fps\naudio: 44100 Hz, 1 channels"));
        assertTrue(text, text.contains(big.getPath() + " trim 0..10000000"));
        assertSaved(out, "small");
    }

    // ---- the app's screens

    /** The edit page of the started app. */
    private View editPage() {
        // Each call starts the app anew and stores its main screen in main.
        main = startApp().get();
        click(main.findViewById(R.id.flEdit));
        LibViewPager pager = main.findViewById(R.id.vpMain);
        Fragment page = ((FmtBaseAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.getView();
    }

    /** Taps the edit page's tool tile (0 compress, 1 reverse) and gives the screen it starts. */
    private Intent toolTile(int position) {
        tap((RecyclerView) editPage().findViewById(R.id.rvVideoCl), position);
        return next(main);
    }

    private MusicRecognitionActivity recognitionOf(int video) {
        // Opens the sound extraction tool; the video list comes first, and picking a row opens the
        // recognition screen.
        click(editPage().findViewById(R.id.flMusicTq));
        MusicVideoSelectActivity select = open(MusicVideoSelectActivity.class, next(main));
        tap((RecyclerView) select.findViewById(R.id.rvAllVideo), video);
        return open(MusicRecognitionActivity.class, select);
    }

    private MusicEditSelectActivity musicList() {
        click(editPage().findViewById(R.id.flMusicCut));
        // The music list is opened from the edit page's cut tile.
        MusicEditSelectActivity list = open(MusicEditSelectActivity.class, next(main));
        // the songs are read on a worker thread
        waitFor(() -> items(list.findViewById(R.id.rv_music)) > 0);
        return list;
    }

    /** The music cut screen on this song, as the music list opens it. */
    private static ActivityController<MusicEditorCutActivity> cutScreen(MusicInfo song) {
        ActivityController<MusicEditorCutActivity> screen =
                Robolectric.buildActivity(MusicEditorCutActivity.class, new Intent().putExtra("data", song)).setup();
        // Runs the work the screen posted during setup before it is used.
        idle();
        return screen;
    }

    /** Presses save, names the file and waits for the screen the save opens. */
    private static Intent save(Activity screen, String name) {
        // As a non-VIP the save opens the VIP prompt instead, so callers call vip() first.
        click(screen.findViewById(R.id.batch_action_right));
        name(name);
        return next(screen);
    }

    /** Types the name into the rename dialog and confirms; gives the dialog that shows next. */
    private static Dialog name(String name) {
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.etName)).setText(name);
        // performClick() returns true only if a listener handled the click; accepting must close
        // the dialog.
        assertTrue(rename.findViewById(R.id.dlg_right_btn).performClick());
        assertFalse(rename.isShowing());
        // This is the progress dialog when one opens, or else the closed rename dialog itself.
        return ShadowDialog.getLatestDialog();
    }

    private static void ensure(boolean ok) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EnsureDialog);
        // The confirm or cancel button of the latest dialog, which must be an EnsureDialog.
        click(dialog.findViewById(ok ? R.id.tv_ensure : R.id.tv_cancel));
    }

    private static <T extends Activity> T open(Class<T> type, Activity from) {
        // Reads the next intent the given screen started.
        return open(type, next(from));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early if the intent names another screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the list's item and gives it as now shown. */
    private static View tap(RecyclerView list, int position) {
        click(item(list, position));
        // The row is fetched again because the click may rebind it.
        return item(list, position);
    }

    /** The list's item, once the list (read on a worker thread) holds it. */
    private static View item(RecyclerView list, int position) {
        waitFor(() -> {
            // Measuring and laying out at 1080x1920 on each try makes the list create views for
            // data that arrived since; before a layout, findViewHolderForAdapterPosition gives
            // null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap, then the pause a user leaves before the next. */
    private static void click(View view) {
        // Fails the test if no click listener handled the tap.
        assertTrue(view.performClick());
        idle();
    }

    /** A finger drags the view by dx pixels (events in window coordinates, where the views are hit-tested). */
    private static void drag(Activity activity, View view, int dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The touch starts at the view's centre, in window coordinates.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth each: for dx 60 they are 6, 12, … 60 px.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    /** A finger swipes the strip leftwards by dx pixels, moving the playhead on. */
    private static void scroll(View strip, int dx) {
        long t = SystemClock.uptimeMillis();
        // The swipe is centred: for width 1000 and dx 100 it runs from x 550 to 450.
        float x = strip.getWidth() / 2f + dx / 2f;
        float y = strip.getHeight() / 2f;
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - dx * i / 10f, y, 0));
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x - dx, y, 0));
        idle();
    }

    /** A finger puts the bar's thumb at this share of its track. */
    private static void slide(SeekBar bar, float share) {
        // For padding 10 on each side, width 220 and share 0.5: x = 10 + 0.5 × 200 = 110.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point put the thumb there.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A user's pause: the clock moves on by 2 s. */
    private static void idle() {
        // Every gesture helper ends with this, so posted work and short timers run before the next
        // step.
        AppTestSupport.idle(2000);
    }

    /** The convertor's worker threads have ended (a cancelled one ends at its next step). */
    private static boolean convertorsEnded() {
        // Looks at every live thread for the convertor name prefix.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("convertor ")) {
                return false;
            }
        }
        return true;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String read(File file) throws Exception {
        // The tools here write text that describes the job, which is read back for the checks.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** The saved video has its row in the works database and the works lists were told (1012). */
    private void assertSaved(File out, String title) {
        // The first row of the works table must be the saved video.
        RecordBean row = DbHelper.recordSql().queryAll().get(0);
        assertEquals(out.getPath() + " " + title, row.path + " " + row.title);
        assertTrue(events.contains(1012));
    }

    private static void writeSettings(int mode) {
        // Sets the app-op for this app's uid and package, which the ringtone paths check.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), mode);
    }

    private static void vip() {
        // VIP type 1 with an end time far ahead, so saves are allowed.
        VipManager.getInstance().saveVipInfo(new Gson().fromJson("{\"vipType\":1,\"vipEndTime\":\"2999-01-01 00:00:00\"}", VipInfoBean.class));
    }

    // ---- media made here

    /** A video file the platform's metadata reader reports as 1280x720 with sound, as a device would. */
    private File video(String name, int seconds, long bytes) throws Exception {
        // media() takes milliseconds, so seconds * 1000.
        File file = media(name, seconds * 1000, bytes);
        metadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        metadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        metadata(file, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        // The store row also records the length in milliseconds.
        ContentValues row = store.add(file, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, seconds * 1000);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        row.put(MediaStore.MediaColumns.WIDTH, 1280);
        row.put(MediaStore.MediaColumns.HEIGHT, 720);
        return file;
    }

    /** A song the device's metadata reader and player know. */
    private File song(String name, int seconds, String artist) throws Exception {
        File file = media(name, seconds * 1000, 1000);
        if (artist != null) {
            metadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        }
        // The player is told the length, so playing and position polling work on this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        ContentValues row = store.add(file, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, seconds * 1000);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // Stored even when null, so the row carries no artist.
        row.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        return file;
    }

    private static void metadata(File file, int key, String value) {
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), key, value);
    }

    /** The file's row id in the media store, 0 when it has none. */
    private int id(File file) {
        // Searches by the DATA path; rows added by the scanner hook are found as well.
        for (ContentValues row : store.rows) {
            if (file.getPath().equals(row.getAsString(MediaStore.MediaColumns.DATA))) {
                return row.getAsInteger(MediaStore.MediaColumns._ID);
            }
        }
        return 0;
    }

    /** The device's media store, where a file handed to the media scanner gets its row, as the scanner gives it. */
    private class ScannedMediaStore extends MediaStoreProvider {
        /**
         * Before each query, every scanned path without a row is added as audio with length 0, its
         * MIME type chosen by extension: .mp3 is audio/mpeg and anything else audio/mp4.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
                if (id(new File(path)) == 0) {
                    add(new File(path), MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, 0)
                            .put(MediaStore.MediaColumns.MIME_TYPE, path.endsWith(".mp3") ? "audio/mpeg" : "audio/mp4");
                }
            }
            // The normal query then sees the added rows.
            return super.query(uri, projection, selection, args, order);
        }
    }
}
