/*
 * Robolectric tests that start the app, open its works page and check how its four tabs list and
 * handle saved recordings, screenshots, edited videos and music. They also cover renaming,
 * deleting, exporting and sharing, the name rules of the rename dialog, and the reward or VIP gate
 * on export and share. Each test seeds files and database rows through the helpers at the bottom,
 * opens the page with openWorks, then acts on list rows through tap, rename and confirm. Those
 * helpers idle the main looper after every click, so results are on screen before the asserts read
 * them. The MainActivity that openWorks stores is shared by row, count and selectTab, so openWorks
 * must run before any of them.
 */
package com.calravel.recorder.ui.fragment;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calravel.recorder.AppTestSupport.bindServices;
import static com.calravel.recorder.AppTestSupport.newProcess;
import static com.calravel.recorder.AppTestSupport.noServer;
import static com.calravel.recorder.AppTestSupport.serverGone;
import static com.calravel.recorder.AppTestSupport.startApp;
import static com.calravel.recorder.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravel.recorder.AppTestSupport.MediaStoreProvider;
import com.calravel.recorder.R;
import com.calravel.recorder.bean.PictureBean;
import com.calravel.recorder.bean.RecordBean;
import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.activity.MainActivity;
import com.calravel.recorder.ui.activity.PictureShowActivity;
import com.calravel.recorder.ui.activity.VideoWorkShowActivity;
import com.calravel.recorder.ui.cut.activity.MusicEditorOverActivity;
import com.calravel.recorder.ui.cut.activity.VideoEditorActivity;
import com.calravel.recorder.ui.cut.dialog.NeadRewardDialog;
import com.calravel.recorder.ui.dialog.EnsureDialog;
import com.calravel.recorder.ui.dialog.RenameDialog;
import com.calravel.recorder.ui.dialog.SaveProgressDialog;
import com.calravel.recorder.utils.FileNameUtils;
import com.api.bean.VipInfoBean;
import com.login.VipManager;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.utils.ParameterSettingValues;
import com.syrifen.liblibrary.http.rx.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

/**
 * The works page of the started app (SplashActivity -> MainActivity -> 作品 tab): recordings,
 * screenshots, edited videos and music made here, and the rename, order and VIP/reward gate rules.
 */
