package com.calravel.recorder.ui.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.calravel.recorder.bean.PictureBean;
import com.calravel.recorder.bean.RecordBean;
import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.helper.RecorderHelper;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.m.Callback;
import com.calravel.recorder.m.RecordCons;
import com.calravel.recorder.m.ScreenRecorder;
import com.calravel.recorder.m.ScreenRecorderofNoVoice;
import com.calravel.recorder.m.r2.ScreenRecoderIml2;
import com.calravel.recorder.ui.activity.MainActivity;
import com.calravel.recorder.ui.emu.RecordState;
import com.calravel.recorder.ui.window.ScWindowManager;
import com.calravel.recorder.utils.AlbumNotifyUtil;
import com.calravel.recorder.utils.AppendVideo;
import com.calravel.recorder.utils.Constants;
import com.calravel.recorder.utils.FileNameUtils;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.http.rx.RxBusCallback;
import com.syrifen.liblibrary.http.rx.RxBusInit;
import com.syrifen.liblibrary.ui.notification.LibNotification;
import com.syrifen.liblibrary.ui.notification.LibNotificationCallback;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.login.VipManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The bound recording service that RecorderHelper drives. It answers the RxBus requests 1003
 * (stop), 1005 (start), 1006 (screenshot), 1009 (pause) and 1010 (resume), and posts 1001 each
 * second of a recording, 1002 once the file is saved, 1007 once a screenshot is saved, 1008 on
 * pause and 1011 on resume.
 * <p>
 * A recording is written in segments: a pause ends the running segment, a resume starts the next
 * one, and at the stop they are joined into the file of the record row (kept without extension
 * until it is exported: by the user, or at once with the auto-album switch on).
 */
public class RecordBackService extends Service implements Callback, RxBusCallback<Integer> {

    public class RecordBinder extends Binder {
        public RecordBackService getService() {
            return RecordBackService.this;
        }
    }

    private static final int NOTIFICATION_ID = 1001;

    private final IBinder binder = new RecordBinder();
    private RxBusInit<Integer> rxBusInit;

    private RecordCons recordCons;
    /**
     * The row of the recording in progress; null when no recording exists.
     */
    private RecordBean recordBean;
    private final List<RecordBean> segments = new ArrayList<>();
    /**
     * The segment alive now (running, or closing after a pause); null while none is.
     */
    private ScreenRecoderIml2 recorder;
    private boolean paused;
    private boolean stopRequested;
    /**
     * The start of the recording, moved forward by the length of each pause.
     */
    private long startTime;
    private long pauseTime;

    private ImageReader imageReader;
    private VirtualDisplay shotDisplay;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (recorder != null && !paused && new File(recorder.getSavedDesPath()).length() > Constants.MAX_FILE_SIZE) {
                onLenth4G();
            }
            RxBus.getInstance().post(1001);
            HanderUtils.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        rxBusInit = new RxBusInit<Integer>(Integer.class, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        rxBusInit.onDestroy();
        HanderUtils.removeCallbacks(ticker);
        // A segment still closing reports after this; with no recording left it starts no next one.
        recordBean = null;
        if (recorder != null) {
            recorder.quit();
        }
        super.onDestroy();
    }

    @Override
    public void rxBusNext(Integer code) {
        switch (code) {
            case 1003:
                stopRecording();
                break;
            case 1005:
                RecorderHelper.getInstance().requestRecordPermissions();
                break;
            case 1006:
                RecorderHelper.getInstance().startRecording();
                break;
            case 1009:
                pauseRecording();
                break;
            case 1010:
                if (isPaused() && startRecording(recordCons)) {
                    RxBus.getInstance().post(1011);
                }
                break;
        }
    }

    /**
     * A recording exists, running or paused.
     */
    public boolean isActive() {
        return recordBean != null;
    }

    public boolean isRecording() {
        return recordBean != null && !paused;
    }

    public boolean isPaused() {
        return recordBean != null && paused;
    }

