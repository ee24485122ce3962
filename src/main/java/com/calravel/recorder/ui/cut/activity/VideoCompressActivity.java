/*
 * Lets the user re-encode one video at a smaller width, height or bitrate. initData reads the
 * MediaData passed under "recognition" and probes it for its dimensions and duration. It estimates
 * the bitrate in whole Mbps and fills the read-only labels and the editable fields. The text
 * watchers keep each field at or below its source value. Tapping tvNext runs save, which builds a
 * timeline on first use (or resizes it on later taps) and passes it to showSaveRenameDialog.
 * onSuccessPath stores the output file as a record, posts event 1012 and opens the preview screen.
 */
package com.calravel.recorder.ui.cut.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.calravel.recorder.bean.RecordBean;
import com.calravel.recorder.db.DbHelper;
import com.calravel.recorder.helper.ActivityInitHelper2;
import com.calravel.recorder.helper.DialogSaveProcessHelper;
import com.calravel.recorder.ui.cut.activity.base.BaseVideoActivity2;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindLoading;
import com.syrifen.liblibrary.click.LibTextWatcher;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.http.rx.RxBus;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ToastUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;
import com.syrifen.liblibrary.utils.media.MediaData;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;
import com.nv.sdk.NvSdk;
import com.nv.sdk.timeline.TimelineUtil2;
import com.nv.sdk.utils.ParameterSettingValues;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@BindActivityInit(value = ActivityInitHelper2.class)
@BindLayout(R.layout.activity_video_compress)
@BindLoading(value = DialogSaveProcessHelper.class)
@BindAction(actionNead = true, actionTitle = R.string.record_string_compress, actionBackground = R.color.color_main, actionBackImage = R.mipmap.ic_batch_back, actionTitleColor = R.color.lib_white)
public class VideoCompressActivity extends BaseVideoActivity2 {
    /**
     * Source video taken from the intent; initData finishes the activity when it is missing, so
     * the other methods can assume it is set.
     */
    private MediaData mediaData;

    private TextView tvWidth, tvHeight, tvBits, tvSize;
    private EditText etWidth, etHeight, etBits;
    private NvsTimeline mTimeline;
    /**
     * Source width and height in pixels and the estimated bitrate in whole Mbps, set once in
     * initData. They are the upper bounds for the text watchers and the fallbacks when a field
     * cannot be parsed.
     */
    private int mVideoWidth, mVideoHeight, mBits;