@RunWith(RobolectricTestRunner.class)
public class WorksJobsTest {
    /**
     * Tab positions passed to getTabAt; openWorks and selectTab take these, so their order must
     * match the order of the tabs on the works page.
     */
    private static final int RECORDINGS = 0, SCREENSHOTS = 1, EDITS = 2, MUSIC = 3;
    private Application app;
    /**
     * Set only by openWorks; row, count, selectTab and started(main, …) all read it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs the AppTestSupport process and server setup before anything touches the database or
        // preferences, so seeding in a test lands in the state the app will read.
        newProcess();
        noServer();
        bindServices();
        // Granted up front so row actions go straight to their dialogs; the permission test
        // revokes these after the page is open.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Registered before the app starts, so the media store calls made on export and delete
        // reach a provider; mediaStoreInsert and the delete test then read the statements the
        // shadow resolver recorded.
        new MediaStoreProvider().register();
        // The four folders the helpers write into; FileOutputStream in file() and screenshot()
        // throws if the folder does not exist yet.
        for (String dir : new String[]{FileNameUtils.recordDir, FileNameUtils.pictureDir, FileNameUtils.videoEditDir, FileNameUtils.musicDir}) {
            new File(dir).mkdirs();
        }
        // The host has no video decoder: the player learns a 5 s clip as the system's would from the file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    public void tearDown() {
        // Pairs with noServer in setUp so no server setting outlives a test.
        serverGone();
    }

    @Test
    public void listsRecordingsNewestFirstAndReloadsOn1002() throws Exception {
        // Seeded first, so its updateTime is not later than the next one's; the newest-first order
        // puts it in the second row.
        recording("old", 125000, "RATION_480", 1500000);
        RecordBean last = recording("new", 5000, "RATION_1080", 8000000);
        // the host cannot decode a frame: the retriever hands over the one the system would
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(last.path), 0, Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888));
        openWorks(RECORDINGS);
        // row waits until the RecyclerView has laid out that position, because rows bind after
        // layout, not when the adapter is filled.
        final View top = row(R.id.rvVideo, 0);
        assertEquals("new", text(top, R.id.tvName));
        // The duration is stored in milliseconds: 5000 ms shows as 00:05, and below 125000 ms is 2
        // min 5 s, shown as 02:05.
        assertEquals("00:05", text(top, R.id.tvTimeLenth));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(last.updateTime))), text(top, R.id.tvTimeUpdate));
        // The label pairs the quality word for the ratio with the bit rate in Mbps: 8000000
        // becomes 8Mbps and 1500000 becomes 1.5Mbps.
        assertEquals("超清  8Mbps", text(top, R.id.tvFblv));
        // file() writes 2048 bytes, and 2048 / 1024 gives 2.00KB.
        assertEquals("2.00KB", text(top, R.id.tvSize));
        assertEquals(View.VISIBLE, top.findViewById(R.id.ivExport).getVisibility());
        // The thumbnail arrives asynchronously, so the test polls until the ImageView holds a
        // drawable built from the frame added above.
        waitFor(() -> ((ImageView) top.findViewById(R.id.ivPhoto)).getDrawable() != null);
        View second = row(R.id.rvVideo, 1);
        assertEquals("old", text(second, R.id.tvName));
        assertEquals("02:05", text(second, R.id.tvTimeLenth));
        assertEquals("标清  1.5Mbps", text(second, R.id.tvFblv));
        // a recording is saved: its row is stored and 1002 posted; its file is then deleted outside the app
        new File(recording("newest", 1000, "RATION_720", 4000000).path).delete();
        RxBus.getInstance().post(1002);
        // The post only starts a reload, so the test waits until the newest title reaches the top
        // row.
        waitFor(() -> "newest".equals(text(row(R.id.rvVideo, 0), R.id.tvName)));
        assertEquals(3, count(R.id.rvVideo));
        assertEquals("高清  4Mbps", text(row(R.id.rvVideo, 0), R.id.tvFblv));
        // With the file gone, the size field is expected to be empty rather than a number.
        assertEquals("", text(row(R.id.rvVideo, 0), R.id.tvSize));
    }

    @Test
    public void playsARecordingLoopingAndPausedWithTheScreen() throws Exception {
        RecordBean rec = recording("rec", 5000, "RATION_720", 4000000);
        openWorks(RECORDINGS);
        // A tap on rlShow starts VideoWorkShowActivity with the RecordBean under the extra "data".
        tap(R.id.rvVideo, 0, R.id.rlShow);
        Intent play = started(main, VideoWorkShowActivity.class);
        assertEquals(rec.path, ((RecordBean) play.getSerializableExtra("data")).path);
        // Robolectric does not launch started activities, so the captured intent is used to build
        // and set up the player screen by hand.
        ActivityController<VideoWorkShowActivity> screen = Robolectric.buildActivity(VideoWorkShowActivity.class, play).setup();
        ShadowVideoView video = shadowOf((android.widget.VideoView) screen.get().findViewById(R.id.ijkVideoView));
        assertEquals(rec.path, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Pausing the activity is expected to pause the video.
        screen.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // A completion restarts playback, which is what makes the clip loop.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void aRecordingOpensInTheEditorAtItsBitRate() throws Exception {
        RecordBean rec = recording("rec", 5000, "RATION_720", 4000000);
        openWorks(RECORDINGS);
        tap(R.id.rvVideo, 0, R.id.ivCut);
        assertEquals(rec.path, ((RecordBean) started(main, VideoEditorActivity.class).getSerializableExtra("bean")).path);
        // The editor is expected to load the clip into the shared timeline singleton before it
        // starts.
        assertEquals(rec.path, TimelineData.instance().getClipInfoData().get(0).getFilePath());
        // A bit rate of 4000000 bps becomes a compile bit rate of 4.0, that is, Mbps.
        assertEquals(4.0, ParameterSettingValues.instance().getCompileBitrate(), 0.001);
    }

    @Test
    public void renamesARecordingAndAScreenshot() throws Exception {
        RecordBean rec = recording("rec", 5000, "RATION_720", 4000000);
        PictureBean pic = screenshot("pic");
        openWorks(RECORDINGS);
        rename(R.id.rvVideo, "录屏_1");
        assertFalse(new File(rec.path).exists());
        // Recordings are kept without an extension, so the new name is used exactly as typed;
        // screenshots get .png appended below.
        assertTrue(new File(FileNameUtils.recordDir, "录屏_1").exists());
        assertEquals("录屏_1", text(row(R.id.rvVideo, 0), R.id.tvName));
        // For a recording the title in the database changes; for a screenshot the stored path
        // changes, checked at the end.
        assertEquals("录屏_1", DbHelper.recordSql().queryAll().get(0).title);
        selectTab(SCREENSHOTS);
        rename(R.id.rvPicture, "截图_1");
        assertFalse(new File(pic.path).exists());
        assertTrue(new File(FileNameUtils.pictureDir, "截图_1.png").exists());
        assertEquals("截图_1", text(row(R.id.rvPicture, 0), R.id.tvName));
        assertEquals(new File(FileNameUtils.pictureDir, "截图_1.png").getPath(), DbHelper.pictureSql().queryAll().get(0).path);
    }

    @Test
    public void deletesARecordingAndAScreenshotAfterConfirmingAndAMissingScreenshotAtOnce() throws Exception {
        RecordBean rec = recording("rec", 5000, "RATION_720", 4000000);
        // Its file is removed at once, leaving a database row whose file is missing.
        PictureBean gone = screenshot("gone");
        new File(gone.path).delete();
        // Seeded after the missing one, so it is newer and takes row 0, which leaves the missing
        // one in row 1.
        PictureBean pic = screenshot("pic");
        openWorks(RECORDINGS);
        tap(R.id.rvVideo, 0, R.id.ivDelete);
        confirm();
        assertFalse(new File(rec.path).exists());
        assertEquals(0, count(R.id.rvVideo));
        assertTrue(DbHelper.recordSql().queryAll().isEmpty());
        // The first delete statement should remove the recording from the video media store, with
        // its path as the first selection argument.
        ShadowContentResolver.DeleteStatement media = shadowOf(app.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, media.getUri());
        assertEquals(rec.path, media.getSelectionArgs()[0]);
        selectTab(SCREENSHOTS);
        assertEquals("gone", text(row(R.id.rvPicture, 1), R.id.tvName));
        // A row whose file is already gone is removed without a confirmation dialog, so the count
        // drops to one with no confirm() call.
        tap(R.id.rvPicture, 1, R.id.ivDelete);
        assertEquals(1, count(R.id.rvPicture));
        tap(R.id.rvPicture, 0, R.id.ivDelete);
        confirm();
        assertFalse(new File(pic.path).exists());
        assertEquals(0, count(R.id.rvPicture));
        assertTrue(DbHelper.pictureSql().queryAll().isEmpty());
    }

    @Test
    public void exportsARecordingToTheAlbumAsMp4() throws Exception {
        RecordBean rec = recording("rec", 5000, "RATION_720", 4000000);
        openWorks(RECORDINGS);
        tap(R.id.rvVideo, 0, R.id.ivExport);
        // Export renames the extensionless recording by appending .mp4 and updates its row to the
        // new path.
        String mp4 = rec.path + ".mp4";
        assertTrue(new File(mp4).exists());
        assertFalse(new File(rec.path).exists());
        assertEquals(mp4, DbHelper.recordSql().queryAll().get(0).path);
        // Once the recording is exported, its export button is hidden.
        assertEquals(View.GONE, row(R.id.rvVideo, 0).findViewById(R.id.ivExport).getVisibility());
        assertEquals(mp4, mediaStoreInsert().getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("已为您导出到相册!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesARecordingAScreenshotAnEditedVideoAndMusic() throws Exception {
        RecordBean rec = recording("rec", 5000, "RATION_720", 4000000);
        PictureBean pic = screenshot("pic");
        // A modified time of 0 is fine here because it is the only music file.
        File song = music("song", 0);
        openWorks(RECORDINGS);
        tap(R.id.rvVideo, 0, R.id.ivShare);
        assertShared(main, "video/*", rec.path);
        selectTab(SCREENSHOTS);
        tap(R.id.rvPicture, 0, R.id.ivShare);
        assertShared(main, "image/*", pic.path);
        // Seeded after the page is open, so the 1012 post that edited() sends reaches a live edits
        // list.
        RecordBean edit = edited("edit");
        selectTab(EDITS);
        tap(R.id.rvEdit, 0, R.id.ivShare);
        assertShared(main, "video/*", edit.path);
        selectTab(MUSIC);
        // Music rows share from their own screen, so the click opens MusicEditorOverActivity,
        // which is built from the captured intent and then shares.
        row(R.id.rv_music_work, 0).performClick();
        MusicEditorOverActivity music = Robolectric.buildActivity(MusicEditorOverActivity.class, started(main, MusicEditorOverActivity.class)).setup().get();
        music.findViewById(R.id.tbv_share).performClick();
        assertShared(music, "audio/*", song.getPath());
    }

    @Test
    public void viewsAScreenshotTogglingItsHeader() throws Exception {
        PictureBean pic = screenshot("pic");
        openWorks(SCREENSHOTS);
        tap(R.id.rvPicture, 0, R.id.rlShow);
        Intent view = started(main, PictureShowActivity.class);
        assertEquals(pic.path, ((PictureBean) view.getSerializableExtra("data")).path);
        final PictureShowActivity screen = Robolectric.buildActivity(PictureShowActivity.class, view).setup().get();
        waitFor(() -> ((ImageView) screen.findViewById(R.id.ivPhoto)).getDrawable() != null);
        View head = screen.findViewById(R.id.rlHead);
        assertEquals(View.VISIBLE, head.getVisibility());
        // Each click on flMain toggles the header between visible and gone.
        screen.findViewById(R.id.flMain).performClick();
        assertEquals(View.GONE, head.getVisibility());
        screen.findViewById(R.id.flMain).performClick();
        assertEquals(View.VISIBLE, head.getVisibility());
        screen.findViewById(R.id.ivBack).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void editedVideosReloadOn1012PlayAndOpenInTheEditor() throws Exception {
        openWorks(EDITS);
        // The edits list starts empty; the row only appears after the 1012 post that edited()
        // sends makes the page reload.
        assertEquals(0, count(R.id.rvEdit));
        RecordBean edit = edited("edit");
        waitFor(() -> count(R.id.rvEdit) == 1);
        assertEquals("edit", text(row(R.id.rvEdit, 0), R.id.tvName));
        tap(R.id.rvEdit, 0, R.id.rlShow);
        assertEquals(edit.path, ((RecordBean) started(main, VideoWorkShowActivity.class).getSerializableExtra("data")).path);
        assertEquals(View.VISIBLE, row(R.id.rvEdit, 0).findViewById(R.id.ivCut).getVisibility());
        tap(R.id.rvEdit, 0, R.id.ivCut);
        assertEquals(edit.path, ((RecordBean) started(main, VideoEditorActivity.class).getSerializableExtra("bean")).path);
        assertEquals(edit.path, TimelineData.instance().getClipInfoData().get(0).getFilePath());
    }

    @Test
    public void editedVideosRenameExportWithProgressAndDelete() throws Exception {
        RecordBean edit = edited("edit");
        openWorks(EDITS);
        rename(R.id.rvEdit, "成片");
        // Edited videos keep their .mp4 extension, so renaming to the given name also keeps .mp4.
        File renamed = new File(FileNameUtils.videoEditDir, "成片.mp4");
        assertTrue(renamed.exists());
        assertEquals(renamed.getPath(), DbHelper.recordSql().queryAll().get(0).path);
        assertEquals("成片", text(row(R.id.rvEdit, 0), R.id.tvName));
        tap(R.id.rvEdit, 0, R.id.ivExport);
        // Export of an edited video shows a SaveProgressDialog and works in the background until
        // the dialog closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof SaveProgressDialog);
        waitFor(() -> !progress.isShowing());
        // Export copies the file into the camera folder; the renamed file stays in the edit folder
        // until the delete below.
        File album = new File(FileNameUtils.cameraDir, "成片.mp4");
        assertTrue(album.exists());
        assertEquals(album.getPath(), mediaStoreInsert().getAsString(MediaStore.MediaColumns.DATA));
        tap(R.id.rvEdit, 0, R.id.ivDelete);
        confirm();
        assertFalse(renamed.exists());
        assertEquals(0, count(R.id.rvEdit));
        assertTrue(DbHelper.recordSql().queryAll().isEmpty());
    }

    @Test
    public void musicFilesAreListedNewestFirstAndATapOpensTheMusicScreen() throws Exception {
        // Modified times are epoch milliseconds: 2000000000000 is later than 1000000000000, so
        // "song" is listed first.
        File song = music("song", 2000000000000L);
        music("older", 1000000000000L);
        openWorks(MUSIC);
        View top = row(R.id.rv_music_work, 0);
        assertEquals("song", text(top, R.id.tv_title));
        assertEquals("未知", text(top, R.id.tv_name));
        // The 3000 ms duration registered by music() shows as 00:00:03.
        assertEquals("00:00:03", text(top, R.id.tv_time));
        assertEquals("older", text(row(R.id.rv_music_work, 1), R.id.tv_title));
        top.performClick();
        Intent open = started(main, MusicEditorOverActivity.class);
        assertEquals(song.getPath(), open.getStringExtra("path"));
        // The default passed here is true, so this check passes only if the extra is present and
        // false.
        assertFalse(open.getBooleanExtra("neadHome", true));
    }

    @Test
    public void aRowActionWithoutStoragePermissionAsksForIt() throws Exception {
        recording("rec", 5000, "RATION_720", 4000000);
        openWorks(RECORDINGS);
        // Denied after the page is open, so only the row action, not loading, meets the missing
        // permission.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        tap(R.id.rvVideo, 0, R.id.ivDelete);
        Dialog why = ShadowDialog.getLatestDialog();
        // The dialog shown must be the permission explanation, not the delete confirmation; its
        // tv_ensure then triggers the system request.
        assertFalse(why instanceof EnsureDialog);
        why.findViewById(R.id.tv_ensure).performClick();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(WRITE_EXTERNAL_STORAGE));
    }

    // ---- rules ----

    @Test
    public void renameRefusesSpacesEmojiPunctuationOverlongEmptyAndExistingNames() throws Exception {
        RecordBean rec = recording("rec", 5000, "RATION_720", 4000000);
        // another recording not yet exported, kept like this one without an extension, and an exported one
        file(FileNameUtils.recordDir, "taken");
        file(FileNameUtils.recordDir, "done.mp4");
        openWorks(RECORDINGS);
        tap(R.id.rvVideo, 0, R.id.ivRename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etName);
        assertEquals("rec", name.getText().toString());
        name.setText("");
        // Each character is appended on its own; the input filter is expected to drop every one,
        // so the field stays empty.
        for (String refused : new String[]{" ", "\ud83d\ude00", "!", "\uff0c", "-"}) {
            name.append(refused);
        }
        assertEquals("", name.getText().toString());
        // Letters, digits, underscore and Chinese characters pass the filter.
        name.append("a_1中");
        assertEquals("a_1中", name.getText().toString());
        // A 40-character name is cut to 30.
        name.setText("0123456789012345678901234567890123456789");
        assertEquals(30, name.length());
        name.setText("");
        // Confirming with an empty name only shows the name_empty toast.
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        assertEquals(app.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
        // "taken" clashes with the extensionless file and "done" with done.mp4, so the check
        // covers both forms of a name; the toast is reset each pass so a stale toast cannot
        // satisfy the assert.
        for (String taken : new String[]{"taken", "done"}) {
            ShadowToast.reset();
            name.setText(taken);
            dialog.findViewById(R.id.dlg_right_btn).performClick();
            assertEquals(app.getString(R.string.file_exit_hint), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // After the refusals nothing is renamed: the file, the folder and the stored title are
        // unchanged.
        assertTrue(new File(rec.path).exists());
        assertFalse(new File(FileNameUtils.recordDir, "done").exists());
        assertEquals("rec", DbHelper.recordSql().queryAll().get(0).title);
    }

    @Test
    public void exportAndShareAskForVipWhileExportsNeedIt() throws Exception {
        RecordBean rec = recording("rec", 5000, "RATION_720", 4000000);
        openWorks(RECORDINGS);
        // Set after openWorks, because starting MainActivity would clear the flag.
        needExportReward();
        tap(R.id.rvVideo, 0, R.id.ivExport);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NeadRewardDialog);
        // The gated export leaves the recording unrenamed.
        assertTrue(new File(rec.path).exists());
        ShadowDialog.getLatestDialog().dismiss();
        tap(R.id.rvVideo, 0, R.id.ivShare);
        // A gated share shows a dialog and starts no activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void clipsUnder3sExportPastTheGateButDoNotShare() throws Exception {
        // A 2000 ms clip is under 3 s, which lets export pass the gate while share still asks for
        // a reward.
        RecordBean rec = recording("rec", 2000, "RATION_720", 4000000);
        openWorks(RECORDINGS);
        needExportReward();
        tap(R.id.rvVideo, 0, R.id.ivExport);
        assertTrue(new File(rec.path + ".mp4").exists());
        tap(R.id.rvVideo, 0, R.id.ivShare);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NeadRewardDialog);
    }

    @Test
    public void aWatchedRewardOpensTheGateOnce() throws Exception {
        RecordBean rec = recording("rec", 5000, "RATION_720", 4000000);
        openWorks(RECORDINGS);
        needExportReward();
        // A watched reward permits one export; the export consumes the flag, so the following
        // share is gated again.
        SpHelper.setAdSaveP(true);
        tap(R.id.rvVideo, 0, R.id.ivExport);
        assertTrue(new File(rec.path + ".mp4").exists());
        assertFalse(SpHelper.isAdSaveP());
        tap(R.id.rvVideo, 0, R.id.ivShare);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NeadRewardDialog);
    }

    @Test
    public void vipExportsAndSharesPastTheGate() throws Exception {
        RecordBean rec = recording("rec", 5000, "RATION_720", 4000000);
        openWorks(RECORDINGS);
        needExportReward();
        VipInfoBean vip = new VipInfoBean();
        vip.setVipType(1);
        // vipType 1 with an end time one day (86400000 ms) ahead counts as VIP, as in
        // VipManagerTest.
        vip.setVipEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L)));
        VipManager.getInstance().saveVipInfo(vip);
        tap(R.id.rvVideo, 0, R.id.ivShare);
        assertShared(main, "video/*", rec.path);
        tap(R.id.rvVideo, 0, R.id.ivExport);
        assertTrue(new File(rec.path + ".mp4").exists());
    }

    // ---- helpers ----

    /** As on a fresh install, before MainActivity clears it (nothing in the app sets it again). */
    private static void needExportReward() {
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the flag is in place before the
        // next tap reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("record", 0).edit().putBoolean("nead_daochu", true).commit();
    }

