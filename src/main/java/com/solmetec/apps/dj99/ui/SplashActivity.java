/*
 * Shows the launch screen and gates entry to MainActivity behind a privacy consent dialog, a
 * notification-permission prompt and an optional splash ad. The steps run in this order:
 * checkPrivacy, then checkNotificationEnable, then a delayed message to mSplashHandler for the ad
 * or to mHandler for the main screen. onResume picks the chain up again after the user returns
 * from a policy page, from the notification settings or from an ad click. Three handlers carry the
 * timed steps, and the static toNext flag lets MainActivity start at most once per onCreate,
 * whichever route fires first. The ad callbacks set gdtAdShow and gdtAdClick, which decide whether
 * the timeout, the dismiss callback or onResume leaves the screen.
 */
package com.solmetec.apps.dj99.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.config.SystemPrefrenceIO;
import com.solmetec.apps.dj99.service.NotificationUtil;
import com.solmetec.apps.dj99.ui.main.MainActivity;
import com.solmetec.apps.dj99.ui.mine.PrivacyActivity;
import com.solmetec.apps.dj99.ui.mine.UserPrivacyActivity;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class SplashActivity extends Activity implements SplashADListener {
    /**
     * The handlers never read msg.what and act on any message, so these codes only label the
     * sends.
     */
    private static final int MSG_GO_MAIN = 1;
    private static final int MSG_GO_SPLASH_AD = 2;
    /**
     * The delay between finishing the notification step and starting either the ad fetch or the
     * move to the main screen.
     */
    private static final int AD_TIME_OUT = 1500; // 1.5s
    private static final int TT_TIME_OUT = 3500;
    private Handler mHandler;
    private Handler mGdtHandler;
    private Handler mSplashHandler;
    private FrameLayout splashContainer;
    private SplashAD gdtSplash;
    private AlertDialog mPrivacyDialog;
    private AlertDialog mNotiSettingDialog;
    /**
     * Static flags that survive the activity being recreated. onResume consumes them to re-run a
     * step after the user comes back from another screen.
     */
    private static Boolean bCheckPrivacy = false;
    private static Boolean bCheckNotication = false;
    // 标志位，logo和开屏广告只能跳转一次，不知哪个走的快哪个后跳转
    private static boolean toNext = false;

    /**
     * Set once the ad becomes visible; while it is true, the 5 s ad timeout in mGdtHandler does
     * nothing.
     */
    private boolean gdtAdShow;
    /**
     * Set when the ad is tapped; onADDismissed then holds back and onResume moves on instead.
     */
    private boolean gdtAdClick;
    /**
     * Records that an ad request was made; onADLoaded shows the ad only when this is set.
     */
    private boolean bGdtReq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Main route. It cancels the pending ad timeout, then starts MainActivity unless the
        // intent carries fromMain or another route already moved on. In every case the splash
        // finishes.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mGdtHandler != null) {
                    mGdtHandler.removeCallbacksAndMessages(null);
                }

                Intent intent = getIntent();
                boolean fromMain = intent.getBooleanExtra("fromMain", false);
                if (!fromMain) {
                    if (!toNext) {
                        toNext = true;
                        if (bGdtReq) {
                            if (gdtSplash != null) {
                                gdtSplash = null;
                            }
                        }
                        Intent intentMain = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intentMain);
                    }
                }
                finish();
            }
        };

        // Ad timeout. If the ad never appeared, it cancels the main-route message and leaves
        // directly. If the ad is showing, it does nothing, leaving onADDismissed or onResume to
        // move on.
        mGdtHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!gdtAdShow) {
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    if (!toNext) {
                        toNext = true;
                        Intent intentMain = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intentMain);
                        finish();
                    }
                }
            }
        };

        // Only starts the ad fetch, which delays the ad request by AD_TIME_OUT after the
        // notification step.
        mSplashHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                fetchSplashAD();
            }
        };

        splashContainer = findViewById(R.id.splash_container);

        // Reset on every creation, because the static toNext would otherwise keep its value from
        // an earlier splash in the same process.
        toNext = false;
        gdtAdShow = false;
        gdtAdClick = false;
        bGdtReq = false;

        // check privacy
        checkPrivacy();
    }

    private void checkPrivacy() {
        // check privacy
        if (!SystemPrefrenceIO.getInstance().getBool("StrCtDj99ConfigGroup", "b_dj99_privacy_check")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            // Not cancelable, so the back key cannot skip the consent choice.
            builder.setCancelable(false);
            builder.setTitle("重要提示");
            String strInfo = "";
            // The text prefix depends on the build channel; both branches end in a blank line
            // before the two link lines.
            if (App.getChannel().equalsIgnoreCase("vivo")) {
                String vivoTip = "我们重视保护您的个人隐私。我们会依法合规使用或分享IMEI、IMSI、设备MAC地址、软件安装列表等信息，请认真阅读我们的隐私政策。";
                strInfo = vivoTip + "\n\n";
            } else {
                strInfo = "个人隐私信息非常重要，请您务必仔细阅读隐私政策，了解个人信息的使用情况。\n\n";
            }
            strInfo +=
                      ">>>查看：隐私协议<<<"
                    + "\n\n"
                    + ">>>查看：用户协议<<<";
            SpannableString sp = new SpannableString(strInfo);

            // indexOf finds each link label in the assembled text. Adding 7, the label's length in
            // chars, makes the span cover exactly the label, without the arrows around it.
            int nStart = strInfo.indexOf("查看：隐私协议");// 长度为7
            int nEnd = nStart + 7;
            ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.seg_high_color)); // 指定部分文字颜色

            sp.setSpan(fcs, nStart, nEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // Opening a policy page closes the dialog but sets bCheckPrivacy, so onResume rebuilds
            // and shows the dialog when the user comes back.
            ClickableSpan privacy = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SplashActivity.this, PrivacyActivity.class);
                    startActivity(intent);

                    preventDismissDialog(true); //防关闭
                    mPrivacyDialog.dismiss();

                    bCheckPrivacy = true;
                }
            };
            sp.setSpan(privacy, nStart, nEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


            nStart = strInfo.indexOf("查看：用户协议");// 长度为7
            nEnd = nStart + 7;
            sp.setSpan(fcs, nStart, nEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan userpri = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SplashActivity.this, UserPrivacyActivity.class);
                    startActivity(intent);

                    preventDismissDialog(true); //防关闭
                    mPrivacyDialog.dismiss();

                    bCheckPrivacy = true;
                }
            };
            sp.setSpan(userpri, nStart, nEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            Linkify.addLinks(sp, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

            builder.setMessage(sp);

            builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Consent is saved before initApp, so the app initialises only after agreement
                    // and the dialog never appears again.
                    SystemPrefrenceIO.getInstance().writeBool("StrCtDj99ConfigGroup", "b_dj99_privacy_check", true);
                    App.getInst().initApp();

                    preventDismissDialog(true); //防关闭
                    mPrivacyDialog.dismiss();

                    checkNotificationEnable(SplashActivity.this);
                }
            });
            builder.setNegativeButton("拒绝并退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    App.getInst().exitApp(); //退出整个应用
                }
            });

            mPrivacyDialog = builder.create();
            mPrivacyDialog.show();

            //响应点击事件
            TextView msg = mPrivacyDialog.findViewById(android.R.id.message);
            msg.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            App.getInst().initApp();
            checkNotificationEnable(SplashActivity.this);
        }
    }

    /*
    防止AlertDialog关闭 使用dismiss()方法或者xml文件中button的dismiss方式的话，
    是通过dialog.dismiss()来实现的。
    让点击按钮dialog 不消失的解决方案，可以通过切换 mShowing 的状态来实现。
     */
    // AlertDialog防关闭
    private void preventDismissDialog(boolean dismiss) {
        // Writes Dialog's private mShowing field by reflection, looking two superclasses above the
        // dialog's class. Any failure, such as the field not being found, is swallowed and leaves
        // the dialog unchanged. Callers pass true just before dismiss(), so dismiss sees the
        // dialog as showing.
        if (mPrivacyDialog == null) {
            return;
        }
        try {
            Field field = mPrivacyDialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);

            field.set(mPrivacyDialog, dismiss);
        } catch (Exception e) {

        }
    }

    private void checkNotificationEnable(Activity context) {
        // When notifications are off, a dialog offers to open the settings. Choosing settings
        // hands the next step to onResume; Cancel or backing out hands it to the cancel listener.
        if (!NotificationUtil.isNotificationEnable(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setTitle("重要：后台播放功能需要您打开通知权限~");
            builder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bCheckNotication = true;
                    // dismiss rather than cancel, so the cancel listener does not also schedule
                    // the next step; onResume does that once the user returns.
                    dialog.dismiss();
                    NotificationUtil.openNotificationSettings(context);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining goes on as backing out does: the cancel listener schedules the
                    // next step.
                    dialog.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (ConstantConfig.AD_ENABLE && ConstantConfig.SPLASH_ENABLE) {
                        mSplashHandler.sendEmptyMessageDelayed(MSG_GO_SPLASH_AD, AD_TIME_OUT);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
                    }
                }
            });
            // Cancelable, so back or an outside tap triggers onCancel and the flow continues.
            builder.setCancelable(true);

            mNotiSettingDialog = builder.create();
            mNotiSettingDialog.show();
        } else {
            // Same branch as the cancel listener and onResume: with ads enabled, the fetch starts
            // after 1.5 s; otherwise the main route fires after 1.5 s.
            if (ConstantConfig.AD_ENABLE && ConstantConfig.SPLASH_ENABLE) {
                mSplashHandler.sendEmptyMessageDelayed(MSG_GO_SPLASH_AD, AD_TIME_OUT);
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each flag is cleared when it is consumed, so a later resume does not repeat the step.
        if (bCheckPrivacy) {
            bCheckPrivacy = false;
            checkPrivacy();
        }
        // After an ad click, the user returns here from the ad's target, and the splash moves on
        // from this point instead of from onADDismissed.
        if (gdtAdClick) {
            toNextActivity();
            gdtAdClick = false;
        }
        if (bCheckNotication) {
            bCheckNotication = false;
            if (ConstantConfig.AD_ENABLE && ConstantConfig.SPLASH_ENABLE) {
                mSplashHandler.sendEmptyMessageDelayed(MSG_GO_SPLASH_AD, AD_TIME_OUT);
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A step still pending when the user leaves the splash screen is dropped with it.
        mHandler.removeCallbacksAndMessages(null);
        mGdtHandler.removeCallbacksAndMessages(null);
        mSplashHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 跳转到主页面
     */
    private void toNextActivity() {

        // Guard shared with both handlers: once any route has started MainActivity, later calls
        // return without doing anything, not even finish().
        if (toNext) {
            return;
        }

        // Cancels both pending routes, so neither fires after this method has left the screen.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mGdtHandler != null) {
            mGdtHandler.removeCallbacksAndMessages(null);
        }

        Intent intent = getIntent();
        boolean fromMain = intent.getBooleanExtra("fromMain", false);
        // With fromMain true, MainActivity is not started and toNext stays false; the splash only
        // finishes.
        if (!fromMain) {
            toNext = true;
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }
        finish();
    }

    private void fetchSplashAD() {
        if (!ConstantConfig.AD_ENABLE || !ConstantConfig.SPLASH_ENABLE) {
            // Config off: go to the main screen after 1 s.
            mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, 1000);
            return;
        }

        // initGdtAd's result decides whether an ad is requested; on false, the main route runs
        // after 1 s.
        if (App.getInst().initGdtAd()) {
            fetchGdtSplash(this, splashContainer, "YOUR_GDT_SPLASH_POS_ID", this);
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, 1000);
        }
    }

    /**
     * 拉取广点通开屏广告
     */
    private void fetchGdtSplash(Activity activity, ViewGroup adContainer, String posId, SplashADListener adListener) {
        // Set before the request, because onADLoaded shows the ad only when this flag is true.
        bGdtReq = true;
        // 参数：activity，posid，广点通广告监听接口，最大拉取广告等待时间
        gdtSplash = new SplashAD(activity, posId, adListener, 5 * 1000);
        // Loads the ad without displaying it; onADLoaded displays it in splashContainer.
        gdtSplash.fetchAdOnly();

        // Timeout matching the SDK's 5 s fetch limit; if no ad has appeared by then, mGdtHandler
        // leaves the screen.
        mGdtHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, 5 * 1000);
    }

    @Override
    public void onADPresent() {
        Log.i("GDTSplash", "ad present");
        MobclickAgent.onEvent(this, "GDTSplash", "show");
        // Marks the ad as visible, which turns the 5 s timeout into a no-op.
        gdtAdShow = true;
    }

    @Override
    public void onADClicked() {
        Log.i("GDTSplash", "ad click");
        // Recorded so that onADDismissed does not navigate; onResume does so once the user
        // returns.
        gdtAdClick = true;
        MobclickAgent.onEvent(this, "GDTSplash", "click");
    }

    @Override
    public void onADDismissed() {
        Log.i("GDTSplash", "ad dismiss");
        // 广告结束，点击过广告时由onResume负责跳转
        if (!gdtAdClick) {
            // Also cancels both handlers, so the pending timeout cannot fire after leaving.
            toNextActivity();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i("Splash--info", "gdt noad");
        // Sends the SDK's error message and code as an analytics event before falling back.
        MobclickAgent.onEvent(this, "GDT_Splash_Error", adError.getErrorMsg() + "---" + adError.getErrorCode());
        // 无广告，跳转主页面
        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, 1 * 1000);
    }

    @Override
    public void onADExposure() {
        Log.i("GDTSplash", "ad exposure");
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("GDTSplash", "ad tick");
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        Log.i("GDTSplash", "ad loaded");
        // 广告加载完毕后展示
        if (gdtSplash != null) {
            // Shows the ad only if it belongs to a request made from this screen; otherwise the
            // loaded ad is ignored.
            if (bGdtReq) {
                gdtSplash.showAd(splashContainer);
            }
        }
    }
}
