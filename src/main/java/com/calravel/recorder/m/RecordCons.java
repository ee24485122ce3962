/*
 * Holds the settings for one screen recording. The constructor reads the default display once to
 * get the density, the screen size and a 1080-wide picture size. refresh() then reads the saved
 * preferences from SpHelper (ratio, orientation, bit-rate preset, frame rate) and turns them into
 * the encoder width, height, bit rate and fps. Until refresh() runs, those getters return 0 or
 * null. The MediaProjection and the audio flag are set from outside through the two setters.
 */
package com.calravel.recorder.m;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.calravel.recorder.helper.RecorderHelper;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.emu.Bits;
import com.calravel.recorder.ui.emu.Ratio;
import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.ResourceUtils;

import java.io.Serializable;

public class RecordCons implements Serializable {
    private int mWidth;
    private int mHeight;
    private int mBitRate;
    private int mDpi;
    private int fps;
    private boolean neadAudio;
    private MediaProjection mMediaProjection;
    private Ratio mRatio;

    private int naviBarHeight;
    private int scWidth;
    private int scHeight;
    private int picWidth;
    private int picHeight;
    public RecordCons(){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) LibUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        // If no WindowManager is returned, the density and every size stay 0, and scHeight ends up
        // holding only the navigation bar height.
        if(wm!=null){
            wm.getDefaultDisplay().getMetrics(metrics);
            mDpi = metrics.densityDpi;
            scWidth = metrics.widthPixels;
            scHeight = metrics.heightPixels;
            picWidth = 1080;
            // The picture keeps the screen aspect at a width of 1080, using integer division; for
            // example, a 720x1280 screen gives 1080*1280/720 = 1920.
            picHeight = picWidth*scHeight/scWidth;
            // An odd height is rounded down by one, so 1081 becomes 1080.
            picHeight = picHeight % 2 == 1 ? picHeight - 1 : picHeight;
        }
        naviBarHeight = ResourceUtils.getNavigationBarHeight();
        // The navigation bar height is added after picHeight is computed, so only the video sizes
        // in refresh() use the full physical height.
        scHeight += naviBarHeight;
    }

    public int getBitRate() {
        return mBitRate;
    }

    public int getDpi() {
        return mDpi;
    }

    public int getFps() {
        return fps;
    }

    public int getHeight() {
        return mHeight;
    }

    public MediaProjection getMediaProjection() {
        return mMediaProjection;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public Ratio getRatio() {
        return mRatio;
    }

    public int getWidth() {
        return mWidth;
    }

    public boolean isNeadAudio() {
        return neadAudio;
    }

    /**
     * Reads the saved ratio, orientation, bit-rate and fps preferences, fills the video fields and
     * returns the ratio that was read. RecorderHelper must already have a selected codec, or the
     * encoder size check is skipped.
     */
    public Ratio refresh(){
        Ratio ratio = SpHelper.getVideoRatio();
        // If the ratio matches none of the three cases, hor stays 0.
        int hor = 0;
        switch (ratio){
            case RATION_1080:
                hor = 1080;
                break;
            case RATION_720:
                hor = 720;
                break;
            case RATION_480:
                hor = 480;
                break;
        }
        // The short side comes from the preset and the long side follows the screen aspect; for
        // example, the 720 preset on a 1080x2400 screen gives 720*2400/1080 = 1600, which is
        // already even.
        int var = hor*scHeight/scWidth;
        if(var%2==1){
            var = var-1;
        }
        //视频宽高受编码器矫正
        MediaCodecInfo mediaCodecInfo = RecorderHelper.getInstance().getSelectedVideoCodec();
        boolean isSupport = true;
        // Without a selected codec, the size is assumed to be supported.
        if(mediaCodecInfo!=null){
            MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
            isSupport = capabilities.getVideoCapabilities().isSizeSupported(hor, var);
        }
        // In the fallback, the long side is fixed by the preset and the short side is derived
        // instead; for example, the 1080 preset on 1080x2400 gives var = 1920 and hor =
        // 1920*1080/2400 = 864.
        if(!isSupport){
            switch (ratio){
                case RATION_1080:
                    var = 1920;
                    break;
                case RATION_720:
                    var = 1080;
                    break;
                case RATION_480:
                    var = 720;
                    break;
            }
            hor = var*scWidth/scHeight;
            if(hor%2==1){
                hor = hor-1;
            }
        }
        // In upright mode the short side is the width; otherwise the two sides are swapped so the
        // video is landscape.
        if(SpHelper.isUpRight()){
            mWidth = hor;
            mHeight = var;
        }else{
            mWidth = var;
            mHeight = hor;
        }
        Bits bits = SpHelper.getVideoBits();
        switch (bits){
            case B_1_2: mBitRate = 1200000; break;
            case B2: mBitRate = 2000000; break;
            case B5: mBitRate = 5000000; break;
            case B10: mBitRate = 10000000; break;
            case B16: mBitRate = 16000000; break;
            case B20: mBitRate = 20000000; break;
            case B25: mBitRate = 25000000; break;
            // The automatic mode picks a bit rate by pixel count; for example, 720x1600 = 1152000
            // is above 777600, so it gets 15000000.
            case BZD:
                int size = mWidth*mHeight;
                if(size>2073600){
                    mBitRate = 15000000;
                }else if(size>777600){
                    mBitRate = 15000000;
                }else if(size>414720){
                    mBitRate = 5000000;
                }else if(size>307200){
                    mBitRate = 3500000;
                }else{
                    mBitRate = 1500000;
                }
                break;
        }
        mRatio = ratio;

        // The frame rate stays 25 unless the preference is FPS15, FPS30 or FPS60.
        fps = 25;
        switch (SpHelper.getVideoFps()){
            case FPS15:
                fps = 15;
                break;
            case FPS30:
                fps = 30;
                break;
            case FPS60:
                fps = 60;
                break;
        }
        return ratio;
    }

    public void setNeadAudio(boolean neadAudio) {
        this.neadAudio = neadAudio;
    }

    public void setmMediaProjection(MediaProjection mMediaProjection) {
        this.mMediaProjection = mMediaProjection;
    }
}
