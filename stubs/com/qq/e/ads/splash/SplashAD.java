/*
 * Stand-in for the GDT ad SDK, written for this project: a splash ad that never has an ad.
 * Fetching answers onNoAD on the main thread (posted, after the call returns); nothing is shown.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private static final int NO_AD = 1;

    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAdOnly() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(NO_AD, "no ad: the ad service is a stand-in"));
            }
        });
    }

    /**
     * Shows nothing: there is never a loaded ad.
     */
    public void showAd(ViewGroup container) {
    }
}
