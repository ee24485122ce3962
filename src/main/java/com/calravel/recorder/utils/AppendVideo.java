/*
 * Joins several recorded MP4 clips end to end into one file on a new background thread using the
 * mp4parser library, and reports the result through HanderUtils.post. The tracks of each clip are
 * sorted into an audio list and a video list by handler type. Each list is joined in order with
 * AppendTrack, and the combined movie is written to destPath. Missing clips are skipped; if none
 * remain the listener gets MERGE_EMPTY, and any exception gives MERGE_ERROR.
 */
package com.calravel.recorder.utils;

import android.text.TextUtils;
import android.util.Log;

import com.calravel.recorder.bean.RecordBean;
import com.coremedia.iso.boxes.Container;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppendVideo {
    /**
     * Failure codes passed to onMergeFailed.
     */
    public static final int MERGE_EMPTY = 0;//视频为空
    public static final int MERGE_ERROR = -1;//视频合并异常
    private static final String TAG = "JIYW-AppendVideo";

    /**
     * Callbacks are delivered through HanderUtils.post, not on the worker thread, and a null
     * listener is skipped.
     */
    public interface VideoMergeListener {
        void onMergeSuccess(String path);

        void onMergeFailed(int code);
    }

    public static void mergeVideos(final List<RecordBean> records, final String destPath, final VideoMergeListener mergeListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The worker waits one second before reading any clip; an interruption is only
                    // logged and the merge goes on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    List<Movie> moviesList = new ArrayList<>();
                    for (RecordBean b : records) {
                        // Records with an empty path or a file that does not exist are logged and
                        // skipped, so the output order is the list order minus those entries.
                        if (!TextUtils.isEmpty(b.path) && new File(b.path).exists()) {
                            moviesList.add(MovieCreator.build(b.path));
                        } else {
                            Log.d(TAG, "src video path not exist=" + b.path);
                        }
                    }
                    // Reached when the list is empty or every path was skipped.
                    if (moviesList.isEmpty()) {
                        Log.d(TAG, "合并视频不存在");
                        HanderUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mergeListener != null){
                                    mergeListener.onMergeFailed(MERGE_EMPTY);
                                }
                            }
                        });
                        return;
                    }
                    List<Track> videoTracks = new LinkedList<Track>();
                    List<Track> audioTracks = new LinkedList<Track>();

                    Log.e(TAG, "Step 1: video size=" + moviesList.size());
                    /// 提取所有视频和音频Track
                    for (Movie m : moviesList) {
                        for (Track t : m.getTracks()) {
                            // "soun" and "vide" are the MP4 handler types for sound and video;
                            // tracks of any other type are dropped.
                            if (t.getHandler().equals("soun")) {
                                audioTracks.add(t);
                            }
                            if (t.getHandler().equals("vide")) {
                                videoTracks.add(t);
                            }
                        }
                    }

                    Log.d(TAG, "Step 2: AudioTrack size=" + audioTracks.size() + ", VideoTrack size=" + videoTracks.size());
                    Movie result = new Movie();
                    // AppendTrack joins tracks in list order, so the audio of clip i comes before
                    // the audio of clip i+1. Empty lists add no track at all.
                    if (!audioTracks.isEmpty()) {
                        result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                    }
                    if (!videoTracks.isEmpty()) {
                        result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                    }

                    /// 保存合并后的文件
                    Log.d(TAG, "Step 3: destFilePath=" + destPath);
                    Container out = new DefaultMp4Builder().build(result);
                    // The channel is closed in finally, so the file handle is released even if
                    // writing throws; that exception still reaches the outer catch.
                    FileChannel fc = new RandomAccessFile(String.format(destPath), "rw").getChannel();
                    try {
                        out.writeContainer(fc);
                    } finally {
                        fc.close();
                    }
                    Log.d(TAG, "Step 4: finish");
                    HanderUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mergeListener != null){
                                mergeListener.onMergeSuccess(destPath);
                            }
                        }

                    });
                } catch (Exception e) {
                    Log.e(TAG, "Exception=" + e);
                    e.printStackTrace();
                    HanderUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mergeListener != null)
                                mergeListener.onMergeFailed(MERGE_ERROR);
                        }

                    });
                }
            }
        }).start();
    }
}
