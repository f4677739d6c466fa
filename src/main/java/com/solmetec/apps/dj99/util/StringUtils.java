package com.solmetec.apps.dj99.util;

import java.util.Locale;

public class StringUtils {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Seconds as "mm:ss", e.g. 125 gives "02:05". Minutes are not wrapped into hours.
     */
    public static String fromTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
