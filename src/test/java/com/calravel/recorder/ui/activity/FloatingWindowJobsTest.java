/*
 * Drives the app in Robolectric from launch to MainActivity, then checks the floating bubble, its
 * two panels, the camera overlay and shake handling by looking up the views the shadow
 * WindowManager holds. Every test calls startApp first, which resets the process, installs a fake
 * accelerometer, two cameras, a media player and a media store, binds both services and puts
 * MainActivity into opened. closeApp stops a running recording, destroys every live screen and
 * both services. Time moves only through idle, shake and openPanel, so delayed window changes
 * appear only after those calls. Touches come from drag, where equal start and end points make a
 * tap.
 */
package com.calravel.recorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calravel.recorder.AppTestSupport.activityClass;
import static com.calravel.recorder.AppTestSupport.answerCapturePrompt;
import static com.calravel.recorder.AppTestSupport.bindable;
import static com.calravel.recorder.AppTestSupport.newProcess;
import static com.calravel.recorder.AppTestSupport.noServer;
import static com.calravel.recorder.AppTestSupport.serverGone;
import static com.calravel.recorder.AppTestSupport.waitForThreads;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calravel.recorder.AppTestSupport;
import com.calravel.recorder.AppTestSupport.MediaStoreProvider;
import com.calravel.recorder.R;
import com.calravel.recorder.helper.RecorderHelper;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.service.RecordBackService;
import com.calravel.recorder.ui.service.WindowService;
import com.calravel.recorder.ui.window.view.BigWindowControllRecordView;
import com.calravel.recorder.ui.window.view.BigWindowControllUnRecordView;
import com.calravel.recorder.ui.window.view.CameraWindowControllView;
import com.calravel.recorder.ui.window.view.SmallWindowControllView;
import com.syrifen.liblibrary.http.rx.RxBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The floating bubble and panels, the camera overlay and shake-to-stop, from the started app
 * (SplashActivity -> MainActivity). The host lacks an overlay permission, a camera, an
 * accelerometer and the screen-capture grant: each test supplies them as the system would
 * (ShadowSettings.setCanDrawOverlays, ShadowCamera camera infos, a ShadowSensorManager
 * accelerometer, and the capture prompt's result carrying a projection token).
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowJobsTest {

    /**
     * Set by startApp; closeApp uses windowService being null to tell that no app was started.
     */
    private Application app;
    private ServiceController<WindowService> windowService;
    private ServiceController<RecordBackService> recordService;
    /**
     * Every activity controller a test has started, in start order; track and closeApp destroy
     * screens from this list.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ActivityController<MainActivity> main;

    // ---- the bubble switch ----

    @Test
    public void bubbleSwitchAsksForTheOverlayPermissionThenShowsAndRemovesTheBubble() throws Exception {
        // Without the overlay permission, the switch must go to the system page instead of adding
        // the bubble.
        startApp(false);
        View slide = main.get().findViewById(R.id.slideMainXuanFu);
        slide.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main.get()).getNextStartedActivity().getAction());
        assertFalse(SpHelper.isVideoNeedXf());
        assertNull(window(SmallWindowControllView.class));

        // the user grants it on the system page and comes back
        ShadowSettings.setCanDrawOverlays(true);
        // Pause then resume replays coming back from the system page; the bubble is checked only
        // after a second of looper time.
        main.pause().resume();
        idle(1);
        View bubble = window(SmallWindowControllView.class);
        assertNotNull(bubble);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) bubble.getLayoutParams()).type);
        assertTrue(SpHelper.isVideoNeedXf());

        // A second tap on the same switch removes the bubble and clears the stored flag.
        slide.performClick();
        idle(1);
        assertNull(window(SmallWindowControllView.class));
        assertFalse(SpHelper.isVideoNeedXf());
    }

    @Test
    public void windowSettingSwitchTurnsTheBubbleOffAndOn() throws Exception {
        startApp(true);
        // The window settings row; startApp(true) has already shown the bubble, so the first tap
        // turns it off.
        Activity settings = openFromSettings(R.id.rlWindow);
        View slide = settings.findViewById(R.id.slideXuanFu);
        slide.performClick();
        idle(1);
        assertNull(window(SmallWindowControllView.class));
        assertFalse(SpHelper.isVideoNeedXf());
        slide.performClick();
        idle(1);
        assertNotNull(window(SmallWindowControllView.class));
        assertTrue(SpHelper.isVideoNeedXf());
    }

    @Test
    public void returningWithoutTheOverlayPermissionLeavesTheBubbleOff() throws Exception {
        startApp(false);
        Activity settings = openFromSettings(R.id.rlWindow);
        settings.findViewById(R.id.slideXuanFu).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(settings).getNextStartedActivity().getAction());
        // The last opened controller is the settings screen; resuming it with the permission still
        // denied must not switch the bubble on.
        opened.get(opened.size() - 1).pause().resume();
        idle(1);
        assertFalse(SpHelper.isVideoNeedXf());
        assertNull(window(SmallWindowControllView.class));
    }

    // ---- drag and tap the bubble, the panel's buttons ----

    @Test
    public void draggedBubbleSnapsShrinksAndOpensItsPanelOnThatSide() throws Exception {
        startApp(true);
        // back leaves the app running in the background, under another app
        main.get().onBackPressed();
        assertEquals(Intent.CATEGORY_HOME, shadowOf(main.get()).getNextStartedActivity().getCategories().iterator().next());
        // Puts MainActivity in the background, so the bubble is the only visible part of the app.
        main.pause().stop();
        View bubble = window(SmallWindowControllView.class);
        // The drag starts at (10, 10) and is released at (250, 200), right of the middle, so the
        // bubble snaps to the right edge.
        drag(bubble, 10, 10, 250, 200);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        // The snapped x is the full screen width, not the width minus the bubble's size.
        assertEquals(screenWidth(), params.x);
        // Two seconds after the snap, the bubble fades to half alpha and its back view narrows to
        // 25 dp.
        idle(2);
        View back = bubble.findViewById(R.id.rvBack);
        assertEquals(0.5f, back.getAlpha(), 0f);
        assertEquals(dp(25), back.getLayoutParams().width);

        // Equal points send only down and up, which the bubble takes as a tap.
        drag(bubble, 5, 5, 5, 5);
        idle(1);
        assertNull(window(SmallWindowControllView.class));
        View panel = window(BigWindowControllUnRecordView.class);
        assertNotNull(panel);
        // The panel opens on the side the bubble snapped to.
        assertTrue(alignedRight(panel));

        panel.findViewById(R.id.tvBottom).performClick();
        idle(1);
        Intent toFront = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toFront.getComponent().getClassName());
        // The tap on tvBottom starts MainActivity in a new task, and the panel is replaced by the
        // bubble.
        assertTrue((toFront.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(window(BigWindowControllUnRecordView.class));
        assertNotNull(window(SmallWindowControllView.class));
    }

    @Test
    public void panelButtonsRecordPauseAndStop() throws Exception {
        startApp(true);
        startRecordingFromThePanel();
        assertTrue(RecorderHelper.getInstance().isRecording());

        // While recording, a tap on the bubble opens the record variant of the panel.
        View panel = openPanel();
        assertTrue(panel instanceof BigWindowControllRecordView);
        // On the record panel, ivRight pauses; on the idle panel the same id opens the camera
        // overlay instead.
        panel.findViewById(R.id.ivRight).performClick();
        idle(1);
        assertTrue(RecorderHelper.getInstance().isRecordPaused());

        // tvTop on the record panel stops the recording. Stopping is given two seconds before the
        // bubble is expected back.
        openPanel().findViewById(R.id.tvTop).performClick();
        idle(2);
        assertFalse(RecorderHelper.getInstance().isServiceRecording());
        assertNotNull(window(SmallWindowControllView.class));
    }

    @Test
    public void panelScreenshotButtonAsksForTheCaptureGrant() throws Exception {
        startApp(true);
        openPanel().findViewById(R.id.tvTop).performClick();
        idle(1);
        // The start is read from the application's list, not from an activity's, because the panel
        // is not an activity.
        Intent grant = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordPermissionActivity.class.getName(), grant.getComponent().getClassName());
        assertEquals(RecorderHelper.REQUEST_CODE_START_RECORD, grant.getIntExtra("request", 0));
    }

    // ---- hide the bubble while recording ----

    @Test
    public void bubbleHidesItselfWhileRecordingWhenSetSo() throws Exception {
        startApp(true);
        // slideTm turns isVideoRecShow off before any recording starts.
        openFromSettings(R.id.rlWindow).findViewById(R.id.slideTm).performClick();
        assertFalse(SpHelper.isVideoRecShow());
        startRecordingFromThePanel();
        assertNull(window(SmallWindowControllView.class));
    }

    @Test
    public void bubbleStaysWithItsTimerWhileRecordingByDefault() throws Exception {
        startApp(true);
        startRecordingFromThePanel();
        View bubble = window(SmallWindowControllView.class);
        assertNotNull(bubble);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.view_timer).getVisibility());
    }

    // ---- camera overlay ----

    @Test
    public void anchorButtonShowsTheRearCameraWhenChosenAndClosesIt() throws Exception {
        startApp(true);
        // The anchor screen is reached through the window settings row and then its rlAnchor row.
        Activity anchor = openFrom(openFromSettings(R.id.rlWindow), R.id.rlAnchor);
        anchor.findViewById(R.id.rlCamera).performClick();
        // tvPos selects camera 0, which startApp made the rear-facing one.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPos).performClick();
        // Finishing the anchor screen lets the next track call destroy it.
        anchor.finish();

        View ivZb = main.get().findViewById(R.id.ivZb);
        ivZb.performClick();
        idle(1);
        View camera = window(CameraWindowControllView.class);
        assertNotNull(camera);
        assertTrue(ivZb.isSelected());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) camera.getLayoutParams();
        // The overlay is 100 dp wide and 4/3 as tall, with integer division; at density 1.0 that
        // is 100 by 133 px.
        assertEquals(dp(100), params.width);
        assertEquals(dp(100) * 4 / 3, params.height);
        // The default rectangle shape does not clip the overlay.
        assertFalse(camera.getClipToOutline());
        // The camera is opened only when the preview surface is created, so the opened id is
        // checked after createSurface.
        createSurface(camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        ivZb.performClick();
        idle(1);
        assertNull(window(CameraWindowControllView.class));
        assertFalse(ivZb.isSelected());
    }

    @Test
    public void anchorCircleShapeClipsTheOverlayToAnOvalAndAnOffPositionSwitchHoldsItStill() throws Exception {
        startApp(true);
        Activity anchor = openFrom(openFromSettings(R.id.rlWindow), R.id.rlAnchor);
        anchor.findViewById(R.id.rlShape).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCir).performClick();
        // Tapping slidePositionChange turns the position switch off, which pins the overlay in
        // place.
        anchor.findViewById(R.id.slidePositionChange).performClick();
        anchor.finish();

        main.get().findViewById(R.id.ivZb).performClick();
        idle(1);
        View camera = window(CameraWindowControllView.class);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) camera.getLayoutParams();
        // The view needs a size before its outline provider can compute the oval.
        camera.layout(0, 0, params.width, params.height);
        Outline outline = new Outline();
        camera.getOutlineProvider().getOutline(camera, outline);
        // an oval of a 3:4 window is a path, neither empty nor a (round) rectangle
        assertTrue(camera.getClipToOutline() && !outline.isEmpty() && !outline.getRect(new Rect()));
        int x = params.x, y = params.y;
        drag(camera, 10, 10, 60, 90);
        // Both coordinates are compared as one string, so a failure shows both pairs; the drag
        // must leave them unchanged.
        assertEquals(x + "," + y, params.x + "," + params.y);
    }

    @Test
    public void panelCameraButtonShowsTheFrontCameraByDefaultAndItDrags() throws Exception {
        startApp(true);
        // On the idle panel, ivRight opens the camera overlay with the default camera choice.
        openPanel().findViewById(R.id.ivRight).performClick();
        idle(1);
        View camera = window(CameraWindowControllView.class);
        assertNotNull(camera);
        createSurface(camera);
        // Id 1 was registered as front-facing in startApp.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        drag(camera, 10, 10, 60, 90);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) camera.getLayoutParams();
        // The drag moves 60 − 10 = 50 px right, and the overlay's x follows by that amount.
        assertEquals(50, params.x);
        // MainActivity's camera button reflects the overlay opened from the panel.
        assertTrue(main.get().findViewById(R.id.ivZb).isSelected());
    }

    // ---- shake ----

    @Test
    public void shakeWhileRecordingStopsAndSaves() throws Exception {
        startApp(true);
        startRecordingFromThePanel();
        // Three jolts at twice gravity, 100 ms apart, form one shake.
        shake(3, SensorManager.GRAVITY_EARTH * 2, 100);
        idle(2);
        assertFalse(RecorderHelper.getInstance().isServiceRecording());
        // the saved recording (written by the recorder's thread) is listed on the works page
        RecyclerView works = main.get().findViewById(R.id.rvVideo);
        // The row is written on the recorder's thread, so the test polls until the list holds
        // exactly one item.
        waitForThreads(() -> works.getAdapter().getItemCount() == 1);
    }

    @Test
    public void shakeWhileIdleBringsBackTheBubble() throws Exception {
        startApp(true);
        // Opening the panel removes the bubble, so the bubble returning can only come from the
        // shake.
        openPanel();
        shake(3, SensorManager.GRAVITY_EARTH * 2, 100);
        idle(1);
        assertNotNull(window(SmallWindowControllView.class));
        // a closed main screen hears no more shakes
        main.pause().stop().destroy();
        openPanel();
        shake(3, SensorManager.GRAVITY_EARTH * 2, 100);
        idle(1);
        assertNull(window(SmallWindowControllView.class));
    }

    @Test
    public void shakeDoesNothingWhenSwitchedOff() throws Exception {
        startApp(true);
        // The shake settings row, then its switch, turning shaking off.
        openFromSettings(R.id.rlYaoYao).findViewById(R.id.slideYaoYao).performClick();
        assertFalse(SpHelper.isVideoShake());
        startRecordingFromThePanel();
        shake(3, SensorManager.GRAVITY_EARTH * 2, 100);
        idle(1);
        assertTrue(RecorderHelper.getInstance().isServiceRecording());
    }

    @Test
    public void onlyThreeStrongJoltsWithinASecondCountAsAShake() throws Exception {
        startApp(true);
        openPanel();
        // Two jolts are one too few.
        shake(2, SensorManager.GRAVITY_EARTH * 2, 100);
        // Three jolts at 1.2 times gravity are too weak.
        shake(3, SensorManager.GRAVITY_EARTH * 1.2f, 100);
        // Three jolts 600 ms apart span 1200 ms, longer than a second.
        shake(3, SensorManager.GRAVITY_EARTH * 2, 600);
        idle(1);
        assertNull(window(SmallWindowControllView.class));
    }

    // ---- rules ----

    @Test
    public void bubbleReleasedLeftOfTheMiddleSnapsLeftAndItsPanelOpensLeft() throws Exception {
        startApp(true);
        View bubble = window(SmallWindowControllView.class);
        // At the default 320 px width, a release at x 120 is left of the 160 px middle, so the
        // bubble snaps to x 0.
        drag(bubble, 10, 10, 120, 300);
        assertEquals(0, ((WindowManager.LayoutParams) bubble.getLayoutParams()).x);
        drag(bubble, 5, 5, 5, 5);
        idle(1);
        assertFalse(alignedRight(window(BigWindowControllUnRecordView.class)));
    }

    // ---- helpers ----

    @After
    public void closeApp() {
        // No app was started, so there are no services or screens to close.
        if (windowService == null) {
            return;
        }
        if (RecorderHelper.getInstance().isServiceRecording()) {
            // Bus code 1003 stops the recording, and two seconds let the stop finish before the
            // services go.
            RxBus.getInstance().post(1003);
            idle(2);
        }
        for (ActivityController<?> c : opened) {
            // Screens that track or a test has already destroyed are skipped.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        windowService.destroy();
        recordService.destroy();
        serverGone();
    }

    /**
     * Launches the app as a fresh process would, with or without the overlay permission, and
     * follows the screens it opens to MainActivity.
     */
    private void startApp(boolean overlay) throws IOException {
        app = RuntimeEnvironment.getApplication();
        newProcess();
        noServer();
        ShadowSettings.setCanDrawOverlays(overlay);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // the device's accelerometer and cameras: 0 faces back, 1 faces front
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Registers camera ids 0 and 1, with the id used as the facing value.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // the album export of a saved recording: the platform's media player reads its length and
        // the media store takes the row
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        new MediaStoreProvider().register();
        recordService = bindable(RecordBackService.class);
        windowService = bindable(WindowService.class);
        SpHelper.setFirst(false);
        // Follows the launch screens through to MainActivity, and its controller becomes the first
        // entry of opened.
        main = AppTestSupport.startApp();
        opened.add(main);
        idle(1);
        // audio off keeps the recorder to the screen only
        main.get().findViewById(R.id.ivRecod).performClick();
    }

    /**
     * Before adding the new screen, destroys every tracked screen that is finishing but still
     * alive.
     */
    private ActivityController<? extends Activity> track(ActivityController<? extends Activity> c) {
        // screens that finished are destroyed, as the system does
        for (ActivityController<?> o : opened) {
            if (o.get().isFinishing() && !o.get().isDestroyed()) {
                o.pause().stop().destroy();
            }
        }
        opened.add(c);
        return c;
    }

    /** The screen that a tap on the given view of the given screen opens. */
    private Activity openFrom(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Pops the intent the tap started and builds that activity with create, start and resume
        // already run.
        Intent next = shadowOf(screen).getNextStartedActivity();
        return track(Robolectric.buildActivity(activityClass(next), next).setup()).get();
    }

    /** A row of the settings page, opened from the recording page's settings button. */
    private Activity openFromSettings(int row) {
        // Two hops: MainActivity's flSet button opens the settings page, and the given row opens
        // the screen returned.
        return openFrom(openFrom(main.get(), R.id.flSet), row);
    }

    private View openPanel() {
        // Lets pending window changes, such as a snap's shrink, finish before tapping the bubble.
        idle(1);
        View bubble = window(SmallWindowControllView.class);
        drag(bubble, 5, 5, 5, 5);
        idle(1);
        View panel = window(BigWindowControllRecordView.class);
        // The record panel shows while recording and the idle panel otherwise; this returns
        // whichever the window manager holds.
        return panel != null ? panel : window(BigWindowControllUnRecordView.class);
    }

    /** The idle panel's record button; the user allows the capture. */
    private void startRecordingFromThePanel() {
        // ivLeft on the idle panel starts the capture prompt, which the next line answers with
        // RESULT_OK.
        openPanel().findViewById(R.id.ivLeft).performClick();
        idle(1);
        answerCapturePrompt(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK);
        idle(1);
        assertTrue(RecorderHelper.getInstance().isServiceRecording());
    }

    /** The system creates the preview surface of the camera window. */
    private static void createSurface(View camera) {
        SurfaceView surface = camera.findViewById(R.id.cameraSurface);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // Calls surfaceCreated on each registered callback, as the system would once the surface
        // exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Jolts of the given strength, the given milliseconds apart. */
    private void shake(int jolts, float strength, long apartMs) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < jolts; i++) {
            // The whole strength is put on the x axis.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer)
                    .setValues(new float[]{strength, 0, 0})
                    .setTimestamp((SystemClock.uptimeMillis() + i * apartMs) * 1000000L)
                    .build());
        }
        // Runs the looper past the last jolt plus a second; for 3 jolts 100 ms apart, that is 1300
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(jolts * apartMs + 1000));
    }

    private static void drag(View v, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // A move is sent only when the points differ; otherwise the gesture is a tap of down and
        // up.
        if (fromX != toX || fromY != toY) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static boolean alignedRight(View panel) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panel.findViewById(R.id.rlBigIn).getLayoutParams();
        // getRule returns 0 when the rule is unset, so any other value means the panel is pinned
        // to the right.
        return lp.getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0;
    }

    private View window(Class<? extends View> type) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Returns the first added window view of the given type, or null when there is none.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(v)) {
                return v;
            }
        }
        return null;
    }

    private int screenWidth() {
        return app.getResources().getDisplayMetrics().widthPixels;
    }

    private int dp(int dp) {
        // Rounds dp times density to whole pixels, as the layout values are compared as ints.
        return Math.round(dp * app.getResources().getDisplayMetrics().density);
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by whole seconds and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
