package com.calravel.recorder.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the encoders of the device.
 */
public class CodeUtils {

    public interface Callback {
        void onResult(MediaCodecInfo[] infos);
    }

    /**
     * Hands over, at once and never null, the encoders that take the given MIME type, in the
     * system's order of preference.
     */
    public static void findEncoders(String mimeType, Callback callback) {
        List<MediaCodecInfo> found = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    found.add(info);
                    break;
                }
            }
        }
        callback.onResult(found.toArray(new MediaCodecInfo[found.size()]));
    }
}
