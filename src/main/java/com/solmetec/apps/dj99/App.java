/*
 * Application entry point for the main process, which prepares storage folders, image loading,
 * saved downloads and remote configuration, and tracks activities to tell foreground from
 * background. Deferred work (analytics, the ad SDK and a per-minute timer) starts only from
 * initApp, once the privacy flag in preferences is set. When the app comes back to the foreground,
 * the lifecycle callbacks may request an interstitial ad. The ad listener methods then reset the
 * shared flags mInsertClose, bGdtReq, bGdtAdClick and insertAdActivity so that another ad can be
 * requested. Static helpers expose the app instance, image display options, a lazily built video
 * cache proxy and a sleep timer for audio.
 */
package com.solmetec.apps.dj99;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.danikula.videocache.HttpProxyCacheServer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.config.SystemPrefrenceIO;
import com.solmetec.apps.dj99.database.DatabaseMgr;
import com.solmetec.apps.dj99.database.DownAudio;
import com.solmetec.apps.dj99.download.AudioDownMgr;
import com.solmetec.apps.dj99.model.AudioPlayMode;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.DownStatus;
import com.solmetec.apps.dj99.model.MsgEvent;
import com.solmetec.apps.dj99.model.NotifyType;
import com.solmetec.apps.dj99.network.URL_TYPE;
import com.solmetec.apps.dj99.network.UrlMgr;
import com.solmetec.apps.dj99.player.QqxAudioPlayer;
import com.solmetec.apps.dj99.ui.main.MainActivity;
import com.solmetec.apps.dj99.util.CTFileNameGenerator;
import com.solmetec.apps.dj99.util.FileUtils;
import com.solmetec.apps.dj99.util.HttpUtil;
import com.solmetec.apps.dj99.util.ProcessUtils;
import com.solmetec.apps.dj99.util.StringUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class App extends MultiDexApplication implements UnifiedInterstitialADListener {

    public static final String TAG = "qqOperaApp";

    /**
     * Both values are captured on whichever thread first loads this class; the no-argument Handler
     * binds to that thread's looper, and getMainThreadID relies on that thread being the main one.
     */
    static private Handler mainThreadHandler = new Handler();
    static private long mainThreadID = Thread.currentThread().getId();
    /**
     * Set only in onCreate of the main process, so getInst and getContext return null in other
     * processes or before onCreate runs.
     */
    private static App instance = null;


    /**
     * Read by the use timer and by the sleep timer in scheduleAudioStop, which post work to its UI
     * thread; the sleep timer dereferences it without a null check, so it must be set by the time
     * that timer fires.
     */
    public MainActivity appMainActivity;

    /**
     * These are zero unless assigned; isPad falls back to the size class alone while either one is
     * zero.
     */
    static private int screenWidth;
    static private int screenHeight;

    public static int getScreenWidth() {
        return screenWidth;
    }
    public static int getScreenHeight() {
        return screenHeight;
    }

    private static String strVerName;
    private static String strChannel;
    private static String strUmengKey;

    private Activity insertAdActivity;

    public static String getVerName() {
        return strVerName;
    }

    /**
     * Falls back to "bbk" when the manifest metadata had no channel entry or onCreate has not read
     * it yet.
     */
    public static String getChannel() {
        if(strChannel != null) return strChannel;
        return "bbk";
    }

    public static long getMainThreadID() {
        return mainThreadID;
    }

    /**
     * Built on the first getProxy call and then reused, so all callers share one cache server.
     */
    private static HttpProxyCacheServer proxyServer;

    /**
     * At most one pending sleep timer exists, because scheduleAudioStop cancels the old one before
     * creating another.
     */
    private static Timer audioTimer;
    private static Timer useIntervalTimmer;


    /**
     * Both option sets are created in initImageLoder and stay null until onCreate has run.
     */
    private static DisplayImageOptions mResCoverOptions;
    private static DisplayImageOptions mCoverOptions;

    public static DisplayImageOptions getResCoverOption() {
        return mResCoverOptions;
    }

    public static DisplayImageOptions getCoverOption() {
        return mCoverOptions;
    }

    public static App getInst() {
        return instance;
    }
    static public App getContext() {
        return instance;
    }

    public Context appContext() {
        return this.getApplicationContext();
    }

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes of memory cache for decoded images.
     */
    private static final int MEMORY_CACHE_SIZE = 50 * 1024 * 1024;
    private static final int POOL_SIZE = 3;
    private static boolean ttAdInit = false;
    private static boolean ttAdIniting = false;
    private static boolean gdtAdInit = false;
    /**
     * Latches after the first full initApp, so later calls do not start another use timer.
     */
    private static boolean mAppHasInit=false;

    /**
     * Reads the configuration through instance, so it needs onCreate to have run.
     */
    public static Boolean isPad() {
        int isXLarge = ((instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) ? 1 : 0;
        int isLarge = ((instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) ? 1 : 0;
        if (isLarge != 0 || isXLarge != 0) {
            return true;
        }
        // otherwise treat a 4:3 screen as a tablet
        if(App.screenWidth != 0 && App.screenHeight != 0) {
            // Height over width. For example, 768x1024 gives 1024/768 = 1.333, which is within 0.1
            // of 4:3, so the device counts as a tablet. 1080x1920 gives 1.78, so it does not. A
            // landscape 1024x768 gives 0.75 and also fails.
            double ratio = ((double)screenHeight)/((double)screenWidth);
            return Math.abs(ratio - 1.3333333333333333) < 0.1;
        }
        return false;
    }

    /**
     * Starts at zero and isForeground starts true, so the first activity start at launch posts no
     * foreground event and shows no ad.
     */
    private int activityCount = 0;
    private boolean isForeground = true;
    /**
     * Activities in creation order, with destroyed ones removed; the last entry is the newest live
     * activity, which curActivity and showInsertAd use.
     */
    private List<Activity> mCreatedActivity = new ArrayList<>();

    public boolean isForeground() {
        return isForeground;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Any other process returns here, so instance and all static state stay unset there.
        if(!ProcessUtils.isMainProcess(this))
            return;

        instance = this;
        // The image loader is set up before anything else, so the display options exist before any
        // screen asks for them.
        initImageLoder();

        // LitePal is initialized before initDownTask, which reads saved downloads through
        // DatabaseMgr.
        LitePal.initialize(this);
        initDownTask();


        // Download, video cache and audio cache folders hang off the app's external files
        // directory; getProxy later reads videoCachePath.
        ConstantConfig.savePath = this.getExternalFilesDir(null).getAbsolutePath()+"/dj99down";
        FileUtils.mkdir(ConstantConfig.savePath);

        ConstantConfig.videoCachePath = this.getExternalFilesDir(null).getAbsolutePath()+"/dj99videocache";
        FileUtils.mkdir(ConstantConfig.videoCachePath);

        ConstantConfig.audioCachePath = this.getExternalFilesDir(null).getAbsolutePath()+"/dj99audiocache";
        FileUtils.mkdir(ConstantConfig.audioCachePath);

        // No ad is in flight at start. Setting Cur_Insert_time to now means a foreground return
        // within INSERT_INTERVAL seconds of launch shows no ad.
        bGdtAdClick = false;
        bGdtReq = false;
        mInsertClose = true;
        ConstantConfig.Cur_Insert_time = System.currentTimeMillis();

        // The config cached on the last run is parsed first, so its settings apply before the
        // network request below returns or if it fails.
        String strConfig = SystemPrefrenceIO.getInstance().readString("StrCtDj99ConfigGroup", "StwGlJp27ZqffdbXZY");
        if (!StringUtils.isNullOrEmpty(strConfig)) {
            SystemPrefrenceIO.getInstance().parseConfig(strConfig);
        }
        // nVip is read after the cached config is parsed; initGdtAd refuses to start ads when it
        // equals 1.
        ConstantConfig.nVip = SystemPrefrenceIO.getInstance().readInt("StrCtDj99ConfigGroup", ConstantConfig.VIP_KEY);

        String strVerName = "";
        try {
            strVerName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        // The local variable shadows the static field, so this.strVerName is needed to reach the
        // static. It stays empty if the package lookup failed.
        this.strVerName = strVerName;

        try {
            ApplicationInfo appi = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(),
                            PackageManager.GET_META_DATA);

            if(appi != null) {

                if (appi.metaData != null) {

                    strChannel = (String)(appi.metaData.get("UMENG_CHANNEL"));
                    // preInit runs here with the manifest key and channel, while the full
                    // UMConfigure.init waits for initApp and the privacy flag.
                    strUmengKey = appi.metaData.get("UMENG_APPKEY").toString();
                    UMConfigure.preInit(App.getContext(), strUmengKey, strChannel);
                }

            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Fetches fresh config asynchronously. On success the body replaces the cached copy and is
        // parsed again; on failure the cached copy from above stays in force.
        HttpUtil.post(this, UrlMgr.getURL(URL_TYPE.E_CONFIG, 0L, 0), null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String strData = new String(bytes);
                if (!StringUtils.isNullOrEmpty(strData)) {
                    SystemPrefrenceIO.getInstance().writeString("StrCtDj99ConfigGroup",
                            "StwGlJp27ZqffdbXZY", strData);
                    SystemPrefrenceIO.getInstance().parseConfig(strData);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                System.out.println("get data fail!!!");
            }
        });


        registerActivityLifecycleCallbacks();

        AudioPlaylist.getInstance().getPlaylist();
    }

    /**
     * Downloads that are not finished are re-queued in the paused state, so nothing restarts
     * downloading by itself at launch.
     */
    private void initDownTask() {
        List<DownAudio> downingAudio = DatabaseMgr.getInstance().downAudios(false);
        if(downingAudio != null && downingAudio.size() > 0) {
            AudioDownMgr.getInstance().addTasks(downingAudio, DownStatus.E_DOWN_PAUSE);
        }
    }

    private void initImageLoder() {
        String strImgDir = this.getExternalCacheDir().getAbsolutePath()+"/image_cache/";
        FileUtils.mkdir(strImgDir);

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
        // Three loader threads at priority NORM_PRIORITY - 2 = 3, an unbounded disk cache in the
        // app cache folder, and MD5-hashed file names.
        builder.threadPoolSize(POOL_SIZE).threadPriority(Thread.NORM_PRIORITY -2)
                .memoryCacheSize(MEMORY_CACHE_SIZE).denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(new File(strImgDir))).diskCacheFileNameGenerator(new Md5FileNameGenerator());


        ImageLoader.getInstance().init(builder.build());

        // Both option sets show the round placeholder for an empty URI and while loading, and
        // cache in memory and on disk.
        mCoverOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.placeholder_play_round)
                .showImageOnLoading(R.mipmap.placeholder_play_round)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();

        mResCoverOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.placeholder_play_round)
                .showImageOnLoading(R.mipmap.placeholder_play_round)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * A no-op until the privacy flag is set, and it runs only once per process because of
     * mAppHasInit.
     */
    public void initApp() {

        if(!SystemPrefrenceIO.getInstance().getBool( "StrCtDj99ConfigGroup",
                "b_dj99_privacy_check")) {
            return;
        }


        if(!mAppHasInit) {
            initUmeng();
            initGdtAd();

            // every minute: count the use time and store the current play position
            useIntervalTimmer = new Timer();
            // The first tick comes 10 seconds after initApp and later ticks come every 60 seconds.
            // The stored counter it raises is what initGdtAd compares with PLAY_SKIP. For example,
            // if PLAY_SKIP were 3, the ad SDK could initialize on the first check after the third
            // tick.
            useIntervalTimmer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long nuse = SystemPrefrenceIO.getInstance().getLong( "StrCtDj99ConfigGroup",
                            "StsRv19LbmRyrgLwd");
                    SystemPrefrenceIO.getInstance().writeLong( "StrCtDj99ConfigGroup",
                            "StsRv19LbmRyrgLwd", nuse+1);

                    // The timer runs on its own thread, so the player is read and the play
                    // position saved on the main activity's UI thread.
                    if(App.getInst().appMainActivity != null) {
                        App.getInst().appMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(QqxAudioPlayer.getInstance().isPlaying()) {
                                    AudioPlaylist.getInstance().setCurPlayTime(QqxAudioPlayer.getInstance().current(), QqxAudioPlayer.getInstance().duration());
                                }
                            }
                        });
                    }
                }
            }, 10*1000, 1*60*1000);
            mAppHasInit=true;
        }
    }

    private void initUmeng() {
                UMConfigure.init(App.getContext(), strUmengKey, strChannel, UMConfigure.DEVICE_TYPE_PHONE, null);
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * mInsertClose is true while no interstitial is loading or showing; showInsertAd requests a
     * new one only then. bGdtAdClick records a click on the current ad.
     */
    private boolean bGdtAdClick;
    private boolean bGdtReq;
    private boolean mInsertClose;
    /**
     * Returns whether the ad SDK is ready. The privacy flag must be set, the user must not be VIP,
     * ads must be enabled and the use counter must reach PLAY_SKIP. Once it succeeds, gdtAdInit
     * latches and later calls return true at once.
     */
    public boolean initGdtAd() {

        if(!SystemPrefrenceIO.getInstance().getBool( "StrCtDj99ConfigGroup",
                "b_dj99_privacy_check")) {
            return false;
        }

        // The VIP check comes before the gdtAdInit latch, so a user who becomes VIP gets false
        // even after the SDK was initialized.
        if(1 == ConstantConfig.nVip) {
            return false;
        }

        if(gdtAdInit)
            return true;

        long nuse = SystemPrefrenceIO.getInstance().getLong( "StrCtDj99ConfigGroup",
                "StsRv19LbmRyrgLwd");

        if(ConstantConfig.AD_ENABLE && nuse >= ConstantConfig.PLAY_SKIP) {
            GDTAdSdk.init(this.getContext(), "YOUR_GDT_APP_ID");
            gdtAdInit = true;
            bGdtAdClick = false;
        }

        return gdtAdInit;
    }

    /**
     * Finishes every tracked activity, then kills the process 500 ms later so the finish calls can
     * be handled first.
     */
    public void exitApp() {
        for(int i = 0; i < mCreatedActivity.size(); i ++) {
            mCreatedActivity.get(i).finish();
        }

        // The no-argument Handler binds to the calling thread's looper, so this must be called
        // from a thread that has one, such as the main thread.
        Handler mHandler=new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }, 500);
    }

    private UnifiedInterstitialAD mGdtAd;
    /**
     * Starts an asynchronous load. The ad appears only when onRenderSuccess fires, and any failure
     * or close callback sets mInsertClose back to true.
     */
    private void showGdtInsert(Activity activity) {
        Log.i("Insert Ad: ", "show gdt");
        bGdtReq = true;
        mInsertClose = false;
        // A click recorded since the last ad makes this call clear that flag and return without
        // loading.
        if(bGdtAdClick) {
            bGdtAdClick = false;
            return;
        }

        // The previous ad object is closed and destroyed before it is replaced, so only one is
        // held at a time.
        if(mGdtAd != null) {

            mGdtAd.close();
            mGdtAd.destroy();
        }

        mGdtAd = new UnifiedInterstitialAD(activity, "YOUR_GDT_INSERT_POS_ID", this);

        VideoOption videoOption = new VideoOption.Builder()
                .build();

        mGdtAd.setVideoOption(videoOption);
        mGdtAd.setMinVideoDuration(0);
        mGdtAd.setMaxVideoDuration(20);

        mGdtAd.loadAD();


    }

    /**
     * Only a forced call proceeds. It targets the newest live activity and loads an ad only when
     * none is in flight.
     */
    public void showInsertAd(boolean bForceshow) {

        if(!bForceshow)
            return;

        if(mCreatedActivity != null && mCreatedActivity.size() > 0) {
            insertAdActivity = mCreatedActivity.get(mCreatedActivity.size()-1);
            Log.i("Insert Ad: ", "begin show");
            bGdtReq = false;
            if(mInsertClose) {
                showGdtInsert(insertAdActivity);
            }
        }
    }

    /**
     * Created and destroyed activities drive mCreatedActivity. Started and stopped activities
     * drive activityCount, isForeground and the EventBus foreground and background events.
     */
    private void registerActivityLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mCreatedActivity.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // activityCount counts starts minus stops. It drops to 0 only when the last
                // visible activity stops, which marks the move to the background.
                activityCount += 1;
                if (!isForeground) {
                    isForeground = true;
                    EventBus.getDefault().post(new MsgEvent(NotifyType.E_FOREGROUND, "Enter forground!"));

                    // An ad is tried only if nBackInterval is not -1, ads and interstitials are
                    // enabled and initGdtAd succeeds. Every other branch clears insertAdActivity.
                    if(ConstantConfig.nBackInterval != -1) {
                        if(ConstantConfig.AD_ENABLE && ConstantConfig.INSERT_ENABLE && App.getInst().initGdtAd()) {
                            long curTime = System.currentTimeMillis();
                            // INSERT_INTERVAL is in seconds. For example, with 60 and the last ad
                            // at time T, a return at T+45 s shows nothing, while a return at T+75
                            // s shows an ad and moves Cur_Insert_time to T+75 s.
                            if(curTime - ConstantConfig.Cur_Insert_time >= 1000*ConstantConfig.INSERT_INTERVAL) {
                                showInsertAd(true);
                                ConstantConfig.Cur_Insert_time = curTime;
                            }else {
                                insertAdActivity = null;
                            }
                        }else {
                            insertAdActivity = null;
                        }
                    }else {
                        insertAdActivity = null;
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount -= 1;
                // The background event is posted only when the count reaches exactly zero, after
                // the last started activity stops.
                if (activityCount == 0) {
                    isForeground = false;
                    EventBus.getDefault().post(new MsgEvent(NotifyType.E_BACKGROUND, "Enter background!"));
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mCreatedActivity.remove(activity);
            }
        });
    }

    /**
     * Returns the most recently created activity that is not yet destroyed, or null when none
     * exist.
     */
    public Activity curActivity() {

        if(mCreatedActivity != null && mCreatedActivity.size() > 0) {
            return mCreatedActivity.get(mCreatedActivity.size()-1);
        }
        return null;
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i("GDTAd", "error noad");
        // Nothing was loaded, so the ad state is reset and the error message and code are sent as
        // an analytics event.
        mInsertClose = true;
        MobclickAgent.onEvent( App.this.getContext(), "GDT_Insert_Error", adError.getErrorMsg() + "---" + adError.getErrorCode());
        insertAdActivity = null;
        bGdtAdClick = false;
        mInsertClose = true;
        bGdtReq = false;
    }

    @Override
    public void onRenderSuccess() {
        Log.i("GDTAd", "render success");

        // The ad is shown only if it is still valid after rendering.
        if(mGdtAd != null && mGdtAd.isValid()) {
            mGdtAd.show();
            MobclickAgent.onEvent( App.this.getContext(), "GDT_Insert", "show");
        }
    }

    @Override
    public void onADClicked() {
        Log.i("GDTAd", "click");
        // The click flag makes the next showGdtInsert call skip one load, unless onADClosed clears
        // the flag first.
        bGdtAdClick = true;
        MobclickAgent.onEvent( App.this.getContext(), "GDT_Insert", "click");
    }

    @Override
    public void onADExposure() {
        Log.i("GDTAd", "exposure");
    }

    @Override
    public void onRenderFail() {
        Log.i("GDTAd", "render fail");
        mInsertClose = true;
        MobclickAgent.onEvent( App.this.getContext(), "GDT_Insert_Error", "rend fail");
        insertAdActivity = null;
        bGdtAdClick = false;
        mInsertClose = true;
        bGdtReq = false;
    }

    @Override
    public void onADReceive() {
        Log.i("GDTAd", "receive!");
    }

    @Override
    public void onVideoCached() {
        Log.i("GDTAd", "video cache");
    }

    @Override
    public void onADOpened() {
        Log.i("GDTAd", "ad open");
    }

    @Override
    public void onADLeftApplication() {
        Log.i("GDTAd", "left app");

    }

    /**
     * Closing resets the same flags as the failure paths, so the next foreground return can
     * request a new ad.
     */
    @Override
    public void onADClosed() {
        Log.i("GDTAd", "ad close");
        insertAdActivity = null;
        bGdtAdClick = false;
        mInsertClose = true;
        bGdtReq = false;
    }

    /**
     * The context's application context must be this App. The first call builds the server over
     * videoCachePath, so onCreate must have set that path.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        App app = (App) context.getApplicationContext();
        return proxyServer == null ? (proxyServer = app.newProxy()) : proxyServer;
    }

    /**
     * The cache keeps at most 50 files in the video cache folder, named by CTFileNameGenerator.
     */
    private HttpProxyCacheServer newProxy() {
        File saveDir = new File(ConstantConfig.videoCachePath);
        return new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(saveDir)
                .maxCacheFilesCount(50)
                .fileNameGenerator(new CTFileNameGenerator())
                .build();
    }

    /**
     * Any pending stop is cancelled first. With false the method only cancels; with true it
     * schedules a stop after a delay chosen by the current mode's ordinal.
     */
    public static void scheduleAudioStop(boolean bAble) {
        if(audioTimer != null) {
            audioTimer.cancel();
            audioTimer = null;
        }

        if(bAble) {
            audioTimer = new Timer();
            TimerTask task = new TimerTask(){
                public void run() {
                    // This runs on the timer thread, so the mode reset and the pause are posted to
                    // the main activity's UI thread.
                    App.getInst().appMainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConstantConfig.CurrentAudioMode = AudioPlayMode.E_NO_RULE;
                            App.getInst().appMainActivity.pause();
                        }
                    });
                }
            };

            // Ordinal to delay: 1 is 5 minutes, 2 is 10, 3 is 15, 4 is 30 (30*60*1000 = 1,800,000
            // ms), 5 is 60, 6 is 90, 7 is 120 and 8 is 180. Ordinal 0 and any ordinal not listed
            // keep a delay of 0, so the stop fires at once.
            int nTime = ConstantConfig.CurrentAudioMode.ordinal();
            long delay = 0;
            switch(nTime) {
                case 0:
                    delay = 0;
                    break;
                case 1:
                    delay = 5*60*1000;
                    break;
                case 2:
                    delay = 10*60*1000;
                    break;
                case 3:
                    delay = 15*60*1000;
                    break;
                case 4:
                    delay = 30*60*1000;
                    break;
                case 5:
                    delay = 60*60*1000;
                    break;
                case 6:
                    delay = 90*60*1000;
                    break;
                case 7:
                    delay = 120*60*1000;
                    break;
                case 8:
                    delay = 180*60*1000;
                    break;
            }

            audioTimer.schedule(task, delay);
        }
    }

}
