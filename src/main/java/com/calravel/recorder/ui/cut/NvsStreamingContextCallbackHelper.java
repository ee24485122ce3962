/*
 * Relays the streaming context's compile, playback and engine-state events to any number of
 * listeners, because each set method on the context takes a single callback. The singleton
 * installs itself in all four callback slots in its constructor, so fetching the instance is what
 * hooks it in. Listeners then join and leave through addCallback and removeCallback. Every event
 * handler clones the listener array and iterates the copy, so a listener may add or remove itself
 * while an event is being delivered.
 */
package com.calravel.recorder.ui.cut;

import android.util.SparseArray;

import com.syrifen.liblibrary.utils.LibUtils;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.nv.sdk.NvSdk;

public class NvsStreamingContextCallbackHelper implements NvsStreamingContext.CompileCallback, NvsStreamingContext.PlaybackCallback2, NvsStreamingContext.PlaybackCallback, NvsStreamingContext.StreamingEngineCallback {

    private static volatile NvsStreamingContextCallbackHelper instance;
    /**
     * Keyed by listener hashCode, so iteration and delivery run in ascending hash order, not
     * registration order; adding the same listener twice keeps one entry, and two listeners with
     * equal hash codes share a slot, the later replacing the earlier.
     */
    private SparseArray<NvsStreamingContextCallback> callbacks = new SparseArray<>();

    /**
     * Creates the streaming context through NvSdk when none exists yet, so the first getInstance
     * call can also start the engine.
     */
    private NvsStreamingContextCallbackHelper() {
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext == null)
            streamingContext = NvSdk.initStreamingContext(LibUtils.getContext());
        streamingContext.setCompileCallback(this);
        streamingContext.setPlaybackCallback2(this);
        streamingContext.setPlaybackCallback(this);
        streamingContext.setStreamingEngineCallback(this);
    }

    /**
     * Double-checked lazy creation; the volatile field lets other threads see a fully constructed
     * helper once it is non-null.
     */
    public static NvsStreamingContextCallbackHelper getInstance() {
        if (instance == null)
            synchronized (NvsStreamingContextCallbackHelper.class) {
                if (instance == null) instance = new NvsStreamingContextCallbackHelper();
            }
        return instance;

    }

    public void addCallback(NvsStreamingContextCallback callback) {
        callbacks.append(callback.hashCode(), callback);
    }

    /**
     * Removes by hashCode, so it drops whatever listener currently holds that key.
     */
    public void removeCallback(NvsStreamingContextCallback callback) {
        callbacks.remove(callback.hashCode());
    }

    @Override
    public void onCompileFailed(NvsTimeline nvsTimeline) {
        // Iterating the clone keeps indices stable: removing an entry from the live array mid-loop
        // would shift later entries and one would be skipped.
        SparseArray<NvsStreamingContextCallback> snapshot = callbacks.clone();
        for (int i = 0; i < snapshot.size(); i++) {
            snapshot.valueAt(i).onCompileFailed(nvsTimeline);
        }
    }

    @Override
    public void onCompileFinished(NvsTimeline nvsTimeline) {
        SparseArray<NvsStreamingContextCallback> snapshot = callbacks.clone();
        for (int i = 0; i < snapshot.size(); i++) {
            snapshot.valueAt(i).onCompileFinished(nvsTimeline);
        }
    }

    @Override
    public void onCompileProgress(NvsTimeline nvsTimeline, int i) {
        SparseArray<NvsStreamingContextCallback> snapshot = callbacks.clone();
        for (int j = 0; j < snapshot.size(); j++) {
            snapshot.valueAt(j).onCompileProgress(nvsTimeline,i);
        }
    }

    @Override
    public void onFirstVideoFramePresented(NvsTimeline nvsTimeline) {
        SparseArray<NvsStreamingContextCallback> snapshot = callbacks.clone();
        for (int j = 0; j < snapshot.size(); j++) {
            snapshot.valueAt(j).onFirstVideoFramePresented(nvsTimeline);
        }
    }

    @Override
    public void onPlaybackEOF(NvsTimeline nvsTimeline) {
        SparseArray<NvsStreamingContextCallback> snapshot = callbacks.clone();
        for (int j = 0; j < snapshot.size(); j++) {
            snapshot.valueAt(j).onPlaybackEOF(nvsTimeline);
        }
    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {
        SparseArray<NvsStreamingContextCallback> snapshot = callbacks.clone();
        for (int j = 0; j < snapshot.size(); j++) {
            snapshot.valueAt(j).onPlaybackPreloadingCompletion(nvsTimeline);
        }
    }

    @Override
    public void onPlaybackStopped(NvsTimeline nvsTimeline) {
        SparseArray<NvsStreamingContextCallback> snapshot = callbacks.clone();
        for (int j = 0; j < snapshot.size(); j++) {
            snapshot.valueAt(j).onPlaybackStopped(nvsTimeline);
        }
    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline nvsTimeline, long l) {
        SparseArray<NvsStreamingContextCallback> snapshot = callbacks.clone();
        for (int j = 0; j < snapshot.size(); j++) {
            snapshot.valueAt(j).onPlaybackTimelinePosition(nvsTimeline,l);
        }
    }

    @Override
    public void onStreamingEngineStateChanged(int i) {

        SparseArray<NvsStreamingContextCallback> snapshot = callbacks.clone();
        for (int j = 0; j < snapshot.size(); j++) {
            snapshot.valueAt(j).onStreamingEngineStateChanged(i);
        }
    }

    /**
     * Bundles all four engine callback interfaces so one registered object receives every event
     * kind the helper relays.
     */
    public interface NvsStreamingContextCallback extends NvsStreamingContext.CompileCallback, NvsStreamingContext.PlaybackCallback2, NvsStreamingContext.PlaybackCallback, NvsStreamingContext.StreamingEngineCallback {
    }
}
