/*
 * Coordinates screen recording as a process-wide singleton: it keeps the screen-capture grant
 * (resultCode and resultData), binds RecordBackService, and looks up AVC and AAC encoders. When
 * requestRecordPermissions or startRecording finds no grant, checkRecordPermission opens
 * RecordPermissionActivity with a request code, and onActivityResult stores the grant and, after a
 * delay, calls the method that code names again. ensureProjection turns the grant into a
 * MediaProjection on first use and puts it in the shared RecordCons, which is passed to the
 * service calls that start or set up capture. init must run first, because recordService is set
 * only when the binding connects, and many methods here need it to be non-null.
 */
package com.calravel.recorder.helper;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.calravel.recorder.m.RecordCons;
import com.calravel.recorder.ui.activity.RecordPermissionActivity;
import com.calravel.recorder.ui.service.RecordBackService;
import com.calravel.recorder.ui.window.ScWindowManager;
import com.calravel.recorder.utils.CodeUtils;
import com.calravel.recorder.utils.RecordAudioUtils;
import com.syrifen.liblibrary.helper.AppHelper;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.ui.notification.permission.NotifyPermissionHelper;
import com.syrifen.liblibrary.ui.permission.PermissionCallback;
import com.syrifen.liblibrary.ui.permission.PermissonView;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.windowpermission.PermissionManager;

public class RecorderHelper {

    /**
     * Request codes travel as the "request" extra to RecordPermissionActivity and come back to
     * onActivityResult, which re-dispatches only 100 and 101; any other code just stores the
     * grant.
     */
    public final static int REQUEST_CODE_RECORD_PERMISSION = 100;
    public final static int REQUEST_CODE_START_RECORD       = 101;
    public final static int REQUEST_CODE_EXTRA              = 102;

    /**
     * A zero code or null data counts as no grant in both hasProjectionGrant and
     * checkRecordPermission; once stored, the pair is reused for every later projection.
     */
    private int resultCode;
    private Intent resultData;
    /**
     * Built lazily by ensureProjection and reset to null by projectionCallback when capture stops,
     * so the next ensureProjection makes a fresh one from the stored grant.
     */
    private MediaProjection mediaProjection;

