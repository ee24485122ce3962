/*
 * Simulates the engine singleton with no native code: playback and compiles are Runnables posted
 * to one main-thread Handler. Each of them stops as soon as the tick or compileStep field no
 * longer points at it, so stop() or a new call retires it without removing anything from the
 * queue. The real library renders and encodes through its native engine instead.
 */
package com.meicam.sdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Hashtable;

/**
 * Stand-in for the editing engine (not the real library). It renders nothing: playback moves the
 * timeline position by the clock, and a compile writes to the output path a plain-text
 * description of what it was asked to render. Every callback arrives on the main thread, with the
 * engine state already set to its new value.
 */
public class NvsStreamingContext {

    public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    public static final int STREAMING_CONTEXT_STATE_PLAYBACK = STREAMING_ENGINE_STATE_PLAYBACK;
    public static final int VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE = 1;
    private static final int STATE_STOPPED = 0;
    private static final int STATE_COMPILE = 5;
    /** Compile flag: write the sound only. */
    private static final int COMPILE_AUDIO_ONLY = 8;
    /** Time between position reports while playing: one frame at 25 fps. */
    private static final long TICK_MS = 40;
    private static final int COMPILE_STEPS = 10;

    private static NvsStreamingContext instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private int state = STATE_STOPPED;
    private CompileCallback compileCallback;
    private PlaybackCallback playbackCallback;
    private PlaybackCallback2 playbackCallback2;
    private StreamingEngineCallback engineCallback;
    private Hashtable<String, Object> compileConfigurations;
    private NvsTimeline playing;
    private Runnable tick;
    private NvsTimeline compiling;
    private Runnable compileStep;

    /** Starts the engine once; later calls return the same instance. */
    public static synchronized NvsStreamingContext init(Context context) {
        getInstance().context = context.getApplicationContext();
        return instance;
    }

    /**
     * Unlike the real library, whose getInstance returns null until init has run, this creates the
     * instance on first use; code that skips init still gets an object, but its context is null
     * and its asset lookups then fail.
     */
    public static synchronized NvsStreamingContext getInstance() {
        if (instance == null) {
            instance = new NvsStreamingContext();
        }
        return instance;
    }

    public void setCompileCallback(CompileCallback callback) {
        compileCallback = callback;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        playbackCallback2 = callback;
    }

    public void setStreamingEngineCallback(StreamingEngineCallback callback) {
        engineCallback = callback;
    }

    /** Settings for the next compile (e.g. "bitrate"); null clears them. */
    public void setCompileConfigurations(Hashtable<String, Object> configurations) {
        compileConfigurations = configurations;
    }

