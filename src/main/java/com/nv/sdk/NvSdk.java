package com.nv.sdk;

import android.content.Context;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.nv.sdk.dataInfo.ClipInfo;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.utils.ParameterSettingValues;
import com.nv.sdk.utils.Util;
import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.media.MediaData;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry to the editing engine: starts it, and loads picked media into the project (TimelineData)
 * from which the editor builds its timeline.
 */
public class NvSdk {

    /** Length of a photo in a new project: 4 s. */
    private static final long PHOTO_LENGTH = 4000000;
    private static final String[] IMAGE_SUFFIXES = {"jpg", "jpeg", "png", "bmp", "webp"};

    private static final ArrayList<MediaData> selectedMedia = new ArrayList<>();

    /** Starts the engine once; the same instance every time. */
    public static NvsStreamingContext initStreamingContext(Context context) {
        return NvsStreamingContext.init(context);
    }

    /** Makes sure the engine is started. */
    public static void prepare() {
        initStreamingContext(LibUtils.getContext());
    }

    /** The project's clips become these media, at their own size (ratio code 100). */
    public static void setMediaData(List<MediaData> list) {
        setMediaDataWithRatio(list, 100);
    }

    public static void setMediaDataList(List<MediaData> list) {
        setMediaData(list);
    }

    /**
     * The project's clips become these media, at the given ratio code; the default width and
     * height (code 100) come from the first medium's upright picture.
     */
    public static void setMediaDataWithRatio(List<MediaData> list, int ratio) {
        ArrayList<ClipInfo> clips = toClipInfoList(list);
        if (!clips.isEmpty()) {
            ClipInfo first = clips.get(0);
            boolean turned = first.getRotation() == 90 || first.getRotation() == 270;
            ParameterSettingValues.instance().setDefultWidth(turned ? first.getHeight() : first.getWidth());
            ParameterSettingValues.instance().setDefultHeight(turned ? first.getWidth() : first.getHeight());
        }
        TimelineData data = TimelineData.instance();
        data.setMakeRatio(ratio);
        data.setVideoResolution(Util.getVideoResolution(ratio));
        data.getClipInfoData().clear();
        data.getClipInfoData().addAll(clips);
    }

    /** Drops the previous project. */
    public static void clearMediaData() {
        TimelineData.instance().clear();
    }

    public static void reset() {
        clearMediaData();
    }

    public static void resetData() {
        clearMediaData();
    }

    /** On leaving the editor: stops the engine (which stays started) and drops the project. */
    public static void release() {
        NvsStreamingContext.getInstance().stop();
        clearMediaData();
    }

    /**
     * One clip per medium: a video covers its whole file (trim points unset), a photo (type 3)
     * lasts 4 s; size, rotation and length are read from the file.
     */
    public static ArrayList<ClipInfo> toClipInfoList(List<MediaData> list) {
        ArrayList<ClipInfo> clips = new ArrayList<>();
        if (list == null) {
            return clips;
        }
        for (MediaData media : list) {
            ClipInfo clip = new ClipInfo();
            clip.setFilePath(media.getPath());
            clip.setPhoto(media.getType() == 3);
            NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(media.getPath());
            if (info != null) {
                NvsSize size = info.getVideoStreamDimension(0);
                if (size != null) {
                    clip.setWidth(size.width);
                    clip.setHeight(size.height);
                }
                clip.setRotation(info.getVideoStreamRotation(0));
                clip.setFile_duration(info.getDuration());
            }
            if (clip.isPhoto()) {
                clip.changeTrimIn(0);
                clip.changeTrimOut(PHOTO_LENGTH);
            }
            clips.add(clip);
        }
        return clips;
    }

    /** Whether the engine takes a photo with this suffix ("jpg" or ".jpg"). */
    public static boolean isSupportedFormat(String suffix) {
        if (suffix == null) {
            return false;
        }
        String s = suffix.startsWith(".") ? suffix.substring(1) : suffix;
        for (String image : IMAGE_SUFFIXES) {
            if (image.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    public static void clearSelection() {
        selectedMedia.clear();
    }

    public static void setSelectedMedia(List<MediaData> list) {
        selectedMedia.clear();
        selectedMedia.addAll(list);
    }
}