    /**
     * Gets or starts the streaming context and builds a fresh timeline from the current field
     * values. Returns null when neither the context nor the timeline can be obtained.
     */
    private NvsTimeline getTimeline() {
        NvsStreamingContext ctx = NvsStreamingContext.getInstance();
        if (ctx == null) {
            ctx = NvSdk.initStreamingContext(this);
        }
        if (ctx == null) {
            LogUtils.debug("failed to get streamingContext");
            return null;
        }

        String width = etWidth.getText().toString();
        String height = etHeight.getText().toString();
        String bit = etBits.getText().toString();
        int mmVideoWidth = mVideoWidth;
        int mmVideoHeight = mVideoHeight;
        int mmBits = mBits;

        // The fields are parsed in order and the first failure stops the rest. Example: width
        // "640", height "" gives width 640, while height and bitrate keep the source values,
        // because Integer.valueOf("") throws.
        try {
            mmVideoWidth = Integer.valueOf(width);
            mmVideoHeight = Integer.valueOf(height);
            mmBits = Integer.valueOf(bit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bitrate goes into the shared ParameterSettingValues settings, not onto the timeline.
        // Its unit is the same whole Mbps shown in etBits.
        ParameterSettingValues.instance().setCompileBitrate(mmBits);
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        videoEditRes.imageWidth = mmVideoWidth;
        videoEditRes.imageHeight = mmVideoHeight;

        // width aligned down to a multiple of 4, height to a multiple of 2
        videoEditRes.imageWidth = videoEditRes.imageWidth - (videoEditRes.imageWidth % 4);
        // Example: 1078×721 becomes 1076×720 (1078 % 4 = 2, 721 % 2 = 1).
        videoEditRes.imageHeight = videoEditRes.imageHeight - (videoEditRes.imageHeight % 2);
        videoEditRes.imagePAR = new NvsRational(1, 1);

        // Frame rate and audio format are fixed at 25 fps and 44100 Hz mono, whatever the source
        // uses.
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 44100;
        audioEditRes.channelCount = 1;

        NvsTimeline timeline = ctx.createTimeline(videoEditRes, videoFps, audioEditRes);
        if (timeline == null) {
            return null;
        }
        return timeline;
    }


    private void initOldMsg() {
        tvWidth.setText(String.valueOf(mVideoWidth));
        tvHeight.setText(String.valueOf(mVideoHeight));
    }

    /**
     * The first call builds the timeline and adds the single source clip. Later calls reuse that
     * timeline and only apply the new size and bitrate, so the clip is not added twice.
     */
    private void save() {
        if (mTimeline == null) {
            mTimeline = getTimeline();
            List<MediaData> list = new ArrayList<>();
            list.add(mediaData);
            TimelineUtil2.addClipsToTracks(mTimeline, NvSdk.toClipInfoList(list));
        } else {
            // Same parsing and alignment as getTimeline, applied through changeVideoSize to the
            // existing timeline.
            String width = etWidth.getText().toString();
            String height = etHeight.getText().toString();
            String bit = etBits.getText().toString();
            int mmVideoWidth = mVideoWidth;
            int mmVideoHeight = mVideoHeight;
            int mmBits = mBits;

            try {
                mmVideoWidth = Integer.valueOf(width);
                mmVideoHeight = Integer.valueOf(height);
                mmBits = Integer.valueOf(bit);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ParameterSettingValues.instance().setCompileBitrate(mmBits);
            NvsVideoResolution videoEditRes = new NvsVideoResolution();
            videoEditRes.imageWidth = mmVideoWidth;
            videoEditRes.imageHeight = mmVideoHeight;

            videoEditRes.imageWidth = videoEditRes.imageWidth - (videoEditRes.imageWidth % 4);
            videoEditRes.imageHeight = videoEditRes.imageHeight - (videoEditRes.imageHeight % 2);
            mTimeline.changeVideoSize(videoEditRes.imageWidth, videoEditRes.imageHeight);
        }
        // getTimeline can return null; when it does, no dialog is shown. The dialog receives the
        // whole timeline, from 0 to its duration.
        if (mTimeline != null) {
            showSaveRenameDialog(mTimeline, 0, mTimeline.getDuration());
        }
    }

    @Override
    protected void initClick() {
        setOnClickListener(R.id.tvNext);

        // Typing a value above the source replaces it with the source value. Example: source 1920,
        // typing 2000 leaves "1920". Re-editing s fires this watcher again, but the value then
        // equals the limit, so it stops. Empty or non-numeric text throws and is ignored, which
        // lets the field be cleared.
        etWidth.addTextChangedListener(new LibTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int width = Integer.valueOf(s.toString());
                    if (width > mVideoWidth) {
                        s.clear();
                        s.append(String.valueOf(mVideoWidth));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        etHeight.addTextChangedListener(new LibTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int height = Integer.valueOf(s.toString());
                    if (height > mVideoHeight) {
                        s.clear();
                        s.append(String.valueOf(mVideoHeight));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The cap is mBits in whole Mbps, so with a rounded-down estimate of 4 the field cannot
        // exceed 4.
        etBits.addTextChangedListener(new LibTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int bit = Integer.valueOf(s.toString());
                    if (bit > mBits) {
                        s.clear();
                        s.append(String.valueOf(mBits));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initData() {
        mediaData = (MediaData) getIntent().getSerializableExtra("recognition");
        if (mediaData == null) {
            ToastUtils.showShort("文件传递错误！！！");
            finish();
            return;
        }
        // The probe uses the already running context; a missing file info or video stream ends the
        // activity with a toast.
        NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(mediaData.getPath());
        if (info == null) {
            ToastUtils.showShort("文件解析错误！！！");
            finish();
            return;
        }
        // Only the first video stream's dimensions are used.
        NvsSize videoSize = info.getVideoStreamDimension(0);
        if (videoSize == null) {
            ToastUtils.showShort("文件解析错误！！！");
            finish();
            return;
        }
        mVideoWidth = videoSize.width;
        mVideoHeight = videoSize.height;
        etWidth.setText(String.valueOf(mVideoWidth));
        // Moves the caret to the end of the prefilled width.
        etWidth.setSelection(etWidth.length());
        etHeight.setText(String.valueOf(mVideoHeight));

        // The bitrate estimate uses the file's duration, converted from microseconds to
        // whole seconds, with anything under one second counted as one. Example: 30,000,000 bytes
        // over 60 s gives 30,000,000 × 8 / 60 = 4,000,000 bit/s.
        long duration = (info.getDuration() / 1000000);
        duration = duration == 0 ? 1 : duration;
        long fileSize = new File(mediaData.getPath()).length();
        long bit = fileSize * 8 / duration;

        tvSize.setText(FileUtils.formatFileSize(fileSize));
        // The bitrate is truncated to whole Mbps, e.g. 4,000,000 bit/s gives 4. An estimate of
        // 800,000 gives 0, which is raised to 1 so the field and the watcher's limit never start
        // at 0.
        mBits = (int) (bit / 1000000);
        if (mBits == 0) {
            mBits = 1;
        }
        tvBits.setText(TextUtils.concat(String.valueOf(mBits), "Mbps"));
        etBits.setText(String.valueOf(mBits));
        // Fills the width and height labels; the size and bitrate labels are set just above.
        initOldMsg();
    }

    @Override
    protected void initView() {
        tvWidth = findViewById(R.id.tvWidth);
        tvHeight = findViewById(R.id.tvHeight);
        tvBits = findViewById(R.id.tvBits);
        tvSize = findViewById(R.id.tvSize);

        etWidth = findViewById(R.id.etWidth);
        etHeight = findViewById(R.id.etHeight);
        etBits = findViewById(R.id.etBits);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvNext) {
            save();
        }
    }

    /**
     * Saves a new record for the output with isOver 100 and the file name without its extension as
     * title. It then posts 1012 on the RxBus and opens VideoSaveShowActivirty with the absolute
     * path.
     */
    @Override
    protected void onSuccessPath(File file) {
        RecordBean recordBean = new RecordBean();
        recordBean.isOver = 100;
        recordBean.path = file.getAbsolutePath();
        recordBean.updateTime = String.valueOf(System.currentTimeMillis());
        recordBean.title = FileUtils.getFileNameNoExtension(file.getName());
        DbHelper.getInstance().saveRecord(recordBean);
        RxBus.getInstance().post(Integer.valueOf(1012));

        UiHelper.with(this)
                .putExtra("path", file.getAbsolutePath())
                .start(VideoSaveShowActivirty.class);
    }
}
