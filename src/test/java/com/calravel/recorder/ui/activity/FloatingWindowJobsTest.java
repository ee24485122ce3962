package com.calravel.recorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calravel.recorder.R;
import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.helper.RecorderHelper;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.service.RecordBackService;
import com.calravel.recorder.ui.service.WindowService;
import com.calravel.recorder.ui.window.ScWindowManager;
import com.calravel.recorder.ui.window.ScWindowShowManager;
import com.calravel.recorder.ui.window.view.BigWindowControllRecordView;
import com.calravel.recorder.ui.window.view.BigWindowControllUnRecordView;
import com.calravel.recorder.ui.window.view.CameraWindowControllView;
import com.calravel.recorder.ui.window.view.SmallWindowControllView;
import com.calravel.recorder.utils.ForegroundCallbacks;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.utils.LibUtils;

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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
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

    private Application app;
    private ServiceController<WindowService> windowService;
    private ServiceController<RecordBackService> recordService;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ActivityController<MainActivity> main;

    // ---- job 1: the bubble switch ----

    @Test
    public void bubbleSwitchAsksForTheOverlayPermissionThenShowsAndRemovesTheBubble() {
        startApp(false);
        View slide = main.get().findViewById(R.id.slideMainXuanFu);
        slide.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main.get()).getNextStartedActivity().getAction());
        assertFalse(SpHelper.isVideoNeedXf());
        assertNull(window(SmallWindowControllView.class));

        // the user grants it on the system page and comes back
        ShadowSettings.setCanDrawOverlays(true);
        main.pause().resume();
        idle(1);
        View bubble = window(SmallWindowControllView.class);
        assertNotNull(bubble);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) bubble.getLayoutParams()).type);
        assertTrue(SpHelper.isVideoNeedXf());

        slide.performClick();
        idle(1);
        assertNull(window(SmallWindowControllView.class));
        assertFalse(SpHelper.isVideoNeedXf());
    }

    @Test
    public void windowSettingSwitchTurnsTheBubbleOffAndOn() {
        startApp(true);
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
    public void returningWithoutTheOverlayPermissionLeavesTheBubbleOff() {
        startApp(false);
        Activity settings = openFromSettings(R.id.rlWindow);
        settings.findViewById(R.id.slideXuanFu).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(settings).getNextStartedActivity().getAction());
        opened.get(opened.size() - 1).pause().resume();
        idle(1);
        assertFalse(SpHelper.isVideoNeedXf());
        assertNull(window(SmallWindowControllView.class));
    }

    // ---- job 2: drag and tap the bubble, the panel's buttons ----

    @Test
    public void draggedBubbleSnapsShrinksAndOpensItsPanelOnThatSide() {
        startApp(true);
        // back leaves the app running in the background, under another app
        main.get().onBackPressed();
        assertEquals(Intent.CATEGORY_HOME, shadowOf(main.get()).getNextStartedActivity().getCategories().iterator().next());
        main.pause().stop();
        View bubble = window(SmallWindowControllView.class);
        drag(bubble, 10, 10, 250, 200);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        assertEquals(screenWidth(), params.x);
        idle(2);
        View back = bubble.findViewById(R.id.rvBack);
        assertEquals(0.5f, back.getAlpha(), 0f);
        assertEquals(dp(25), back.getLayoutParams().width);

        drag(bubble, 5, 5, 5, 5);
        idle(1);
        assertNull(window(SmallWindowControllView.class));
        View panel = window(BigWindowControllUnRecordView.class);
        assertNotNull(panel);
        assertTrue(alignedRight(panel));

        panel.findViewById(R.id.tvBottom).performClick();
        idle(1);
        Intent toFront = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toFront.getComponent().getClassName());
        assertTrue((toFront.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(window(BigWindowControllUnRecordView.class));
        assertNotNull(window(SmallWindowControllView.class));
    }

    @Test
    public void panelButtonsRecordPauseAndStop() {
        startApp(true);
        startRecordingFromThePanel();
        assertTrue(RecorderHelper.getInstance().isRecordPaused());

        View panel = openPanel();
        assertTrue(panel instanceof BigWindowControllRecordView);
        panel.findViewById(R.id.ivRight).performClick();
        idle(1);
        assertTrue(RecorderHelper.getInstance().isRecording());

        openPanel().findViewById(R.id.tvTop).performClick();
        idle(2);
        assertFalse(RecorderHelper.getInstance().isServiceRecording());
        assertNotNull(window(SmallWindowControllView.class));
    }

    @Test
    public void panelScreenshotButtonAsksForTheCaptureGrant() {
        startApp(true);
        openPanel().findViewById(R.id.tvTop).performClick();
        idle(1);
        Intent grant = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordPermissionActivity.class.getName(), grant.getComponent().getClassName());
        assertEquals(RecorderHelper.REQUEST_CODE_START_RECORD, grant.getIntExtra("request", 0));
    }

    // ---- job 3: hide the bubble while recording ----

    @Test
    public void bubbleHidesItselfWhileRecordingWhenSetSo() {
        startApp(true);
        openFromSettings(R.id.rlWindow).findViewById(R.id.slideTm).performClick();
        assertFalse(SpHelper.isVideoRecShow());
        startRecordingFromThePanel();
        assertNull(window(SmallWindowControllView.class));
    }

    @Test
    public void bubbleStaysWithItsTimerWhileRecordingByDefault() {
        startApp(true);
        startRecordingFromThePanel();
        View bubble = window(SmallWindowControllView.class);
        assertNotNull(bubble);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.view_timer).getVisibility());
    }

    // ---- job 4: camera overlay ----

    @Test
    public void anchorButtonShowsTheRearCameraWhenChosenAndClosesIt() {
        startApp(true);
        Activity anchor = openFrom(openFromSettings(R.id.rlWindow), R.id.rlAnchor);
        anchor.findViewById(R.id.rlCamera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPos).performClick();
        anchor.finish();

        View ivZb = main.get().findViewById(R.id.ivZb);
        ivZb.performClick();
        idle(1);
        View camera = window(CameraWindowControllView.class);
        assertNotNull(camera);
        assertTrue(ivZb.isSelected());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) camera.getLayoutParams();
        assertEquals(dp(100), params.width);
        assertEquals(dp(100) * 4 / 3, params.height);
        createSurface(camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        ivZb.performClick();
        idle(1);
        assertNull(window(CameraWindowControllView.class));
        assertFalse(ivZb.isSelected());
    }

    @Test
    public void panelCameraButtonShowsTheFrontCameraByDefaultAndItDrags() {
        startApp(true);
        openPanel().findViewById(R.id.ivRight).performClick();
        idle(1);
        View camera = window(CameraWindowControllView.class);
        assertNotNull(camera);
        createSurface(camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        drag(camera, 10, 10, 60, 90);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) camera.getLayoutParams();
        assertEquals(50, params.x);
        assertTrue(main.get().findViewById(R.id.ivZb).isSelected());
    }

    // ---- job 5: shake ----

    @Test
    public void shakeWhileRecordingStopsAndSaves() {
        startApp(true);
        startRecordingFromThePanel();
        shake(3, SensorManager.GRAVITY_EARTH * 2, 100);
        idle(2);
        assertFalse(RecorderHelper.getInstance().isServiceRecording());
        // the saved recording is listed on the works page
        RecyclerView works = main.get().findViewById(R.id.rvVideo);
        assertEquals(1, works.getAdapter().getItemCount());
    }

    @Test
    public void shakeWhileIdleBringsBackTheBubble() {
        startApp(true);
        openPanel();
        shake(3, SensorManager.GRAVITY_EARTH * 2, 100);
        idle(1);
        assertNotNull(window(SmallWindowControllView.class));
    }

    @Test
    public void shakeDoesNothingWhenSwitchedOff() {
        startApp(true);
        openFromSettings(R.id.rlYaoYao).findViewById(R.id.slideYaoYao).performClick();
        assertFalse(SpHelper.isVideoShake());
        startRecordingFromThePanel();
        shake(3, SensorManager.GRAVITY_EARTH * 2, 100);
        idle(1);
        assertTrue(RecorderHelper.getInstance().isServiceRecording());
    }

    @Test
    public void onlyThreeStrongJoltsWithinASecondCountAsAShake() {
        startApp(true);
        openPanel();
        shake(2, SensorManager.GRAVITY_EARTH * 2, 100);
        shake(3, SensorManager.GRAVITY_EARTH * 1.2f, 100);
        shake(3, SensorManager.GRAVITY_EARTH * 2, 600);
        idle(1);
        assertNull(window(SmallWindowControllView.class));
    }

    // ---- rules ----

    @Test
    public void bubbleReleasedLeftOfTheMiddleSnapsLeftAndItsPanelOpensLeft() {
        startApp(true);
        View bubble = window(SmallWindowControllView.class);
        drag(bubble, 10, 10, 120, 300);
        assertEquals(0, ((WindowManager.LayoutParams) bubble.getLayoutParams()).x);
        drag(bubble, 5, 5, 5, 5);
        idle(1);
        assertFalse(alignedRight(window(BigWindowControllUnRecordView.class)));
    }

    // ---- helpers ----

    @After
    public void closeApp() {
        if (windowService == null) {
            return;
        }
        if (RecorderHelper.getInstance().isServiceRecording()) {
            RxBus.getInstance().post(1003);
            idle(2);
        }
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        windowService.destroy();
        recordService.destroy();
        dropSingletons();
    }

    /**
     * Launches the app as a fresh process would (its singletons empty), with or without the
     * overlay permission, and follows the screens it opens to MainActivity.
     */
    @SuppressWarnings("unchecked")
    private void startApp(boolean overlay) {
        app = RuntimeEnvironment.getApplication();
        dropSingletons();
        LibUtils.init(app, false, false);
        ShadowSettings.setCanDrawOverlays(overlay);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // the device's accelerometer and cameras: 0 faces back, 1 faces front
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // the album export of a saved recording: the platform's media player reads its length and
        // the media store takes the row (the resolver keeps it)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // the system creates the bound services and hands their binders to the app
        windowService = Robolectric.buildService(WindowService.class).create();
        recordService = Robolectric.buildService(RecordBackService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WindowService.class),
                new ComponentName(app, WindowService.class), windowService.get().onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RecordBackService.class),
                new ComponentName(app, RecordBackService.class), recordService.get().onBind(null));
        SpHelper.setFirst(false);

        Activity current = track(Robolectric.buildActivity(SplashActivity.class).setup()).get();
        while (!(current instanceof MainActivity)) {
            // the splash screens wait for the server's answer (none here), which comes on its own thread
            Intent next = null;
            for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(current).getNextStartedActivity();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            assertNotNull(next);
            current = track(Robolectric.buildActivity(activityClass(next), next).setup()).get();
        }
        main = (ActivityController<MainActivity>) opened.get(opened.size() - 1);
        idle(1);
        // audio off keeps the recorder to the screen only
        main.get().findViewById(R.id.ivRecod).performClick();
    }

    /** The app's process-wide singletons, emptied as a new process has them. */
    private static void dropSingletons() {
        ReflectionHelpers.setStaticField(LibUtils.class, "context", null);
        for (Class<?> c : new Class<?>[]{RecorderHelper.class, ScWindowManager.class, ScWindowShowManager.class,
                ForegroundCallbacks.class, DbHelper.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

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

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that a tap on the given view of the given screen opens. */
    private Activity openFrom(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        return track(Robolectric.buildActivity(activityClass(next), next).setup()).get();
    }

    /** A row of the settings page, opened from the recording page's settings button. */
    private Activity openFromSettings(int row) {
        return openFrom(openFrom(main.get(), R.id.flSet), row);
    }

    private View openPanel() {
        idle(1);
        View bubble = window(SmallWindowControllView.class);
        drag(bubble, 5, 5, 5, 5);
        idle(1);
        View panel = window(BigWindowControllRecordView.class);
        return panel != null ? panel : window(BigWindowControllUnRecordView.class);
    }

    /**
     * The idle panel's record button; the capture prompt answers with the projection token, as the
     * system does when the user allows it.
     */
    private void startRecordingFromThePanel() {
        openPanel().findViewById(R.id.ivLeft).performClick();
        idle(1);
        Intent grant = shadowOf(app).getNextStartedActivity();
        Activity prompt = track(Robolectric.buildActivity(activityClass(grant), grant).setup()).get();
        Intent capture = shadowOf(prompt).getNextStartedActivityForResult().intent;
        final Binder token = new Binder();
        IInterface projection = (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                        method.getName().equals("asBinder") ? token
                                : method.getReturnType() == boolean.class ? Boolean.TRUE
                                : method.getReturnType() == int.class ? 0 : null);
        token.attachInterface(projection, IMediaProjection.class.getName());
        Intent data = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        shadowOf(prompt).receiveResult(capture, Activity.RESULT_OK, data);
        idle(1);
        assertTrue(RecorderHelper.getInstance().isServiceRecording());
    }

    /** The system creates the preview surface of the camera window. */
    private static void createSurface(View camera) {
        SurfaceView surface = camera.findViewById(R.id.cameraSurface);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Jolts of the given strength, the given milliseconds apart. */
    private void shake(int jolts, float strength, long apartMs) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < jolts; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer)
                    .setValues(new float[]{strength, 0, 0})
                    .setTimestamp((SystemClock.uptimeMillis() + i * apartMs) * 1000000L)
                    .build());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(jolts * apartMs + 1000));
    }

    private static void drag(View v, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        if (fromX != toX || fromY != toY) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static boolean alignedRight(View panel) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panel.findViewById(R.id.rlBigIn).getLayoutParams();
        return lp.getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0;
    }

    private View window(Class<? extends View> type) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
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
        return Math.round(dp * app.getResources().getDisplayMetrics().density);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
