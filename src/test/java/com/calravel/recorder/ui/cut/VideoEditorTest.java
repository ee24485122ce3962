package com.calravel.recorder.ui.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.cut.activity.VideoEditorActivity;
import com.calravel.recorder.ui.cut.widget.main.MainVideoShowView;
import com.meicam.sdk.NvsStreamingContext;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.RecordAudioInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.syrifen.liblibrary.tab.CleanBaseTable;
import com.syrifen.liblibrary.utils.LibUtils;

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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** The editor's strip, trim and voice-over, on one 10 s clip, through the editor screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {

    private ActivityController<VideoEditorActivity> editor;
    private View root;

    @Before
    public void openEditorOnATenSecondClip() throws Exception {
        LibUtils.init(RuntimeEnvironment.getApplication());
        MainVideoTimelineHelper.release();
        TimelineData.instance().clear();
        // an empty file the platform's metadata reader reports as a 10 s video, as a device would
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.mp4");
        file.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ClipInfo clip = new ClipInfo();
        clip.setFilePath(file.getPath());
        clip.changeTrimIn(0);
        clip.changeTrimOut(10000000);
        TimelineData.instance().getClipInfoData().add(clip);
        editor = Robolectric.buildActivity(VideoEditorActivity.class).setup();
        root = editor.get().getWindow().getDecorView();
        idle(1);
    }

    @After
    public void closeEditor() {
        editor.pause().stop().destroy();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void tab(int tag) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) root.findViewById(R.id.crMainTable)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((CleanBaseTable) tabs.getChildAt(i)).getIndexTag() == tag) {
                tabs.getChildAt(i).performClick();
            }
        }
        idle(1);
    }

    private static long playhead() {
        return NvsStreamingContext.getInstance().getTimelineCurrentPosition(MainVideoTimelineHelper.getTimeline());
    }

    private static String trims() {
        StringBuilder text = new StringBuilder();
        for (ClipInfo clip : TimelineData.instance().getClipInfoData()) {
            text.append(clip.getTrimIn()).append('-').append(clip.getTrimOut()).append(' ');
        }
        return text.toString().trim();
    }

    /** A finger drags the view sideways by dx pixels. */
    private static void drag(View view, int dx) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f + Math.max(dx, 0) / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - dx * i / 10f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x - dx, y, 0));
        idle(1);
    }

    @Test
    public void splitCutsTheClipUnderTheCentreLineInTwo() {
        ((MainVideoShowView) root.findViewById(R.id.mvsvThum)).seekTo(4000000);
        tab(13);
        assertEquals("0-4000000 4000000-10000000", trims());
        assertEquals(10000000, MainVideoTimelineHelper.getTimeline().getDuration());
    }

    @Test
    public void copyAddsTheClipAgainAndDeleteTakesItOut() {
        tab(12);
        assertEquals(20000000, MainVideoTimelineHelper.getTimeline().getDuration());
        tab(14);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        idle(1);
        assertEquals("0-10000000", trims());
        assertEquals(10000000, MainVideoTimelineHelper.getTimeline().getDuration());
    }

    @Test
    public void trimKeepsTheRangeSetAtThePlayhead() {
        tab(1);
        View strip = root.findViewById(R.id.cut_fine);
        drag(strip, 100);
        long in = playhead();
        root.findViewById(R.id.tv_setleft).performClick();
        drag(strip, 100);
        long out = playhead();
        root.findViewById(R.id.tv_setright).performClick();
        root.findViewById(R.id.ivFilterTableOk).performClick();
        idle(1);

        assertTrue(in > 0 && out > in);
        assertEquals(in + "-" + out, trims());
        assertEquals(out - in, MainVideoTimelineHelper.getTimeline().getDuration());
    }

    @Test
    public void voiceOverRecordsFromThePlayheadUntilTappedAgain() {
        // the user has granted the microphone and do-not-disturb access
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tab(5);
        View record = root.findViewById(R.id.rlRecord);
        record.performClick();
        idle(3);
        assertTrue(record.isSelected());
        record.performClick();
        idle(1);
        assertFalse(record.isSelected());
        root.findViewById(R.id.ivFilterTableOk).performClick();
        idle(1);

        ArrayList<RecordAudioInfo> takes = TimelineData.instance().getRecordAudioData();
        assertEquals(1, takes.size());
        assertEquals(0, takes.get(0).getInPoint());
        assertEquals(playhead(), takes.get(0).getOutPoint());
        assertTrue(takes.get(0).getOutPoint() >= 2900000);
        assertTrue(takes.get(0).getPath().endsWith(".m4a"));
    }
}
