package com.calravel.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.projection.IMediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;

import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.helper.RecorderHelper;
import com.calravel.recorder.ui.activity.MainActivity;
import com.calravel.recorder.ui.activity.RecordPermissionActivity;
import com.calravel.recorder.ui.activity.SplashActivity;
import com.calravel.recorder.ui.service.RecordBackService;
import com.calravel.recorder.ui.service.WindowService;
import com.calravel.recorder.ui.window.ScWindowManager;
import com.calravel.recorder.ui.window.ScWindowShowManager;
import com.calravel.recorder.utils.FileNameUtils;
import com.calravel.recorder.utils.ForegroundCallbacks;
import com.login.UserManager;
import com.login.VipManager;
import com.login.dialog.PrivacyDialog;
import com.syrifen.liblibrary.internet.NetWorkUtils;
import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the host lacks for running the app under Robolectric, supplied as a device would, for the tests that start
 * it: a new process for each test (the app's singletons outlive Robolectric's per-test application), shared storage
 * with the app's folders on it, the app's server (none: its requests fail at once), the binders of the two services
 * MainActivity binds (Robolectric hands a bound connection none), the media store of this targetSdk 28 app and media
 * files the platform's metadata reader knows (the host parses no media). Then the start from the launcher screen to
 * the main screen, and a wait on the app's own threads.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * The app as a new process has it on a device with its shared storage mounted: its singletons empty, the
     * libraries set up on this test's application, its folders (fixed when FileNameUtils loaded, under an earlier
     * test's storage) under this test's storage, and no roots cached by the FileProvider.
     */
    public static void newProcess() {
        for (Class<?> type : new Class<?>[]{DbHelper.class, RecorderHelper.class, ScWindowManager.class,
                ScWindowShowManager.class, ForegroundCallbacks.class, UserManager.class, VipManager.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(LibUtils.class, "context", null);
        ReflectionHelpers.setStaticField(NetWorkUtils.class, "context", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        String old = ReflectionHelpers.<String>getStaticField(FileNameUtils.class, "rootDir").replaceFirst("/RecordZz/$", "");
        for (Field field : FileNameUtils.class.getDeclaredFields()) {
            if (field.getType() == String.class && Modifier.isStatic(field.getModifiers())) {
                String dir = ReflectionHelpers.getStaticField(field);
                ReflectionHelpers.setStaticField(field, dir == null ? null : dir.replace(old, storage));
            }
        }
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        LibUtils.init(RuntimeEnvironment.getApplication(), false, false);
    }

    /** No server: the app's plain-HTTP requests go to a proxy port that is closed, and fail at once. */
    public static void noServer() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        server(socket.getLocalPort());
    }

    /** The app's plain-HTTP requests go to the server on this local port, whatever host they name (a proxy). */
    public static void server(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static void serverGone() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * The service created and its binder handed to whoever binds it, as the system does (Robolectric hands a bound
     * connection no binder).
     */
    public static <T extends Service> ServiceController<T> bindable(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        ServiceController<T> service = Robolectric.buildService(type, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service.get().onBind(intent));
        return service;
    }

    /** The two services MainActivity binds: the recording service, then the window service. */
    public static List<ServiceController<? extends Service>> bindServices() {
        return Arrays.asList(bindable(RecordBackService.class), bindable(WindowService.class));
    }

    /**
     * Starts the app from its launcher screen as a user does: accepts the privacy terms when asked, then follows
     * the screens it opens (the splash ad, which ends without an ad here) to the main screen; a screen that has
     * finished is destroyed, as the system does. Bind the services first ({@link #bindServices}).
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> startApp() {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy instanceof PrivacyDialog && privacy.isShowing()) {
            privacy.findViewById(R.id.dlg_right_btn).performClick();
        }
        while (!(screen.get() instanceof MainActivity)) {
            Intent next = next(screen.get());
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
            }
            screen = Robolectric.buildActivity(activityClass(next), next).setup();
        }
        return (ActivityController<MainActivity>) screen;
    }

    /**
     * The system's screen-capture prompt, which the app's RecordPermissionActivity opens, answered: a grant carries
     * the projection token (here one that allows the capture), as the system's answer does.
     */
    public static void answerCapturePrompt(Intent prompt, int result) {
        Activity asking = Robolectric.buildActivity(RecordPermissionActivity.class, prompt).setup().get();
        Intent capture = shadowOf(asking).getNextStartedActivityForResult().intent;
        Intent answer = null;
        if (result == Activity.RESULT_OK) {
            Binder token = new Binder();
            IInterface projection = (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                            method.getName().equals("asBinder") ? token
                                    : method.getReturnType() == boolean.class ? Boolean.TRUE
                                    : method.getReturnType() == int.class ? (args != null && args[0] instanceof Integer ? args[0] : 0)
                                    : null);
            token.attachInterface(projection, IMediaProjection.class.getName());
            answer = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        }
        shadowOf(asking).receiveResult(capture, result, answer);
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen the activity starts, once the app's threads and the clock have brought it. */
    public static Intent next(Activity activity) {
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Runs the main looper, the clock moving on by 10 ms a round, until the condition holds, while the app's own
     * threads (requests, database, recorder, convertor) run; fails after 60 s of real time.
     */
    public static void waitFor(Callable<Boolean> condition) {
        waitFor(condition, 10);
    }

    /** As {@link #waitFor}, but the clock stands still: only what the app's threads hand to the main thread runs. */
    public static void waitForThreads(Callable<Boolean> condition) {
        waitFor(condition, 0);
    }

    private static void waitFor(Callable<Boolean> condition, long step) {
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        try {
            while (!condition.call()) {
                if (System.nanoTime() > end) {
                    throw new AssertionError("timed out");
                }
                idle(step);
                Thread.sleep(1);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** How many items the list holds: none while it has no adapter yet (lists are filled from worker threads). */
    public static int items(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The clock moves on by this much, and what falls due runs on the main thread. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A file of this size under the shared storage, which the platform's metadata reader reports as this long. */
    public static File media(String name, long ms, long bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(ms));
        return file;
    }

    /** A song as the music list hands it to the music cut screen: all of its length chosen. */
    public static MusicInfo song(File file, long ms) {
        MusicInfo song = new MusicInfo();
        song.setFilePath(file.getPath());
        song.setDuration(ms * 1000);
        song.setTrimOut(ms * 1000);
        return song;
    }

    /**
     * The device's media store as this targetSdk 28 app sees it (legacy storage: a row names its file in _data,
     * which Robolectric's own store refuses): rows listed by the test or inserted by the app, found by the first
     * column of the selection (media type or _data), in the order asked for (_id and date_added grow with each row).
     */
    public static class MediaStoreProvider extends ContentProvider {
        private static final String[] ALL = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Audio.AudioColumns.ARTIST};
        public final List<ContentValues> rows = new ArrayList<>();

        /** This store in place of the system's, for this test. */
        @SuppressWarnings("unchecked")
        public <T extends MediaStoreProvider> T register() {
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, this);
            return (T) this;
        }

        /** The file's row as the media scanner gives it; the test adds what else it knows. */
        public ContentValues add(File file, int mediaType, long ms) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns._ID, rows.size() + 1);
            row.put(MediaStore.MediaColumns.DATE_ADDED, rows.size() + 1);
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
            row.put(MediaStore.MediaColumns.DATA, file.getPath());
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            row.put(MediaStore.MediaColumns.TITLE, file.getName());
            row.put(MediaStore.MediaColumns.SIZE, file.length());
            row.put(MediaStore.Video.VideoColumns.DURATION, ms);
            rows.add(row);
            return row;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            row.put(MediaStore.MediaColumns._ID, rows.size() + 1);
            rows.add(row);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection : ALL;
            List<ContentValues> found = matching(selection, args);
            if (order != null && order.endsWith(" DESC")) {
                Collections.reverse(found);
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : found) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        private List<ContentValues> matching(String selection, String[] args) {
            String key = selection.substring(0, selection.indexOf('=')).trim();
            List<ContentValues> found = new ArrayList<>();
            for (ContentValues row : rows) {
                if (Arrays.asList(args).contains(row.getAsString(key))) {
                    found.add(row);
                }
            }
            return found;
        }

        @Override
        public String getType(Uri uri) {
            for (ContentValues row : rows) {
                if (uri.getLastPathSegment().equals(row.getAsString(MediaStore.MediaColumns._ID))) {
                    return row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
                }
            }
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            List<ContentValues> found = matching(selection, args);
            for (ContentValues row : found) {
                row.putAll(values);
            }
            return found.size();
        }
    }
}
