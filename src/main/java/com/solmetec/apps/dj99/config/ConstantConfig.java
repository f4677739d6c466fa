/*
 * Holds the app's shared settings as static fields: preference keys, storage paths, the server
 * base URL, paging size, download and rating limits, ad switches, ad unit ids and notification
 * action strings. The non-final fields act as process-wide mutable state.
 * SystemPrefrenceIO.parseConfig overwrites the server URL, the download and star limits and the ad
 * switches from a JSON config. Code that reads them before that parse sees the defaults written
 * here.
 */
package com.solmetec.apps.dj99.config;

import android.os.Environment;

import com.solmetec.apps.dj99.model.AudioPlayMode;

public class ConstantConfig {
    public final static String STR_FIRST_USE_TIME_KEY = "StrDj99FirstUseTimeKey";
    public final static String STR_USE_TIME_KEY = "StrDj99UseTimeKey";
    public final static String STR_CUR_PLAY_TIME_KEY = "StrDj99CurPlayTimeKey";
    public final static String STR_PAGE_INDEX_KEY = "StrDj99PageIndexKey";
    public final static String STR_CONFIG_KEY = "StrCtDj99ConfigKEY";
    public final static String STR_CONFIG_GROUP = "StrCtDj99ConfigGroup";

    /**
     * Resolved once, when the class is first loaded, so it holds the external storage path as it
     * was at that moment.
     */
    public final static String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String savePath;
    /**
     * Replaced by parseConfig with the configured server value followed by /project/dj99/ when the
     * config carries a non-empty server value; otherwise the previous value stays.
     */
    public static String BASE_URL = "https://www.server.example/project/dj99/";
    public static String audioCachePath;
    public static String videoCachePath;
    public final static int PAGE_SIZE = 30;
    public static long Cur_Insert_time = 0;

    public static String VIP_KEY = "COM_SOLMETEC_DJ99_VIP_KEY";
    public static int nVip = 0;
    public static AudioPlayMode CurrentAudioMode = AudioPlayMode.E_NO_RULE;
    public static boolean showCopyTips = false;
    public final static String PROD_APP = "Dj99_";
    /**
     * Per-date download cap checked by DownRecordMgr.canDownload. With 3, a fourth request for the
     * same date is refused. parseConfig reassigns it from max_down, passing 3 as the fallback.
     */
    public static int Max_Download_Times = 3;

    /**
     * Reassigned by parseConfig from star_inter, passing 30 as the fallback.
     */
    public static int Star_Interval = 30;
    public static String STR_HAVE_STAR_KEY = "StrDj99HaveStarKey";
    public static String STR_SHOW_STAR_COMMENT_TIMES_KEY = "StrDj99ShowStarCommentTimesKey";

    /**
     * Boxed Boolean switches. parseTtAd assigns each one from the ad JSON object, passing true as
     * the fallback.
     */
    public static  Boolean AD_ENABLE = true;
    public static  Boolean SPLASH_ENABLE = true;
    public static  Boolean INSERT_ENABLE = true;
    public static  Boolean BEGIN_INSERT_ENABLE = true;
    public static  Boolean BANNER_ENABLE = true;
    public static  int INSERT_INTERVAL = 60;
    public static  Boolean VIDEO_ENABLE = true;
    public static  int PLAY_SKIP = 0;
    public static  int VIDEO_CNT = 6;
    public static  int DCurCnt = 0;
    /**
     * Starts at -1 here, but parseTtAd passes 60, not -1, as its fallback for the background key.
     */
    public static  int nBackInterval = -1;   // 后台开屏间隔 分钟 >0 可以使用

    // 概率
    public static  int nSplashMix = 100;
    public static  int nVideoMix = 100;
    public static  int nInsertMix = 100;

    public static String STR_YOUNG_MODE_OPEN_KEY = "StrDj99YoungModOpenKey";

    public final static String STR_PRIVACY_CHECK_KEY = "b_dj99_privacy_check";

    public final static String STR_PACKAGE_ID = "com.solmetec.apps.dj99";
    // 通知栏操作
    public final static String PAUSE_NOTIFY = "pause_NOTIFY";
    public final static String CLOSE_NOTIFY = "close_NOTIFY";
    public final static String NEXT_NOTIFY = "next_NOTIFY";
    public final static String PREV_NOTIFY = "prev_NOTIFY";
    public final static String PLAY_NOTIFY = "play_NOTIFY";
    public final static String FAVOR_NOTIFY = "favor_NOTIFY";

    public static int NOTIFICATION_ID = 112;


    // 腾讯广点通Gdt
    public final static String gdt_app_id = "YOUR_GDT_APP_ID";
    public final static String gdt_banner_id = "";
    public final static String gdt_insert_id = "YOUR_GDT_INSERT_ID";
    public final static String gdt_video_id = "YOUR_GDT_VIDEO_ID";
    public final static String gdt_splash_id = "YOUR_GDT_SPLASH_ID";

    // 字节头条tt
    public final static String tt_app_id = "YOUR_TT_APP_ID";
    public final static String tt_banner_id = "";
    public final static String tt_insert_id = "YOUR_TT_INSERT_ID";
    public final static String tt_video_id = "YOUR_TT_VIDEO_ID";
    public final static String tt_splash_id = "YOUR_TT_SPLASH_ID";

}
