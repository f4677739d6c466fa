package com.solmetec.apps.dj99.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class KwDate {

    /**
     * Today's date as "yyyy-MM-dd", e.g. "2024-03-09", in the device's time zone.
     */
    public String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
