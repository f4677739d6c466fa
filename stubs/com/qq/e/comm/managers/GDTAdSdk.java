/*
 * Stand-in for the GDT ad SDK, written for this project: an ad service that has no ads, so it
 * has nothing to set up.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {

    public static void init(Context context, String appId) {
        // no ad network to reach: every load answers "no ad"
    }
}