    /** Null for a zero-sized picture. */
    public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes) {
        if (videoRes == null || videoRes.imageWidth <= 0 || videoRes.imageHeight <= 0 || fps == null || audioRes == null) {
            return null;
        }
        return new NvsTimeline(videoRes, fps, audioRes);
    }

    /** Stops whatever the engine is doing with the timeline. */
    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline != null && (timeline == playing || timeline == compiling)) {
            stop();
        }
        return timeline != null;
    }

    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        if (liveWindow == null) {
            return false;
        }
        // Only records the timeline on the view; no frame is ever drawn into it, whereas the real
        // engine renders the timeline into the live window.
        liveWindow.timeline = timeline;
        liveWindow.invalidate();
        return true;
    }

    public boolean connectTimelineWithSurfaceTexture(NvsTimeline timeline, SurfaceTexture surfaceTexture) {
        // The SurfaceTexture is ignored and nothing is drawn into it; the result only reflects
        // whether a timeline was given.
        return timeline != null;
    }

    public int getStreamingEngineState() {
        return state;
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        return timeline == null ? 0 : timeline.position;
    }

    /** Moves the position (within the timeline); stops playback first. */
    public boolean seekTimeline(NvsTimeline timeline, long pos, int videoSizeMode, int flags) {
        if (timeline == null) {
            return false;
        }
        if (state == STREAMING_ENGINE_STATE_PLAYBACK) {
            stop();
        }
        // Only the position is clamped to 0..duration; videoSizeMode and flags are ignored and no
        // frame is rendered, unlike the real seek.
        timeline.position = Math.max(0, Math.min(pos, timeline.getDuration()));
        return true;
    }

    /**
     * Plays [startPos, endPos) (endPos -1: to the end) in real time: engine state, first frame,
     * then a position every 40 ms, then end of file and stopped.
     */
    public boolean playbackTimeline(final NvsTimeline timeline, long startPos, long endPos, int videoSizeMode, boolean preload, int flags) {
        if (timeline == null || state == STATE_COMPILE) {
            return false;
        }
        if (state == STREAMING_ENGINE_STATE_PLAYBACK) {
            stop();
        }
        // videoSizeMode, preload and flags are ignored, and this stub never calls
        // onPlaybackPreloadingCompletion; positions follow the wall clock in 40 ms steps rather
        // than decoded frames.
        final long end = endPos < 0 || endPos > timeline.getDuration() ? timeline.getDuration() : endPos;
        final long start = Math.max(0, Math.min(startPos, end));
        final long startClock = SystemClock.uptimeMillis();
        timeline.position = start;
        playing = timeline;
        state = STREAMING_ENGINE_STATE_PLAYBACK;
        tick = new Runnable() {
            @Override
            public void run() {
                if (tick != this) {
                    return;
                }
                long pos = start + (SystemClock.uptimeMillis() - startClock) * 1000;
                if (pos < end) {
                    timeline.position = pos;
                    if (playbackCallback2 != null) {
                        playbackCallback2.onPlaybackTimelinePosition(timeline, pos);
                    }
                    main.postDelayed(this, TICK_MS);
                    return;
                }
                timeline.position = end;
                tick = null;
                playing = null;
                state = STATE_STOPPED;
                if (playbackCallback2 != null) {
                    playbackCallback2.onPlaybackTimelinePosition(timeline, end);
                }
                if (playbackCallback != null) {
                    playbackCallback.onPlaybackEOF(timeline);
                }
                if (engineCallback != null) {
                    engineCallback.onStreamingEngineStateChanged(STATE_STOPPED);
                }
                if (playbackCallback != null) {
                    playbackCallback.onPlaybackStopped(timeline);
                }
            }
        };
        final Runnable firstTick = tick;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (tick != firstTick) {
                    return;
                }
                if (engineCallback != null) {
                    engineCallback.onStreamingEngineStateChanged(STREAMING_ENGINE_STATE_PLAYBACK);
                    engineCallback.onFirstVideoFramePresented(timeline);
                }
                firstTick.run();
            }
        });
        return true;
    }

    /**
     * Ends playback (onPlaybackStopped) or cancels a compile (onCompileFinished); harmless when
     * idle. The position stays where playback was.
     */
    public void stop() {
        if (state == STREAMING_ENGINE_STATE_PLAYBACK) {
            final NvsTimeline timeline = playing;
            tick = null;
            playing = null;
            state = STATE_STOPPED;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (playbackCallback != null) {
                        playbackCallback.onPlaybackStopped(timeline);
                    }
                    if (engineCallback != null) {
                        engineCallback.onStreamingEngineStateChanged(STATE_STOPPED);
                    }
                }
            });
        } else if (state == STATE_COMPILE) {
            final NvsTimeline timeline = compiling;
            compileStep = null;
            compiling = null;
            state = STATE_STOPPED;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (compileCallback != null) {
                        compileCallback.onCompileFinished(timeline);
                    }
                }
            });
        }
    }

    /**
     * Renders [startTime, endTime) of the timeline to outputPath: the description of what it holds
     * there is taken now and written when the progress reaches 100, then onCompileFinished; a file
     * that cannot be written gives onCompileFailed, then onCompileFinished.
     */
    public boolean compileTimeline(final NvsTimeline timeline, long startTime, long endTime, final String outputPath, int flags) {
        if (timeline == null || outputPath == null || state == STATE_COMPILE) {
            return false;
        }
        if (state == STREAMING_ENGINE_STATE_PLAYBACK) {
            stop();
        }
        // Of the compile flags only bit 8 is read and every other flag is ignored; nothing is
        // encoded whatever the settings.
        boolean audioOnly = (flags & COMPILE_AUDIO_ONLY) != 0;
        long end = endTime < 0 || endTime > timeline.getDuration() ? timeline.getDuration() : endTime;
        final String text = "engine stand-in render (nothing is encoded)\noutput: " + outputPath + "\n"
                + (audioOnly ? "content: audio only\n" : "")
                + (compileConfigurations == null ? "" : "settings: " + compileConfigurations + "\n")
                + timeline.describe(Math.max(0, startTime), end, audioOnly);
        compiling = timeline;
        state = STATE_COMPILE;
        compileStep = new Runnable() {
            int step;

            @Override
            public void run() {
                if (compileStep != this) {
                    return;
                }
                if (step < COMPILE_STEPS) {
                    if (compileCallback != null) {
                        compileCallback.onCompileProgress(timeline, step * 100 / COMPILE_STEPS);
                    }
                    step++;
                    main.postDelayed(this, TICK_MS);
                    return;
                }
                boolean written = write(outputPath, text);
                compileStep = null;
                compiling = null;
                state = STATE_STOPPED;
                if (compileCallback != null) {
                    if (written) {
                        compileCallback.onCompileProgress(timeline, 100);
                    } else {
                        compileCallback.onCompileFailed(timeline);
                    }
                    compileCallback.onCompileFinished(timeline);
                }
            }
        };
        main.post(compileStep);
        return true;
    }

    static boolean write(String path, String text) {
        Writer writer = null;
        try {
            writer = new FileWriter(path);
            writer.write(text);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Reads a media file: duration, streams and picture size of a video or audio file through the
     * platform's metadata reader, size of an image from its header. "assets:/name" is an image in
     * the app's assets. Null for a file that is missing or not media.
     */
    public NvsAVFileInfo getAVFileInfo(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        if (path.startsWith("assets:/")) {
            if (context == null) {
                return null;
            }
            try {
                InputStream in = context.getAssets().open(path.substring("assets:/".length()));
                BitmapFactory.decodeStream(in, null, bounds);
                in.close();
            } catch (IOException e) {
                return null;
            }
            return bounds.outWidth > 0 ? new NvsAVFileInfo(true, 0, 0, bounds.outWidth, bounds.outHeight, 0) : null;
        }
        if (!new File(path).isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                long us = Long.parseLong(duration) * 1000;
                boolean hasAudio = !"no".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
                // Stream details are reduced: the audio duration is the whole file's duration
                // whenever the retriever does not report "no" audio, whereas the real library
                // reads each stream's own length.
                return new NvsAVFileInfo(false, us, hasAudio ? us : 0,
                        toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                        toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)),
                        toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
            }
        } catch (RuntimeException ignored) {
            // not audio or video: tried as an image below
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0) {
            return null;
        }
        int rotation = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            rotation = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException ignored) {
        }
        return new NvsAVFileInfo(true, 0, 0, bounds.outWidth, bounds.outHeight, rotation);
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface StreamingEngineCallback {
        void onStreamingEngineStateChanged(int state);

        void onFirstVideoFramePresented(NvsTimeline timeline);
    }
}
