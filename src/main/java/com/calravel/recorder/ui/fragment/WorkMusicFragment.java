/*
 * Lists the audio files in FileNameUtils.musicDir, newest first, and opens MusicEditorOverActivity
 * for a tapped item with its path and neadHome set to false. Each onResume scans the folder again
 * on a ThreadPoolUtils thread, reads each file's metadata with MediaMetadataRetriever, sorts the
 * results and hands them to the adapter through HanderUtils. initView, initData and the scan share
 * rv_music_work and musicWorkAdapter, so the adapter has to exist before a scan's result is
 * posted.
 */
package com.calravel.recorder.ui.fragment;

import android.media.MediaMetadataRetriever;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.ui.adapter.MusicWorkAdapter;
import com.calravel.recorder.ui.cut.activity.MusicEditorOverActivity;
import com.calravel.recorder.utils.FileNameUtils;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.run.ThreadPoolUtils;
import com.syrifen.liblibrary.ui.fmt.BaseFragment;
import com.syrifen.liblibrary.utils.HanderUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@BindLayout(R.layout.fragment_music_work)
public class WorkMusicFragment extends BaseFragment {
    private RecyclerView rv_music_work;
    private MusicWorkAdapter musicWorkAdapter;


    @Override
    protected void initClick() {
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The folder is scanned again on every resume, not just once in initData.
        initMedia();
    }

    @Override
    protected void initData() {
        musicWorkAdapter = new MusicWorkAdapter(mContext, new OnItemClickListener<MusicInfo>() {
            @Override
            public void itemClick(MusicInfo musicInfo, int position, View v, RvBaseAdapter adapter) {
                UiHelper.from(WorkMusicFragment.this)
                        .putExtra("neadHome", false)
                        .putExtra("path", musicInfo.getFilePath())
                        .startActivity(MusicEditorOverActivity.class);
            }
        });
        rv_music_work.setLayoutManager(new LinearLayoutManager(mContext));
        rv_music_work.setAdapter(musicWorkAdapter);
    }

    @Override
    protected void initView() {
        rv_music_work = (RecyclerView) findViewById(R.id.rv_music_work);
    }

    private void initMedia() {
        ThreadPoolUtils.execute(new Runnable() {
            public void run() {
                final List<MusicInfo> list = new ArrayList<>();
                File file = new File(FileNameUtils.musicDir);
                // A missing folder or a null listing ends the scan without touching the adapter,
                // which keeps whatever list it showed before.
                if (!file.exists()) {
                    return;
                }
                File[] files = file.listFiles();
                if (files == null) {
                    return;
                }
                for (File f : files) {
                    if (f.exists()) {
                        // Files whose metadata cannot be read come back as null and are left out.
                        MusicInfo info = getMusicInfoToFile(f);
                        if (info != null) {
                            list.add(info);
                        }
                    }
                }
                // Sorts by last-modified time, newest first: files modified at 200 and 100 sort as
                // 200, 100. Comparing the values directly avoids the overflow that subtracting
                // longs could cause.
                Collections.sort(list, new Comparator<MusicInfo>() {
                    @Override
                    public int compare(MusicInfo lhs, MusicInfo rhs) {
                        if (rhs.getLastModifiedTime() < lhs.getLastModifiedTime()) {
                            return -1;
                        } else if (rhs.getLastModifiedTime() == lhs.getLastModifiedTime()) {
                            return 0;
                        }
                        return 1;
                    }
                });

                // The finished list reaches the adapter through HanderUtils.post rather than being
                // set from the pool thread.
                HanderUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        musicWorkAdapter.setItems(list);
                    }
                });
            }
        });
    }

    /**
     * Returns null on any exception, for example when the file is not media or has no duration
     * metadata, since Long.parseLong(null) throws NumberFormatException.
     */
    private static MusicInfo getMusicInfoToFile(File file) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            MusicInfo info = null;
            long lastModifiedTime = file.lastModified();
            retr.setDataSource(file.getAbsolutePath());
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 时长
            String title = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);// 标题
            String artist = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);// 艺术家

            info = new MusicInfo();
            info.setFilePath(file.getAbsolutePath());
            // The duration string is multiplied by 1000 before it is stored. Trim in starts at 0,
            // and trim out, old trim out and cut trim out all start at this full value, so a new
            // item covers the whole file.
            info.setDuration(Long.parseLong(duration) * 1000);
            // An empty or missing title falls back to the file name without its extension, so
            // song.mp3 becomes song.
            if (TextUtils.isEmpty(title)) {
                title = FileUtils.getFileNameNoExtension(file.getName());
            }
            info.setTitle(title);
            info.setArtist(artist);
            info.setMimeType(1);
            info.setTrimIn(0);
            info.setTrimOut(info.getDuration());
            info.setOldTrimOut(info.getDuration());
            info.setCutTrimout(info.getDuration());

            info.setLastModifiedTime(lastModifiedTime);
            return info;
        } catch (Exception e) {
            return null;
        } finally {
            // release() declares IOException from API 29 on.
            try { retr.release(); } catch (Exception e) { }
        }
    }
}