    /**
     * volatile so that no thread can see a partly constructed object through the double-checked
     * locking in getInstance.
     */
    private static volatile RecorderHelper instance;
    private PermissonView permissionView;
    private RecordBackService recordService;
    /**
     * Sets recordService once the bindService call in init connects; on disconnect only a log line
     * is written, so recordService keeps pointing at the old service object.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("DSPARKE", "Record Service: connected");
            recordService = ((RecordBackService.RecordBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("DSPARKE", "Record Service: disConnected");
        }
    };

    /**
     * When the system stops capture, this unregisters itself and stops and drops the projection,
     * so hasProjectionGrant can still be true while mediaProjection is null until ensureProjection
     * runs again.
     */
    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            mediaProjection.unregisterCallback(projectionCallback);
            mediaProjection.stop();
            mediaProjection = null;
        }
    };

    /**
     * Creates the projection only if none exists, so repeated start or resume calls share one; it
     * requires a stored grant. new Handler() binds to the calling thread's Looper, so this must
     * run on a thread that has one, such as the main thread.
     */
    private void ensureProjection() {
        if(mediaProjection == null) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
            recordCons.setmMediaProjection(mediaProjection);
            mediaProjection.registerCallback(projectionCallback, new Handler());
        }
    }

    private MediaProjectionManager projectionManager;
    /**
     * Encoder lists for H.264 and AAC, filled by the callbacks that init registers with CodeUtils;
     * they stay null until those callbacks run.
     */
    private MediaCodecInfo[] videoCodecs;
    private MediaCodecInfo[] audioCodecs;

    private RecorderHelper(){
        projectionManager = (MediaProjectionManager)LibUtils.getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Shared recording config handed to the service; it carries the projection from
     * ensureProjection and the audio flag from applyAudioSetting.
     */
    private RecordCons recordCons = new RecordCons();
    /**
     * 是否需要录制声音, restored from the stored choice
     */
    private boolean needAudio = SpHelper.isNeedAudioPref();
    private boolean shakeEnabled = true;

    /**
     * 获得视频编码器，软件编码器 OMX.google.h264.encoder 时返回空串
     */
    public String getVideoEncoderName(){

        // Only the first encoder in the list is considered: a hardware encoder at index 0 has its
        // name returned, while a null or empty list gives an empty string, the same result as the
        // software encoder.
        if(videoCodecs != null && videoCodecs.length > 0){
            String name = videoCodecs[0].getName();
            if(TextUtils.equals(name, "OMX.google.h264.encoder")){
                return "";
            }
            return name;
        }
        return "";
    }

    /**
     * 是否已获得录屏授权
     * @return true 已授权
     */
    public boolean hasProjectionGrant() {
        return !(resultCode == 0 || resultData == null);
    }


    /**
     * 录制服务是否处于活动状态
     */
    public  boolean isServiceRecording(){

        return recordService != null && recordService.isActive();
    }

    /**
     * 是否需要录制声音
     */
    public boolean isNeedAudio(){
        return needAudio;
    }


    /**
     * 录制已开始
     */
    public boolean isRecording(){

        return recordService != null && recordService.isRecording();

    }

    /**
     * 录制已暂停
     */
    public boolean isRecordPaused(){

        // Unlike isRecording, this needs recordService to be bound already.
        return recordService.isPaused();
    }


    public  boolean isShakeEnabled() {

        return shakeEnabled;
    }

    public  void pauseRecording(){
        recordService.pauseRecording();
    }


    public void requestRecordPermissions() {
        // MediaProjection exists only from API 21, so older devices get a toast and nothing else.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ToastUtils.showShort("暂不支持该手机，敬请期待！");
            return;
        }
        if(!FileUtils.hasEnoughSpace(524288000L)){
            ToastUtils.showShort("手机内存不足");
            return;
        }
        // Without a grant this opens the permission activity with code 100 and returns;
        // onActivityResult calls this method again once the grant arrives.
        if(!checkRecordPermission(REQUEST_CODE_RECORD_PERMISSION)) {
            return;
        }

        // permissionView comes from setPermissionView; without it the runtime permissions cannot
        // be requested.
        if(permissionView == null) {
            ToastUtils.showShort("录屏异常，请反馈");
            return;
        }
        final String[] permissions;
        // RECORD_AUDIO is requested only when audio is wanted, so with audio off a refused
        // microphone cannot block recording.
        if (needAudio) {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
            };
        }else{
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
        }

        permissionView.subscribe(permissions, new PermissionCallback() {
            @Override
            public void onResult(boolean ret) {
                // Recording starts only when the permission view reports success; a refusal ends
                // the flow with no message.
                if (ret) {
                    if (needAudio) {
                        // Trace: with needAudio true, state 1 leads to applyAudioSetting(true) and
                        // state 0 to applyAudioSetting(false); for any other state nothing starts
                        // and no message is shown.
                        int i = RecordAudioUtils.getAudioState();
                        // 只处理 0（不录声音）和 1（录声音）两种状态
                        if(i != 1 && i != 0)
                            return;
                        if(i == 0)
                            applyAudioSetting(false);
                        else
                            applyAudioSetting(true);

                    }else{
                        applyAudioSetting(false);
                    }

                }
            }
        });

    }

    public  void startRecordService(){
        recordService.startRecordingAndNotify(recordCons);
    }

    /**
     * 显示录屏通知，需要通知权限
     */
    public  void enableRecordNotification() {
        // Returns quietly when the service is not bound yet or notification permission is missing,
        // so no notification appears and no error is raised.
        if(recordService == null)
            return;
        //是否开启通知
        if(!NotifyPermissionHelper.hasPermission()){
            return;
        }

        recordService.showForegroundNotification();
    }

    public void stopRecordService(){
        recordService.startRecording(recordCons);
    }


    /**
     * 开始录像，未获得录屏授权时先请求授权
     */
    public void startRecording() {

        // Code 101 makes onActivityResult come back here after the grant is given.
        if(!checkRecordPermission(REQUEST_CODE_START_RECORD)){
            return;
        }

        // The projection must exist before setupVirtualDisplay because recordCons carries it to
        // the service.
        ensureProjection();
        try {
            recordService.setupVirtualDisplay(recordCons);
        } catch (Exception e) {
            ToastUtils.showShort("录屏异常，请反馈");
            return;
        }

        // The floating windows are hidden so the screenshot shows only the screen below; the
        // service shows them again once the screenshot is saved.
        ScWindowManager.getInstance().hideAllWindows();

        //延迟截图
        HanderUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                recordService.takeScreenshot();
            }
        },200);
    }

    /**
     * 开始录制，成功后通过 RxBus 发送事件
     */
    public void resumeRecording() {

        // There is no grant check here, unlike startRecording, so a stored grant must already
        // exist; the RxBus event is posted only when the service reports that recording started.
        ensureProjection();
        if(recordService.startRecording(recordCons)){
            RxBus.getInstance().post(Integer.valueOf(1000));
        }
    }

    /**
     * 停止录像
     */
    public  void cancelRecording(){
        recordService.stopRecording();
    }

    public  long getElapsedTime(){
        // Example: if the service returns 4000 and the clock reads 10000, the result is 6000, in
        // the same units as System.currentTimeMillis.
        return System.currentTimeMillis() - recordService.getElapsedTime();
    }


    /**
     * Matches against getVideoEncoderName(), so when that name is empty, as for the software
     * encoder, no entry matches and null is returned; videoCodecs must already be filled by init.
     */
    public  MediaCodecInfo getSelectedVideoCodec() {
        String name = getVideoEncoderName();
        for (MediaCodecInfo info : videoCodecs) {
            if (TextUtils.equals(info.getName(), name)) {
                return info;
            }
        }
        return null;
    }


    public  String getAudioEncoderName() {
        if(audioCodecs != null && audioCodecs.length > 0){

            return audioCodecs[0].getName();
        }
        return "";
    }

    /**
     * Sets only the audio flag in recordCons, not needAudio, then starts recording at once.
     */
    private void applyAudioSetting(boolean v) {
        recordCons.setNeadAudio(v);
        resumeRecording();
    }


    //获取单例对象
    public static RecorderHelper getInstance(){
        // The unsynchronized check skips the lock once the instance exists; the second check
        // inside the lock stops two threads from each building one.
        if(instance == null) {
            synchronized (RecorderHelper.class){
                if(instance == null){
                    instance = new RecorderHelper();

                }
            }
        }
        return instance;
    }

    /**
     * Changes only the in-memory flag; SpHelper.setNeedAudioPref calls this and also saves the
     * value.
     */
    public void setNeedAudio(boolean needAudio) {

        this.needAudio = needAudio;
    }

    public void init(Context context) {


        String clname = "com.calravel.recorder.ui.service.RecordBackService";
        // The service is bound only when it is not already running, matched by this class name, so
        // with the service already running this call leaves recordService unset.
        if(!AppHelper.isServiceRunning(context, clname)){
            Intent service = new Intent(context, RecordBackService.class);
            context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // The encoder lists arrive through callbacks; until they do, both encoder-name getters
        // return an empty string.
        CodeUtils.findEncoders(MediaFormat.MIMETYPE_VIDEO_AVC, new CodeUtils.Callback() {
            @Override
            public void onResult(MediaCodecInfo[] mediaCodecInfos) {
                videoCodecs = mediaCodecInfos;
            }
        });
        CodeUtils.findEncoders(MediaFormat.MIMETYPE_AUDIO_AAC, new CodeUtils.Callback() {
            @Override
            public void onResult(MediaCodecInfo[] mediaCodecInfos) {
                audioCodecs = mediaCodecInfos;
            }
        });

    }

    public  void setPermissionView(PermissonView permissionView) {
        this.permissionView = permissionView;

    }

    public boolean checkRecordPermission(int requestcode) {

        if (resultCode == 0 || resultData == null) {

            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK, and LibUtils.getContext() is used here rather than an
            // activity.
            Intent intent3 = new Intent(LibUtils.getContext(), RecordPermissionActivity.class);
            intent3.putExtra("request",requestcode);
            intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LibUtils.getContext().startActivity(intent3);
            
            return false;
        }
        return true;
    }

    public  void onActivityResult(final int requestcode, int resultcode, Intent data) {
        // The small floating window is shown again whenever overlay permission exists, before the
        // result is checked, so it reappears even when capture is refused.
        if(PermissionManager.hasWindowPermission(LibUtils.getContext()))
            ScWindowManager.getInstance().showSmallWindow();//权限返回时

        // A refusal leaves any earlier grant in place.
        if (resultcode == 0 || data == null)
        {
            ToastUtils.showShort("需要先允许屏幕录制的权限！");
            return;
        }
        resultCode = resultcode;
        resultData = data;

        // The delayed retry is chosen by the request code: 100 reruns requestRecordPermissions and
        // 101 reruns startRecording, and both now pass checkRecordPermission.
        HanderUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(requestcode == REQUEST_CODE_RECORD_PERMISSION) {
                    requestRecordPermissions();
                }else if(requestcode == REQUEST_CODE_START_RECORD) {
                    startRecording();
                }
            }
        },500);

    }





}
