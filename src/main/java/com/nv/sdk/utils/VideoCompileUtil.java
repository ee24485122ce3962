package com.nv.sdk.utils;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

import java.util.Hashtable;

/**
 * 合成工具：starts an engine compile of [start, end) of a timeline into a file and returns at
 * once; the outcome arrives through the engine's CompileCallback. Flag 8 writes the sound only.
 */
public class VideoCompileUtil {

    public static void compileVideo(NvsStreamingContext streamingContext, NvsTimeline timeline, String outputPath, long startTime, long endTime) {
        compileVideo(streamingContext, timeline, outputPath, startTime, endTime, 0);
    }

    /** The bitrate set in ParameterSettingValues applies. */
    public static void compileVideo(NvsStreamingContext streamingContext, NvsTimeline timeline, String outputPath, long startTime, long endTime, int flags) {
        if (streamingContext == null || timeline == null) {
            return;
        }
        double mbps = ParameterSettingValues.instance().getCompileBitrate();
        if (mbps > 0) {
            Hashtable<String, Object> config = new Hashtable<>();
            config.put("bitrate", (int) (mbps * 1000 * 1000));
            streamingContext.setCompileConfigurations(config);
        }
        streamingContext.compileTimeline(timeline, startTime, endTime, outputPath, flags);
    }

    public static void compileAudio(NvsStreamingContext streamingContext, NvsTimeline timeline, String outputPath, long startTime, long endTime, int flags) {
        compileVideo(streamingContext, timeline, outputPath, startTime, endTime, flags);
    }

    public static void compileVideoWithFlags(NvsStreamingContext streamingContext, NvsTimeline timeline, String outputPath, long startTime, long endTime, int flags) {
        compileVideo(streamingContext, timeline, outputPath, startTime, endTime, flags);
    }
}
