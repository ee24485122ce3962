/*
 * Plays one audio source, a path or an asset, through a single MediaPlayer that is created lazily
 * and reused, and ties it to an Activity or Fragment lifecycle so that pause, resume and destroy
 * pause, replay or release it. Two fields drive it: state follows what the MediaPlayer has
 * actually reached, while targetState records what callers last asked for, so a play() issued
 * during asynchronous preparation is honoured in onPrepared. While playing, a 100 ms Timer posts
 * ticks to a main-looper handler that reports the position and makes the loopEnd-to-loopStart
 * jump. Nothing plays until load or setDataSource has run, and after release() no later load or
 * play has any effect.
 */
package com.syrifen.liblibrary.utils.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.syrifen.liblibrary.helper.lifecycle.LifecycleCallback;
import com.syrifen.liblibrary.helper.lifecycle.LifecycleHelper;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer {
    /**
     * 错误
     */
    private static final int STATE_ERROR = -1;
    /**
     * 普通
     */
    private static final int STATE_IDLE = 0;
    /**
     * 准备中
     */
    private static final int STATE_PREPARING = 1;
    /**
     * 开始播放
     */
    private static final int STATE_PREPARED = 2;
    /**
     * 播放中
     */
    private static final int STATE_PLAYING = 3;
    /**
     * 暂停
     */
    private static final int STATE_PAUSED = 4;
    /**
     * 播放完成
     */
    private static final int STATE_COMPLETED = 5;
    /**
     * 停止播放
     */
    private static final int STATE_STOPPED = 6;

    // 当前状态
    private int state = STATE_IDLE;
    // 目标播放状态
    private int targetState = STATE_IDLE;

    // 初始化状态
    private static final int STATE_INITIAL = STATE_IDLE;
    // 播放对象,播放器
    private MediaPlayer mediaPlayer;
    // 播放源路径
    private String path;
    // 循环时跳转的开始位置
    private int loopStart;
    // 播放结束播放位置
    private int loopEnd;
    /**
     * Screen wake lock taken by play() and dropped by pause() and release(); at most one is held
     * because updateWakeLock releases the old lock before it makes a new one.
     */
    private PowerManager.WakeLock wakeLock;
    // 准备后是否自动播放
    private boolean autoPlay;
    // 是否从Asset文件中加载
    private boolean fromAssets;
    // 由上层传入的Tag
    private Object tag;
    // 进度定时Handler
    private final PlayHandler handler = new PlayHandler(this);
    // 是否在Pause的时候暂停
    private boolean pauseOnPause = true;
    // 是否在Resume的时候播放
    private boolean playOnResume = true;
    // 是否尝试循环播放
    private boolean looping = true;
    // 上下文
    private Context context;
    // 准备回调
    private OnPrepareCallback prepareCallback;
    // 完成回调
    private OnCompletionCallback completionCallback;
    // 播放位置回调
    private OnPlayCallback playCallback;
    // 错误回调
    private OnErrorCallback errorCallback;
    // 路径请求回调
    private OnPathCallback pathCallback;
    // 播放进度定时器
    private Timer progressTimer;
    /**
     * Task run by progressTimer; both fields are non-null only from startProgressTimer until the
     * next cancelProgressTimer.
     */
    private TimerTask progressTask;
    // 准备完成后跳转的位置
    private long pendingSeek;

    public void setPlayOnResume(boolean playOnResume) {
        this.playOnResume = playOnResume;
    }

    public void setPauseOnPause(boolean pauseOnPause) {
        this.pauseOnPause = pauseOnPause;
    }

    /**
     * Same as setLoopStart. loopStart is read only by the progress handler when loopEnd is
     * reached, so it does not move where the first playback begins.
     */
    public void setStartPosition(int startPosition) {
        setLoopStart(startPosition);
    }

    /**
     * Same as setLoopEnd; a value of 0 turns the loop-end jump off.
     */
    public void setEndPosition(int endPosition) {
        setLoopEnd(endPosition);
    }

    public void setLoopStart(int loopStart) {
        this.loopStart = loopStart;
    }

    public void setLoopEnd(int loopEnd) {
        this.loopEnd = loopEnd;
    }

    /**
     * Affects only what onCompletion does at the natural end of the media; the loopEnd jump in
     * PlayHandler runs whatever this flag says.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setOnPrepareCallback(OnPrepareCallback prepareCallback) {
        this.prepareCallback = prepareCallback;
    }

    public void setOnCompletionCallback(OnCompletionCallback completionCallback) {
        this.completionCallback = completionCallback;
    }

    public void setOnErrorCallback(OnErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setOnPlayCallback(OnPlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    public void setOnPathCallback(OnPathCallback pathCallback) {
        this.pathCallback = pathCallback;
    }

    /**
     * 结合Activity生命周期管理
     *
     * @param context Context
     */
    public AudioPlayer(Context context) {
        this.context = context;
        // lifecycleCallback is a field initializer, so it is already assigned here even though it
        // is declared further down in the class.
        new LifecycleHelper(context).register(lifecycleCallback);
        this.state = STATE_INITIAL;
        this.targetState = STATE_INITIAL;
    }

    /**
     * 结合Fragment生命周期管理
     *
     * @param fragment Fragment
     */
    public AudioPlayer(Fragment fragment) {
        this.context = fragment.getContext();
        new LifecycleHelper(fragment).register(lifecycleCallback);
        this.state = STATE_INITIAL;
        this.targetState = STATE_INITIAL;
    }

    /**
     * 判断当前MediaPlayer的播放状态
     */
    private boolean isPlayable() {
        // True only for PREPARED, PLAYING, PAUSED and COMPLETED with a live player, which are the
        // states in which MediaPlayer start and pause are allowed.
        return mediaPlayer != null &&
                state != STATE_ERROR &&
                state != STATE_IDLE &&
                state != STATE_STOPPED && state != STATE_PREPARING;
    }

    /**
     * 准备
     */
    private void prepare() {
        // Stops progress ticks from the previous source before the player is reset.
        cancelProgressTimer();
        // The player and its three listeners are made once and reused by every later load; only
        // the stop and reset below separate one source from the next.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    state = STATE_COMPLETED;
                    // Looping restarts only while the app is in the foreground and the caller has
                    // not paused; start() from the completed state plays again from the beginning.
                    if (looping && !Utils.isAppInBackground()) {
                        if (targetState != STATE_PAUSED) {
                            // 循环播放
                            play();
                        } else {
                            // 处于暂停
                            targetState = STATE_COMPLETED;
                        }
                    } else {
                        targetState = STATE_COMPLETED;
                    }
                    // Runs after the loop decision, so when looping the callback sees a player
                    // that has already restarted.
                    if (completionCallback != null) {
                        completionCallback.onCompletion(mp);
                    }
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // state is still PREPARING while this callback runs, so a play() or pause()
                    // made inside it only changes targetState, and the check further down follows
                    // that choice.
                    if (prepareCallback != null) {
                        prepareCallback.onPrepare();
                    }
                    state = STATE_PREPARED;
                    // Applies a seek that seekTo stored while it could not be applied; the value
                    // is 0 when none was stored.
                    mp.seekTo((int) pendingSeek);
                    pendingSeek = 0;
                    // In the background the player stays PREPARED without starting or reporting;
                    // the next onResume play() starts it.
                    if (Utils.isAppInBackground()) {
                        return;
                    }
                    // targetState is PLAYING when autoPlay was set or play() was called during
                    // preparation; otherwise listeners are told playback is stopped.
                    if (targetState == STATE_PLAYING) {
                        play();
                    } else {
                        if (playCallback != null) {
                            playCallback.onMusicStop();
                        }
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // ERROR keeps isPlayable false until the next load resets the player;
                    // returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    state = STATE_ERROR;
                    targetState = STATE_ERROR;
                    if (errorCallback != null) {
                        errorCallback.onError2();
                    }
                    return true;
                }
            });
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
        }

        // Clears the previous source so that setDataSource can be called again; any exception here
        // is only logged.
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (fromAssets) {
                // An asset is handed over as a descriptor with start offset and length, because it
                // lies inside the package rather than in a file of its own.
                AssetFileDescriptor afd = context.getAssets().openFd(path);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                mediaPlayer.setDataSource(path);
            }
            mediaPlayer.prepareAsync();   // prepare async to not block main thread
            state = STATE_PREPARING;
            // play() cannot start the player here, since PREPARING is not playable; it only takes
            // the wake lock and sets targetState to PLAYING, and onPrepared then does the start.
            if (autoPlay) {
                play();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A bad path or an unreadable asset leaves the player in ERROR without calling
            // errorCallback.
            state = STATE_ERROR;
            targetState = STATE_ERROR;
        }
    }

    /**
     * The Timer runs on its own thread every 100 ms, starting now; it only checks isPlaying and
     * posts message 0, so positions are read and callbacks run on the main looper.
     */
    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // Local copy, because release() can set the field to null from the main thread; a
                // player that was already released throws IllegalStateException, which is caught
                // below.
                MediaPlayer player = mediaPlayer;
                if (null == player) {
                    return;
                }
                try {
                    if (player.isPlaying()) {
                        handler.sendEmptyMessage(0);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        };
        progressTimer.schedule(progressTask, 0, 100);
    }

    /**
     * Does nothing when no timer is scheduled; prepare, play, pause and release each call it, so
     * at most one timer exists.
     */
    private void cancelProgressTimer() {
        if (null != progressTask) {
            progressTask.cancel();
            progressTask = null;
        }
        if (null != progressTimer) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    //------------------------------------------- 供外部调用 ---------------------------------------

    /**
     * 1.外部提供文件路径
     * 2.默认播放
     * 3.非Asset文件
     *
     * @param path String
     */
    public void load(final String path) {
        load(path, true);
    }

    /**
     * Loads without playing; playback starts at {@link #start()}.
     */
    public void setDataSource(String path) {
        load(path, false);
    }

    /**
     * 1.外部提供文件路径,是否自动播放
     * 2.非Asset文件
     *
     * @param path     String
     * @param autoPlay boolean
     */
    public void load(final String path, final boolean autoPlay) {
        load(path, autoPlay, false);
    }

    /**
     * 1.外部提供文件路径,是否自动播放,是否Asset文件
     *
     * @param path       String
     * @param autoPlay   boolean
     * @param fromAssets boolean
     */
    public void load(final String path, final boolean autoPlay, final boolean fromAssets) {
        // After release() the state is STOPPED and every load returns here, so a released player
        // cannot be loaded again.
        if (state == STATE_STOPPED) {
            return;
        }
        // 由回调提供实际播放地址
        if (pathCallback != null) {
            // The resolved value is stored even when it is empty, and an empty result then ends
            // the load without touching the current source.
            this.path = pathCallback.resolvePath(path);
        } else {
            this.path = path;
        }
        // 播放路径地址不存在
        if (TextUtils.isEmpty(this.path)) {
            return;
        }
        // prepare() reads autoPlay and fromAssets from these fields rather than taking parameters,
        // so they must be set before it is called.
        this.autoPlay = autoPlay;
        this.fromAssets = fromAssets;
        prepare();
    }

    /**
     * 设置播放位置
     */
    public void seekTo(long pos) {
        // Stored in case it cannot be applied yet, so the next onPrepared seeks to it. It is
        // applied now only when 0 <= pos < duration, and then it is cleared.
        pendingSeek = pos;
        if (mediaPlayer == null) {
            return;
        }
        if (pos < mediaPlayer.getDuration() && pos >= 0) {
            mediaPlayer.seekTo((int) pos);
            pendingSeek = 0;
        }
    }

    /**
     * 设置播放音量
     */
    public void setVolume(float volume) {
        // The volume is not stored, so a call made before the first load, when there is no player,
        // is lost.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * 释放这个播放器
     */
    public void release() {
        // Returns when nothing was ever loaded, leaving the state IDLE so load still works, or
        // when release has already run, so repeated calls act only once.
        if (mediaPlayer == null) {
            return;
        }
        // STOPPED here is what makes later load() calls return early.
        targetState = STATE_STOPPED;
        state = STATE_STOPPED;

        updateWakeLock(context, false);
        cancelProgressTimer();

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Drops progress ticks that are already queued, so positionCallback does not fire after
        // onMusicStop.
        handler.removeCallbacksAndMessages(null);
        if (playCallback != null) {
            playCallback.onMusicStop();
        }
    }

    /**
     * The duration in milliseconds from MediaPlayer, or 0 when there is no player.
     */
    public int getDuration() {
        if (mediaPlayer == null) {
            return 0;
        }
        return mediaPlayer.getDuration();
    }

    /**
     * Pauses (the player stays usable, unlike after release()).
     */
    public void stop() {
        pause();
    }

    /**
     * 暂停
     */
    public void pause() {
        // The wake lock is released even when nothing is playing.
        updateWakeLock(context, false);
        // Only a player that is actually playing is paused and reported; otherwise only
        // targetState changes, which stops onPrepared from starting and onCompletion from looping.
        if (isPlayable() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            cancelProgressTimer();
            state = STATE_PAUSED;
            if (playCallback != null) {
                playCallback.onMusicStop();
            }
        }
        targetState = STATE_PAUSED;
    }

    public void start() {
        play();
    }

    /**
     * 播放 前台播放
     */
    public void play() {
        // The wake lock is taken and the timer reset even when the player cannot start yet; the
        // PLAYING target then lets onPrepared start it.
        updateWakeLock(context, true);
        cancelProgressTimer();
        if (isPlayable()) {
            mediaPlayer.start();
            state = STATE_PLAYING;
            startProgressTimer();
            if (playCallback != null) {
                playCallback.onMusicPlay();
            }
        }
        targetState = STATE_PLAYING;
    }

    /**
     * 设置一个唤醒锁来管理CPU更新或与管理屏幕亮度/键盘背灯
     *
     * @param keepScreenOn
     */
    private void updateWakeLock(Context context, boolean keepScreenOn) {
        // On true, any held lock is released and a new bright-screen lock with ON_AFTER_RELEASE is
        // acquired without a timeout; on false, the lock is released and dropped. All exceptions,
        // including those from a null context, are discarded.
        try {
            if (keepScreenOn) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "KeepScreenOn");
                    wakeLock.acquire();
                }
            } else {
                if (null != wakeLock) {
                    wakeLock.release();
                    wakeLock = null;
                }
            }
        } catch (Exception e) {
        }
    }

    // -------------------------------------------- Helper ------------------------------------------------ //

    private static class PlayHandler extends Handler {
        /**
         * 进度弱引用
         */
        WeakReference<AudioPlayer> playerRef;

        /**
         * Bound to the main looper, so the loop seek and position callbacks run on the UI thread
         * whatever thread sends the message; the weak reference lets a discarded player be
         * collected while ticks are still queued.
         */
        PlayHandler(AudioPlayer player) {
            super(Looper.getMainLooper());
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPlayer audioPlayer = playerRef.get();
            if (audioPlayer == null) {
                return;
            }
            if (audioPlayer.mediaPlayer == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    int pos = audioPlayer.mediaPlayer.getCurrentPosition();
                    LogUtils.debug("PlayHandler == > " + pos);
                    // With loopStart 2000 and loopEnd 10000, a tick at 10050 seeks to 2000 and
                    // calls play(), which restarts the timer; because ticks come every 100 ms, the
                    // end can be passed by about one tick.
                    if (audioPlayer.loopEnd != 0 && pos >= audioPlayer.loopEnd) {
                        // 尝试循环播放处理
                        audioPlayer.mediaPlayer.seekTo(audioPlayer.loopStart);
                        audioPlayer.play();
                    }
                    if (audioPlayer.playCallback != null) {
                        // pos was read before any loop seek, so once per loop the reported
                        // position can lie past loopEnd.
                        audioPlayer.playCallback.positionCallback(pos, audioPlayer.mediaPlayer.getDuration());
                    }
                    break;
            }
        }
    }

    // -------------------------------------------- Lifecycle -------------------------- //
    private LifecycleCallback lifecycleCallback = new LifecycleCallback() {
        @Override
        public void onStop() {

        }

        @Override
        public void onCreate() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onPause() {
            if (pauseOnPause) {
                pause();
            }
        }

        @Override
        public void onResume() {
            // play() here sets targetState to PLAYING even when the caller had paused before the
            // host went to the background; setPlayOnResume(false) prevents this.
            if (playOnResume) {
                play();
            }
        }

        @Override
        public void onDestroy() {
            // The player is released along with its host, and this instance cannot load again
            // afterwards.
            release();
        }
    };

    // -------------------------------------------- Callback ---------------------------- //

    /**
     * 准备完成
     */
    public interface OnPrepareCallback {
        /**
         * Called before any pending seek or autoplay start is applied.
         */
        void onPrepare();
    }

    /**
     * 播放中
     */
    public interface OnPlayCallback {
        /**
         * 播放时间位置
         *
         * @param position int
         * @param duration int
         */
        void positionCallback(int position, int duration);

        /**
         * 播放中
         */
        void onMusicPlay();

        /**
         * 停止播放
         */
        void onMusicStop();
    }

    /**
     * 播放结束回调
     */
    public interface OnCompletionCallback {
        void onCompletion(MediaPlayer mp);
    }

    /**
     * 播放出错误回调
     */
    public interface OnErrorCallback {
        /**
         * Gets no arguments: the what and extra codes from MediaPlayer are not passed on.
         */
        void onError2();
    }

    /**
     * 待播放的地址
     */
    public interface OnPathCallback {
        /**
         * Called on every load with the given path; the result replaces that path, and an empty or
         * null result cancels the load.
         */
        String resolvePath(String url);
    }
}