    /**
     * @return the start of the recording as a clock time, so that now minus it is the time
     * recorded; while paused it moves along with the clock, and with no recording it is now
     */
    public long getElapsedTime() {
        long now = System.currentTimeMillis();
        if (recordBean == null) {
            return now;
        }
        return paused ? startTime + now - pauseTime : startTime;
    }

    /**
     * Starts a recording with the settings of cons, or resumes the paused one.
     *
     * @return false when one is already running or being saved
     */
    public boolean startRecording(RecordCons cons) {
        if (stopRequested || (recordBean != null && !paused)) {
            return false;
        }
        if (recordBean == null) {
            cons.refresh();
            String title = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
            String path = FileNameUtils.getRecordFilePath(title, false);
            if (path == null) {
                ToastUtils.showShort("存储不可用");
                return false;
            }
            recordCons = cons;
            recordBean = new RecordBean();
            recordBean.title = title;
            recordBean.path = path;
            recordBean.type = cons.getRatio().name();
            recordBean.width = cons.getWidth();
            recordBean.height = cons.getHeight();
            recordBean.bitras = cons.getBitRate();
            recordBean.recordTime = recordBean.updateTime = String.valueOf(System.currentTimeMillis());
            DbHelper.getInstance().insert(recordBean);
            segments.clear();
            startTime = System.currentTimeMillis();
            HanderUtils.postDelayed(ticker, 1000);
        } else {
            startTime += System.currentTimeMillis() - pauseTime;
            paused = false;
        }
        // A segment still closing after the pause starts the next one when it has stopped.
        if (recorder == null) {
            startSegment();
        }
        return true;
    }

    public void startRecordingAndNotify(RecordCons cons) {
        startRecording(cons);
        showForegroundNotification();
    }

    private void startSegment() {
        RecordBean segment = new RecordBean();
        segment.path = recordBean.path + "_" + segments.size();
        segments.add(segment);
        RecordCons cons = recordCons;
        if (cons.isNeadAudio()) {
            recorder = new ScreenRecorder(cons.getWidth(), cons.getHeight(), cons.getBitRate(), cons.getDpi(),
                    cons.getMediaProjection(), segment.path, segment);
        } else {
            recorder = new ScreenRecorderofNoVoice(cons.getWidth(), cons.getHeight(), cons.getBitRate(), cons.getDpi(),
                    cons.getMediaProjection(), segment.path, segment);
        }
        recorder.setScreenCallback(this);
        recorder.setFrameRate(cons.getFps());
        recorder.setRecordState(RecordState.START);
        recorder.startRec();
    }

    public void pauseRecording() {
        if (recordBean == null || paused || stopRequested) {
            return;
        }
        paused = true;
        pauseTime = System.currentTimeMillis();
        if (recorder != null) {
            recorder.setRecordState(RecordState.PASE);
            recorder.quit();
        }
        RxBus.getInstance().post(1008);
    }

