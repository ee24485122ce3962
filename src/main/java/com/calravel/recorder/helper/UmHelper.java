/*
 * Holds event keys as public static strings: the first block gives each event its snake_case key,
 * and the last block gives some of those keys a second name by copying the earlier fields.
 */
package com.calravel.recorder.helper;

public class UmHelper {
    /**
     * None of these fields is final, so any code can reassign a key at run time, and the aliases
     * below keep the value they copied when the class was initialized.
     */
    public static String mainToFunsVideoUpend = "main_to_funs_video_upend";
    public static String saveMusicCut = "save_music_cut";
    public static String saveMusicCutSuccess = "save_music_cut_success";
    public static String saveMusicCutRecogni = "save_music_cut_recogni";
    public static String saveMusicCutRecogniSuccessMusic = "save_music_cut_recogni_success_music";
    public static String saveMusicCutRecogniSuccessMain = "save_music_cut_recogni_success_main";

    public static String saveVideoEdit = "save_video_edit";
    public static String saveVideoEditSuccess = "save_video_edit_success";

    public static String settingHaoping = "setting_haoping";
    public static String dialogHaoping = "dialog_haoping";

    /**
     * Keys that begin with splash_; six of them, the four splash aliases and the two reward
     * aliases, are reused by name below.
     */
    public static String splashIn = "splash_in";
    public static String splashAdIn = "splash_ad_in";
    public static String splashGdAd = "splash_gd_ad";
    public static String splashCsjAd = "splash_csj_ad";
    public static String splashAdNo = "splash_ad_no";
    public static String splashAdNoPermission = "splash_ad_no_permission";
    public static String splashAdClick = "splash_ad_click";
    public static String splashRewardAd = "splash_reward_ad";
    public static String splashRewardNoAd = "splash_reward_no_ad";
    public static String splashRewardAdMain = "splash_reward_ad_main";
    public static String splashRewardAdMainIn = "splash_reward_ad_main_in";
    /**
     * Keys that begin with start_; both QUALITY_ aliases and every SETTING_ alias except
     * SETTING_COMMENT point at keys in this block.
     */
    public static String startUpRecord = "start_up_record";
    public static String startTransRecord = "start_trans_record";
    public static String startSetting = "start_setting";
    public static String startSettingPermission = "start_setting_permission";
    public static String startSettingHuazhi = "start_setting_huazhi";
    public static String startSettingWindow = "start_setting_window";
    public static String startSettingYaoyao = "start_setting_yaoyao";
    public static String startSettingAbout = "start_setting_about";
    public static String startSettingHuazhiSet1 = "start_setting_huazhi_set1";
    public static String startSettingHuazhiSet2 = "start_setting_huazhi_set2";
    public static String startSettingWindowAuthor = "start_setting_window_author";
    public static String startShare = "start_share";
    public static String startWorkDelete = "start_work_delete";
    public static String startWorkCut = "start_work_cut";
    public static String startWorkRename = "start_work_rename";
    public static String startWorkExport = "start_work_export";
    public static String mainToMain = "main_to_main";
    public static String mainToVideoCut = "main_to_video_cut";
    public static String mainToAudioTq = "main_to_audio_tq";
    public static String mainToAudioCut = "main_to_audio_cut";

    public static String mainToFunsVideoCut = "main_to_funs_video_cut";
    public static String mainToFunsVideoBreak = "main_to_funs_video_break";
    public static String mainToFunsVideoSpeed = "main_to_funs_video_speed";
    public static String mainToFunsVideoMusic = "main_to_funs_video_music";
    public static String mainToFunsVideoRecod = "main_to_funs_video_recod";
    public static String mainToFunsVideoCompress = "main_to_funs_video_compress";

    /**
     * The names the screens use, each for the key of the same event above.
     */
    public static String SPLASH_START = splashIn;
    /**
     * Static field initializers run in textual order, so each alias here reads a key already
     * assigned above; moving this block above the keys would leave the aliases null.
     */
    public static String SPLASH_AD_START = splashAdIn;
    public static String SPLASH_AD_CLICK = splashAdClick;
    public static String SPLASH_NO_AD = splashAdNo;
    /**
     * The two quality aliases map to the two numbered settings keys: QUALITY_RATIO to set1 and
     * QUALITY_BITS to set2.
     */
    public static String QUALITY_RATIO = startSettingHuazhiSet1;
    public static String QUALITY_BITS = startSettingHuazhiSet2;
    public static String SETTING_ANCHOR = startSettingWindowAuthor;
    public static String SETTING_QUALITY = startSettingHuazhi;
    public static String SETTING_WINDOW = startSettingWindow;
    public static String SETTING_SHAKE = startSettingYaoyao;
    public static String SETTING_ABOUT = startSettingAbout;
    /**
     * SETTING_COMMENT is the only settings alias whose key lies outside the start_ block; it holds
     * the same string as settingHaoping.
     */
    public static String SETTING_COMMENT = settingHaoping;
    /**
     * Example: REWARD_ERROR_CUT holds "splash_reward_no_ad", so logging through either name
     * records the same event key.
     */
    public static String REWARD_ERROR_CUT = splashRewardNoAd;
    public static String REWARD_COMPLETED = splashRewardAd;
    public static String D = saveMusicCutRecogni;
    public static String E = saveMusicCutRecogniSuccessMusic;
    public static String F = saveMusicCutRecogniSuccessMain;
    /**
     * The two music-cut aliases reuse the save keys from the first block, so the save and
     * save-success events each have two names.
     */
    public static String MUSIC_CUT_SAVE = saveMusicCut;
    public static String MUSIC_CUT_SAVE_SUCCESS = saveMusicCutSuccess;
}
