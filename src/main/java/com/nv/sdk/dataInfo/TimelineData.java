package com.nv.sdk.dataInfo;

import com.meicam.sdk.NvsVideoResolution;
import com.syrifen.liblibrary.utils.media.MusicInfo;

import java.util.ArrayList;

/**
 * 工程数据：the project being edited. The editor builds its timeline from these lists, which are
 * handed out live (callers edit them in place).
 */
public class TimelineData {

    private static final TimelineData instance = new TimelineData();

    private NvsVideoResolution videoResolution;
    /** 1 = 16:9, 2 = 1:1, 4 = 9:16, 8 = 3:4, 16 = 4:3, 32 = 2:3, 100 = the default width and height. */
    private int makeRatio = 100;
    private final ArrayList<ClipInfo> clipInfoData = new ArrayList<>();
    private final ArrayList<MusicInfo> musicData = new ArrayList<>();
    private final ArrayList<RecordAudioInfo> recordAudioData = new ArrayList<>();
    private final ArrayList<CaptionInfo> captionData = new ArrayList<>();
    private final ArrayList<StickerInfo> stickerData = new ArrayList<>();
    private final ArrayList<ClipInfo> backInfo = new ArrayList<>();
    private ClipInfo coverInfo;

    public static TimelineData instance() {
        return instance;
    }

    /** Drops the whole project. */
    public void clear() {
        videoResolution = null;
        makeRatio = 100;
        clipInfoData.clear();
        musicData.clear();
        recordAudioData.clear();
        captionData.clear();
        stickerData.clear();
        backInfo.clear();
        coverInfo = null;
    }

    public NvsVideoResolution getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(NvsVideoResolution videoResolution) {
        this.videoResolution = videoResolution;
    }

    public int getMakeRatio() {
        return makeRatio;
    }

    public void setMakeRatio(int makeRatio) {
        this.makeRatio = makeRatio;
    }

    /** The main track's clips, in order. */
    public ArrayList<ClipInfo> getClipInfoData() {
        return clipInfoData;
    }

    public ArrayList<MusicInfo> getMusicData() {
        return musicData;
    }

    public ArrayList<RecordAudioInfo> getRecordAudioData() {
        return recordAudioData;
    }

    public ArrayList<CaptionInfo> getCaptionData() {
        return captionData;
    }

    /** A new list of copies of the captions. */
    public ArrayList<CaptionInfo> cloneCaptionData() {
        ArrayList<CaptionInfo> list = new ArrayList<>();
        for (CaptionInfo info : captionData) {
            list.add(info.clone());
        }
        return list;
    }

    public ArrayList<StickerInfo> getStickerData() {
        return stickerData;
    }

    /** Clips of the tracks other than the main one. */
    public ArrayList<ClipInfo> getBackInfo() {
        return backInfo;
    }

    /** The cover shown at the start of a saved video, or null. */
    public ClipInfo getCoverInfo() {
        return coverInfo;
    }
}