    private void openWorks(int tab) throws Exception {
        // startApp runs through the splash screen to MainActivity; a click on flVideo then opens
        // the works page.
        main = startApp().get();
        main.findViewById(R.id.flVideo).performClick();
        selectTab(tab);
    }

    private void selectTab(int tab) throws Exception {
        ((TabLayout) main.findViewById(R.id.tabWork)).getTabAt(tab).select();
        // Idling lets the selected tab's list load before a test reads its rows.
        idle();
    }

    private static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity and a later call sees the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertShared(Activity from, String type, String path) throws Exception {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing is expected to wrap an ACTION_SEND in a chooser, with the stream as a
        // FileProvider URI under the app's authority and a read grant flag set.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals(FileProvider.getUriForFile(from, "com.calravel.recorder.fileprovider", new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private ContentValues mediaStoreInsert() {
        // Only the first insert is read, so callers expect the export's insert to be the first one
        // recorded in the test.
        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        return insert.getContentValues();
    }

    private void rename(int list, String name) throws Exception {
        tap(list, 0, R.id.ivRename);
        // The cast fails the test if the latest dialog is not the rename dialog.
        RenameDialog dialog = (RenameDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        idle();
    }

    private static void confirm() throws Exception {
        // The cast fails the test if no delete confirmation is showing.
        EnsureDialog dialog = (EnsureDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ensure).performClick();
        idle();
    }

    private void tap(int list, int position, int button) throws Exception {
        row(list, position).findViewById(button).performClick();
        idle();
    }

    private View row(final int list, final int position) throws Exception {
        final RecyclerView rv = main.findViewById(list);
        // Polled because rows appear only after layout passes.
        waitFor(() -> rv.getLayoutManager().findViewByPosition(position) != null);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private int count(int list) throws Exception {
        // Idling first lets pending adapter updates land before the count is read.
        idle();
        return ((RecyclerView) main.findViewById(list)).getAdapter().getItemCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() throws Exception {
        // Advances the main looper by 500 ms of virtual time, which runs posted and delayed tasks
        // due within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static File file(String dir, String name) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // 2048 zero bytes, which is the 2.00KB size shown in the recordings list.
            out.write(new byte[2048]);
        }
        return f;
    }

    /** A finished recording as the recording service leaves it: a file without extension and its row. */
    private static RecordBean recording(String name, long durationMs, String ratio, long bitRate) throws Exception {
        RecordBean bean = new RecordBean();
        bean.title = name;
        bean.path = file(FileNameUtils.recordDir, name).getPath();
        bean.type = ratio;
        // Duration and update time are stored as strings of milliseconds; isOver 1 marks the
        // recording as finished.
        bean.duration = String.valueOf(durationMs);
        bean.updateTime = String.valueOf(System.currentTimeMillis());
        bean.isOver = 1;
        bean.width = 720;
        bean.height = 1280;
        // The bit rate is in bits per second; the list shows it in Mbps.
        bean.bitras = bitRate;
        DbHelper.getRecordDao().insert(bean);
        return bean;
    }

    /** An edited video as the editor saves it: an .mp4 in the edit folder, its row (isOver 100), then 1012. */
    private static RecordBean edited(String name) throws Exception {
        RecordBean bean = new RecordBean();
        bean.title = name;
        bean.path = file(FileNameUtils.videoEditDir, name + ".mp4").getPath();
        bean.duration = "5000";
        bean.updateTime = String.valueOf(System.currentTimeMillis());
        // isOver 100 is the value edited videos are stored with; the row goes through saveRecord
        // rather than the DAO insert that recording() uses.
        bean.isOver = 100;
        DbHelper.getInstance().saveRecord(bean);
        RxBus.getInstance().post(1012);
        return bean;
    }

    /** A 3 s music file of the music folder; the host cannot parse it, so the retriever hands over its length. */
    private static File music(String name, long modified) throws Exception {
        File song = file(FileNameUtils.musicDir, name + ".m4a");
        // The modified time is what orders the music list.
        song.setLastModified(modified);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(song.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        return song;
    }

    /** A screenshot as the recording service leaves it: a PNG in the picture folder and its row. */
    private static PictureBean screenshot(String name) throws Exception {
        PictureBean bean = new PictureBean();
        bean.title = name;
        bean.path = FileNameUtils.getPictureFilePath(name);
        try (FileOutputStream out = new FileOutputStream(bean.path)) {
            // A real 16x9 PNG, so the picture viewer can decode it and set a drawable.
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bean.updateTime = String.valueOf(System.currentTimeMillis());
        DbHelper.getPictureDao().insert(bean);
        return bean;
    }
}
