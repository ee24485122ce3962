/*
 * Reads and writes the recorder's settings and flags in one SpUtil preference file through static
 * methods. Booleans are stored directly, enum choices as their name() and read back with valueOf,
 * and once-a-day flags as a yyyy-MM-dd string compared with today's date. Some setters also push
 * the new value to a live object, RecorderHelper or ScWindowManager, before saving it. VIP status
 * short-circuits two of the ad checks.
 */
package com.calravel.recorder.helper;

import android.text.TextUtils;

import com.calravel.recorder.ui.emu.Anchor;
import com.calravel.recorder.ui.emu.Bits;
import com.calravel.recorder.ui.emu.FPS;
import com.calravel.recorder.ui.emu.Ratio;
import com.calravel.recorder.ui.window.ScWindowManager;
import com.syrifen.liblibrary.db.sp.SpUtil;
import com.login.UserManager;
import com.login.VipManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SpHelper {

    /**
     * Every key below lives in this one file, so the key strings must stay distinct from one
     * another.
     */
    private final static String SP_FILE_NAME = "record";

    private final static String KEY_IS_FIRST          = "is_first";
    private final static String KEY_IS_FIRST_MAIN     = "is_first_main";


    private final static String KEY_NOTIFY_JC  = "notify_jc";

    private static final String KEY_IS_UP_RIGHT = "is_up_right";
    private static final String KEY_NEAD_AUDIO = "nead_audio";
    private static final String KEY_VIDEO_RATIO = "video_ratio";
    private static final String KEY_VIDEO_FPS = "video_fps";
    private static final String KEY_VIDEO_NEAD_XF = "video_nead_xf";
    private static final String KEY_VIDEO_BITS = "video_bits";
    private static final String KEY_VIDEO_CAMERA = "video_camera";
    private static final String KEY_VIDEO_SHAPE = "video_shape";
    private static final String KEY_VIDEO_SIZE = "video_size";
    private static final String KEY_VIDEO_POSITION = "video_position";
    private static final String KEY_VIDEO_BIGSMALL = "video_bigsmall";
    private static final String KEY_VIDEO_REC_SHOW = "video_rec_show";
    private static final String KEY_VIDEO_SHAKE = "video_shake";

    private static final String KEY_NEW_USER_REC = "new_user_rec";
    private static final String KEY_ZD_XC = "key_zd_xc";

    private static final String KEY_HAOPING_SHOW = "key_haoping_show";
    private static final String KEY_AD_SAVE_P = "ad_save_p";
    private static final String KEY_AD_SAVE_P1080 = "ad_save_p1080";
    private static final String KEY_AD_SAVE_TIME = "ad_save_time";
    private static final String KEY_AD_SHOW_HTTP = "ad_show_http";
    private static final String KEY_NEAD_DAOCHU = "nead_daochu";

    /**
     * Per-process cache for isAdSavedToday: once it is true it is never set back to false, so the
     * method keeps returning true until the process restarts, even after the date changes.
     */
    private static boolean adSavedToday;

    public static boolean isDisabledFeature(){
        return false;
    }



    /**
     * 保存1080分辨率有效日期
     */
    public static void saveAdP1080Date(){
        try {
            // The date is formatted in the default time zone, and any exception is swallowed, so a
            // failed write is simply skipped.
            SpUtil.putString(SP_FILE_NAME, KEY_AD_SAVE_P1080, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        }catch (Exception e){}
    }

    public static void clearNeedDaochu(){
        SpUtil.putBoolean(SP_FILE_NAME, KEY_NEAD_DAOCHU, false);
    }

    public static boolean isHaopingShow(){
        // Defaults to true when the key has never been written.
        return SpUtil.getBoolean(SP_FILE_NAME, KEY_HAOPING_SHOW, true);
    }



    public static void setNotifyJc(String jc){
        SpUtil.putString(SP_FILE_NAME, KEY_NOTIFY_JC, jc);
    }

    public static void setVideoRecShow(boolean b){
        SpUtil.putBoolean(SP_FILE_NAME, KEY_VIDEO_REC_SHOW, b);
    }

    public static void setVideoShake(boolean b){
        SpUtil.putBoolean(SP_FILE_NAME, KEY_VIDEO_SHAKE, b);

    }

    public static FPS getVideoFps() {
        // Empty means never saved and falls back to FPS_DEFULT; otherwise the stored name() is
        // mapped back with valueOf, which throws IllegalArgumentException if that constant has
        // been renamed or removed. Example: setVideoFps stores the name string, and a later call
        // returns that same constant.
        String result = SpUtil.getString(SP_FILE_NAME, KEY_VIDEO_FPS, "");
        if(TextUtils.isEmpty(result))
            return FPS.FPS_DEFULT;
        return FPS.valueOf(result);
    }

    public static String getNotifyJc() {
        return SpUtil.getString(SP_FILE_NAME, KEY_NOTIFY_JC, "");
    }

    public static Anchor.BigSmall getVideoBigSmall() {
        String result = SpUtil.getString(SP_FILE_NAME, KEY_VIDEO_BIGSMALL, "");
        // Uses the same name-based scheme as getVideoFps, with CENTER as the default.
        if(TextUtils.isEmpty(result))
            return Anchor.BigSmall.CENTER;
        return Anchor.BigSmall.valueOf(result);
    }

    public static void setFirst(boolean b) {
        SpUtil.putBoolean(SP_FILE_NAME, KEY_IS_FIRST, b);
    }
    public static void setFirstMain(boolean b) {
        SpUtil.putBoolean(SP_FILE_NAME, KEY_IS_FIRST_MAIN, b);
    }
    public static Ratio getVideoRatio() {
        String result = SpUtil.getString(SP_FILE_NAME, KEY_VIDEO_RATIO, "");
        if(TextUtils.isEmpty(result))
            return Ratio.RATION_1080;
        return Ratio.valueOf(result);
    }



    /**
     * 是否需要录制声音，同时同步到 RecorderHelper
     */
    public static void setNeedAudioPref(boolean needAudio) {
        // The live RecorderHelper is updated before the value is saved, because RecorderHelper
        // reads the saved value only when its instance is first built.
        RecorderHelper.getInstance().setNeedAudio(needAudio);
        SpUtil.putBoolean(SP_FILE_NAME, KEY_NEAD_AUDIO, needAudio);
    }
    public static void setUpRight(boolean isUpRight) {
        SpUtil.putBoolean(SP_FILE_NAME, KEY_IS_UP_RIGHT, isUpRight);
    }

    public static void setNewUserRec(boolean b) {
        SpUtil.putBoolean(SP_FILE_NAME, KEY_NEW_USER_REC, b);
    }

    public static void setZdXc(boolean b) {
        SpUtil.putBoolean(SP_FILE_NAME, KEY_ZD_XC, b);
    }

    /**
     * 今天是否已保存过广告时间
     * @return true 今天已保存
     */
    public static boolean isAdSavedToday(){
        // Example: when the stored date equals today's formatted date, the cache is set and later
        // calls skip the preference read.
        if(adSavedToday)
            return true;

        try {
            String d = SpUtil.getString(SP_FILE_NAME, KEY_AD_SAVE_TIME, "");
            String s = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // Compares the strings exactly, so both sides must use the yyyy-MM-dd pattern that
            // saveAdSaveTime writes.
            if(TextUtils.equals(d, s)) {
                adSavedToday = true;
                return true;
            }
        }catch (Exception e){}
        // Reached when the dates differ or an exception was swallowed above; either way the answer
        // is not saved today.
        adSavedToday = false;
        return false;
    }


    public static boolean isFirst() {
        // Both first-run flags default to true until setFirst or setFirstMain stores false.
        return SpUtil.getBoolean(SP_FILE_NAME, KEY_IS_FIRST, true);
    }

    public static boolean isFirstMain() {
        return SpUtil.getBoolean(SP_FILE_NAME, KEY_IS_FIRST_MAIN, true);
    }

    public static boolean isNeedAudioPref() {
        return SpUtil.getBoolean(SP_FILE_NAME, KEY_NEAD_AUDIO, true);
    }
    public static boolean isVideoNeedXf() {
        return SpUtil.getBoolean(SP_FILE_NAME, KEY_VIDEO_NEAD_XF, true);
    }

    public static boolean isNewUserRec() {
        return SpUtil.getBoolean(SP_FILE_NAME, KEY_NEW_USER_REC, true);
    }

    public static boolean isAdShowHttp() {
        return SpUtil.getBoolean(SP_FILE_NAME, KEY_AD_SHOW_HTTP, false);
    }

    public static boolean isUpRight() {
        return SpUtil.getBoolean(SP_FILE_NAME, KEY_IS_UP_RIGHT, true);
    }

    public static boolean isZdXc() {
        return SpUtil.getBoolean(SP_FILE_NAME, KEY_ZD_XC, true);
    }


    /**
     * 当前时间是否已过固定截止时间
     * @return true 已过期或解析出错
     */
    public static boolean isTrialExpired() {
        // Compares the current time with a fixed cutoff parsed from the literal below and, as a
        // side effect, sets UserManager's phone-login flag: past the cutoff it turns the flag off
        // and returns true, and before it turns the flag on and returns false.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {

            long time = simpleDateFormat.parse("2021-04-02 18:00:00").getTime();
            long currentTimeMillis = System.currentTimeMillis();
            if(currentTimeMillis > time){
                UserManager.getInstance().setPhoneLoginShown(false);
                return true;
            }

        }catch (Exception e){
            // If parsing fails, the method returns true without touching UserManager.
            return true;
        }
        UserManager.getInstance().setPhoneLoginShown(true);
        return false;
    }

    public static boolean isNeedDaochu() {
        return SpUtil.getBoolean(SP_FILE_NAME, KEY_NEAD_DAOCHU, true);
    }



    /**
     * 广告保存时间的保存
     */
    public static void saveAdSaveTime(){
        try {
            // Writes the date that isAdSavedToday compares against; it does not set the in-memory
            // cache, which picks the date up on its next read.
            SpUtil.putString(SP_FILE_NAME, KEY_AD_SAVE_TIME, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        }catch (Exception e){}
    }


    public static void setVideoRatio(Ratio resultRadio) {
        // Enum values are stored by name(), so renaming a constant makes getVideoRatio throw on
        // the saved value.
        SpUtil.putString(SP_FILE_NAME, KEY_VIDEO_RATIO, resultRadio.name());
    }

    public static boolean isVideoRecShow() {
        return SpUtil.getBoolean(SP_FILE_NAME, KEY_VIDEO_REC_SHOW, true);
    }


    public static boolean isVideoShake() {

        return SpUtil.getBoolean(SP_FILE_NAME, KEY_VIDEO_SHAKE, true);
    }

    public static  void setAdSaveP(boolean b) {
        SpUtil.putBoolean(SP_FILE_NAME, KEY_AD_SAVE_P, b);
    }

    public static  Bits getVideoBits() {

        // Defaults to BZD when unset; as in getVideoFps, valueOf throws on an unknown stored name.
        String result = SpUtil.getString(SP_FILE_NAME, KEY_VIDEO_BITS, "");
        if(TextUtils.isEmpty(result))
            return Bits.BZD;
        return Bits.valueOf(result);
    }

    public static  Anchor.Camera getVideoCamera() {

        String result = SpUtil.getString(SP_FILE_NAME, KEY_VIDEO_CAMERA, "");
        if(TextUtils.isEmpty(result))
            return Anchor.Camera.PREPOSE;
        return Anchor.Camera.valueOf(result);
    }


    public static  Anchor.Size getVideoSize() {

        String result = SpUtil.getString(SP_FILE_NAME, KEY_VIDEO_SIZE, "");
        if(TextUtils.isEmpty(result))
            return Anchor.Size.S34;
        return Anchor.Size.valueOf(result);
    }

    /**
     * VIP 或今天已保存过1080分辨率日期时返回 true
     */
    public static boolean isAdSaveP1080Today() {
        // VIP users always pass; others pass only if saveAdP1080Date ran on the same calendar day.
        // There is no in-memory cache here, unlike isAdSavedToday, so each call reads the
        // preference.
        if(VipManager.getInstance().isVip())
            return true;
        try {
            String d = SpUtil.getString(SP_FILE_NAME, KEY_AD_SAVE_P1080, "");
            String s = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if(TextUtils.equals(d, s))
                return true;
        }catch (Exception e){}
        return false;
    }

    public static boolean isAdSaveP() {
        // VIP users always get true; otherwise the stored flag decides, and it is false by
        // default.
        if(VipManager.getInstance().isVip())
            return true;
        return SpUtil.getBoolean(SP_FILE_NAME, KEY_AD_SAVE_P, false);
    }

    public static void setVideoFps(FPS resultFps) {
        SpUtil.putString(SP_FILE_NAME, KEY_VIDEO_FPS, resultFps.name());
    }

    public static  Anchor.Shape getVideoShape() {

        String result = SpUtil.getString(SP_FILE_NAME, KEY_VIDEO_SHAPE, "");
        if(TextUtils.isEmpty(result))
            return Anchor.Shape.RECTANGLE;
        return Anchor.Shape.valueOf(result);
    }

    public static void setVideoBits(Bits bits) {
        SpUtil.putString(SP_FILE_NAME, KEY_VIDEO_BITS, bits.name());
    }

    public static  void setVideoCamera(Anchor.Camera camear) {
        SpUtil.putString(SP_FILE_NAME, KEY_VIDEO_CAMERA, camear.name());
    }

    public static void setVideoNeedXf(boolean b) {
        // The window manager is switched at once, and then the choice is saved.
        ScWindowManager.getInstance().setEnabled(b);
        SpUtil.putBoolean(SP_FILE_NAME, KEY_VIDEO_NEAD_XF, b);
    }

    public static void setAdShowHttp(boolean b) {
        SpUtil.putBoolean(SP_FILE_NAME, KEY_AD_SHOW_HTTP, b);
    }

    public static void setHaopingShow(boolean show) {
        SpUtil.putBoolean(SP_FILE_NAME, KEY_HAOPING_SHOW, show);
    }

    public static void setVideoShape(Anchor.Shape shape) {
        SpUtil.putString(SP_FILE_NAME, KEY_VIDEO_SHAPE, shape.name());
    }

    public static void setVideoSize(Anchor.Size size) {
        SpUtil.putString(SP_FILE_NAME, KEY_VIDEO_SIZE, size.name());
    }

    public static void setVideoBigSmall(Anchor.BigSmall bigSmall) {
        SpUtil.putString(SP_FILE_NAME, KEY_VIDEO_BIGSMALL, bigSmall.name());
    }

    public static void setVideoPosition(boolean b) {
        SpUtil.putBoolean(SP_FILE_NAME, KEY_VIDEO_POSITION, b);
    }
    public static boolean isVideoPosition() {
        return SpUtil.getBoolean(SP_FILE_NAME, KEY_VIDEO_POSITION, true);
    }


}
