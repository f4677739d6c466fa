/*
 * Returns the screen size in pixels from the context's resource display metrics, read afresh on
 * every call.
 */
package com.solmetec.apps.dj99.util;

import android.content.Context;

public class DisplayUtil {

    /**
     * Screen width in px.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in px.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