    /**
     * Ends the recording; the file is saved once the running segment has stopped.
     */
    public void stopRecording() {
        if (recordBean == null || stopRequested) {
            return;
        }
        stopRequested = true;
        recordBean.duration = String.valueOf(System.currentTimeMillis() - getElapsedTime());
        if (recorder != null) {
            recorder.setRecordState(RecordState.STOP);
            recorder.quit();
        } else {
            saveRecord();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRecording(long millsInFuture) {
    }

    /**
     * The file reached the size limit: it is closed and recording goes on in a new segment.
     */
    @Override
    public void onLenth4G() {
        recorder.setRecordState(RecordState.PASE_4G);
        recorder.quit();
    }

    @Override
    public void onStop(Throwable error, RecordBean db, RecordState recordState) {
        recorder = null;
        if (recordBean == null) {
            return;
        }
        // A segment that ended by itself, not on a request, ends the recording.
        if (error != null || recordState == RecordState.START) {
            if (!stopRequested) {
                stopRequested = true;
                recordBean.duration = String.valueOf(System.currentTimeMillis() - getElapsedTime());
            }
        }
        if (stopRequested) {
            saveRecord();
        } else if (!paused) {
            startSegment();
        }
    }

    private void saveRecord() {
        HanderUtils.removeCallbacks(ticker);
        final RecordBean bean = recordBean;
        final List<RecordBean> parts = new ArrayList<>(segments);
        recordBean = null;
        paused = false;
        stopRequested = false;
        bean.updateTime = String.valueOf(System.currentTimeMillis());
        if (parts.size() == 1) {
            onRecordSaved(bean, new File(parts.get(0).path).renameTo(new File(bean.path)));
            return;
        }
        AppendVideo.mergeVideos(parts, bean.path, new AppendVideo.VideoMergeListener() {
            @Override
            public void onMergeSuccess(String path) {
                for (RecordBean part : parts) {
                    new File(part.path).delete();
                }
                onRecordSaved(bean, true);
            }

            @Override
            public void onMergeFailed(int code) {
                onRecordSaved(bean, false);
            }
        });
    }

    private void onRecordSaved(RecordBean bean, boolean saved) {
        if (saved) {
            bean.isOver = 1;
            // With "录制完成自动保存到相册" on, the file is exported to the album at once as the
            // works list's export does; where that export asks for a reward first, it is left to it.
            if (SpHelper.isZdXc() && !(SpHelper.isNeedDaochu() && !VipManager.getInstance().isVip()
                    && !VipManager.getInstance().hasMessageType100())
                    && new File(bean.path).renameTo(new File(bean.path + ".mp4"))) {
                bean.path += ".mp4";
                AlbumNotifyUtil.addVideoToMediaStore(this, bean.path);
            }
            DbHelper.getInstance().update(bean);
        } else {
            DbHelper.getInstance().delete(bean);
            ToastUtils.showShort("录屏保存失败");
        }
        RxBus.getInstance().post(1002);
    }

    /**
     * Prepares a capture of the screen at the screenshot size of cons.
     */
    public void setupVirtualDisplay(RecordCons cons) {
        releaseScreenshot();
        imageReader = ImageReader.newInstance(cons.getPicWidth(), cons.getPicHeight(), PixelFormat.RGBA_8888, 2);
        shotDisplay = cons.getMediaProjection().createVirtualDisplay("screenshot", cons.getPicWidth(), cons.getPicHeight(),
                cons.getDpi(), DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, imageReader.getSurface(), null, null);
    }

    /**
     * Saves the latest frame of the capture as a PNG with a picture row, then shows the floating
     * window again (it was hidden for the capture).
     */
    public void takeScreenshot() {
        Image image = imageReader == null ? null : imageReader.acquireLatestImage();
        if (image == null) {
            releaseScreenshot();
            ScWindowManager.getInstance().showSmallWindow();
            ToastUtils.showShort("截图失败");
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        // Rows may be padded, so the bitmap is made as wide as a row and cut to size afterwards.
        Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(buffer);
        image.close();
        releaseScreenshot();
        final Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
        final PictureBean bean = new PictureBean();
        bean.title = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        bean.path = FileNameUtils.getPictureFilePath(bean.title);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    FileOutputStream out = new FileOutputStream(bean.path);
                    saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean ok = saved;
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        ScWindowManager.getInstance().showSmallWindow();
                        if (!ok) {
                            ToastUtils.showShort("截图失败");
                            return;
                        }
                        bean.updateTime = String.valueOf(System.currentTimeMillis());
                        bean.id = DbHelper.getPictureDao().insert(bean);
                        RxBus.getInstance().post(1007);
                    }
                });
            }
        }).start();
    }

    private void releaseScreenshot() {
        if (shotDisplay != null) {
            shotDisplay.release();
            shotDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    /**
     * Keeps the service in the foreground with a notification that leads back to the app.
     */
    public void showForegroundNotification() {
        final PendingIntent intent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        LibNotification notification = new LibNotification("record", new LibNotificationCallback() {
            @Override
            public RemoteViews getRemoteViews() {
                return null;
            }

            @Override
            public void configure(NotificationCompat.Builder builder) {
                builder.setSmallIcon(android.R.drawable.presence_video_online)
                        .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                        .setContentText("录屏服务运行中")
                        .setContentIntent(intent);
            }
        });
        startForeground(NOTIFICATION_ID, notification.getBuilder().build());
    }
}
