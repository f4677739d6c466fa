/*
 * Persists and reads simple values in named SharedPreferences files, and applies a JSON remote
 * config onto the static fields of ConstantConfig. One eager instance is shared. Every accessor
 * reopens the named preference file through App.getContext(), so the application context must
 * exist before any call. Writes go through apply(), and reads return a fixed default when the key
 * is absent. parseConfig reads the top-level keys, then hands the nested ad object to parseTtAd.
 */
package com.solmetec.apps.dj99.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.util.JsonUtils;
import com.solmetec.apps.dj99.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemPrefrenceIO {

    private static final SystemPrefrenceIO ourInstance = new SystemPrefrenceIO();

    public static SystemPrefrenceIO getInstance() {
        return ourInstance;
    }

    private SystemPrefrenceIO() {
    }

    /**
     * The group names the preference file and the key names the entry. apply() updates the
     * in-memory copy at once and writes to disk in the background, so a read right after the call
     * already sees the new value.
     */
    public void writeString(String strConfigGroup, String strKey, String strValue) {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(strConfigGroup, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(strKey, strValue);
        editor.apply();
    }

    /**
     * Returns an empty string when the key is missing.
     */
    public String readString(String strConfigGroup, String strKey) {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(strConfigGroup, Context.MODE_PRIVATE);
        return sharedPreferences.getString(strKey, "");
    }

    public void writeInt(String strConfigGroup, String strKey, int nValue) {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(strConfigGroup, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(strKey, nValue);
        editor.apply();
    }

    /**
     * A missing key and a stored 0 both read back as 0, so callers cannot tell them apart.
     */
    public int readInt(String strConfigGroup, String strKey) {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(strConfigGroup, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(strKey, 0);
    }

    public void writeBool(String strConfigGroup, String strKey, boolean bValue) {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(strConfigGroup, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(strKey, bValue);
        editor.apply();
    }

    /**
     * A missing key reads as false, the same as a stored false.
     */
    public boolean getBool(String strConfigGroup, String strKey) {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(strConfigGroup, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(strKey, false);
    }

    public void writeLong(String strConfigGroup, String strKey, long time) {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(strConfigGroup, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(strKey, time);
        editor.apply();
    }

    /**
     * A missing key reads as 0.
     */
    public long getLong(String strConfigGroup, String strKey) {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(strConfigGroup, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(strKey, 0);
    }

    /**
     * Null or empty input leaves every field unchanged, and so does malformed JSON, because the
     * JSONObject constructor throws before any assignment. The assignments run in order, so a
     * later JSONException keeps the earlier ones. For example, a config without an ad object still
     * updates BASE_URL, Max_Download_Times and Star_Interval; getJSONObject then throws and the
     * method returns silently.
     */
    public void parseConfig(String strValue) {
        if (StringUtils.isNullOrEmpty(strValue)) return;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(strValue);
            String server_url = JsonUtils.getString(jsonObject, "server");
            if (!StringUtils.isNullOrEmpty(server_url)) {
                // A server value S becomes S + /project/dj99/, so S must not already end with that
                // path or a slash that would double it.
                ConstantConfig.BASE_URL = server_url + "/project/dj99/";
            }

            // The third argument is the fallback passed to JsonUtils; it matches ConstantConfig's
            // initial values of 3 and 30.
            ConstantConfig.Max_Download_Times = JsonUtils.getInt(jsonObject, "max_down", 3);
            ConstantConfig.Star_Interval = JsonUtils.getInt(jsonObject, "star_inter", 30);

            parseTtAd(jsonObject.getJSONObject("ad"));

            System.out.println("get data success! " + server_url);
        } catch (JSONException e) {
            return;
        }
    }

    /**
     * Copies each ad setting from the ad object into ConstantConfig. The third argument of every
     * JsonUtils call is that setting's fallback.
     */
    private void parseTtAd(JSONObject json) {
        if (json == null) return;

        ConstantConfig.AD_ENABLE = JsonUtils.getBoolean(json, "enable", true);
        ConstantConfig.SPLASH_ENABLE = JsonUtils.getBoolean(json, "splash", true);
        ConstantConfig.BANNER_ENABLE = JsonUtils.getBoolean(json, "banner", true);
        ConstantConfig.INSERT_ENABLE = JsonUtils.getBoolean(json, "insert", true);
        ConstantConfig.BEGIN_INSERT_ENABLE = JsonUtils.getBoolean(json, "insert_beg", true);
        ConstantConfig.INSERT_INTERVAL = JsonUtils.getInt(json, "ins_interval", 60);
        ConstantConfig.VIDEO_ENABLE = JsonUtils.getBoolean(json, "video", true);
        ConstantConfig.PLAY_SKIP = JsonUtils.getInt(json, "skip", 0);
        ConstantConfig.VIDEO_CNT = JsonUtils.getInt(json, "vcnt", 6);
        // The fallback passed here is 60, not the field's initial -1.
        ConstantConfig.nBackInterval = JsonUtils.getInt(json, "background", 60);

        ConstantConfig.nSplashMix = JsonUtils.getInt(json, "splash_mix", 100);
        ConstantConfig.nInsertMix = JsonUtils.getInt(json, "insert_mix", 100);
        ConstantConfig.nVideoMix = JsonUtils.getInt(json, "video_mix", 100);
    }
}
