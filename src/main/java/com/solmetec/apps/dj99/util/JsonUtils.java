package com.solmetec.apps.dj99.util;

import org.json.JSONObject;

/**
 * Reads one value from a JSON object without throwing: a missing key gives the default.
 */
public class JsonUtils {

    /**
     * A missing key gives "".
     */
    public static String getString(JSONObject json, String key) {
        return json.optString(key, "");
    }

    public static int getInt(JSONObject json, String key, int nDefault) {
        return json.optInt(key, nDefault);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean bDefault) {
        return json.optBoolean(key, bDefault);
    }
}
