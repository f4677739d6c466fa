/*
 * Stand-in for the GDT ad SDK, written for this project: an interstitial ad that never has an ad.
 * loadAD answers onNoAD on the main thread (posted, after the call returns) unless destroyed
 * first; isValid is always false and show, close show and hide nothing.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private static final int NO_AD = 1;

    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    /** No video is ever played, so the video settings are not kept. */
    public void setVideoOption(VideoOption videoOption) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(NO_AD, "no ad: the ad service is a stand-in"));
            }
        });
    }

    public boolean isValid() {
        return false;
    }

    public void show() {
    }

    public void close() {
    }

    /** Drops an answer still pending, so a destroyed ad calls its listener no more. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
