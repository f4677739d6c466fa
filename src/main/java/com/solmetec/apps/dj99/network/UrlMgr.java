/*
 * Builds query.php URLs under ConstantConfig.BASE_URL, each chosen by an act parameter: getURL for
 * lists, hotkeys and config, searchURL for a keyword search, and logUrl for play, download, share
 * and favorite records. getPostValue gives a JSON string of client details: auth, isAr, channel,
 * version and a combined package name. Every method is static and keeps no state.
 */
package com.solmetec.apps.dj99.network;

import com.google.gson.Gson;
import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.config.ConstantConfig;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlMgr {

    public UrlMgr() {
    }

    /**
     * Types not handled here, such as the E_LOG_ types, return null. The id is used only by the
     * song and video lists, and list pages hold PAGE_SIZE (30) items each.
     */
    public static String getURL(URL_TYPE type, long id, int page) {
        String url = null;
        if (type == URL_TYPE.E_CATE_LIST) {
            url = ConstantConfig.BASE_URL + "query.php?act=clist";
        } else if (type == URL_TYPE.E_SONG_LIST) {
            // The song list sends the id as cid, while the video list sends it as id; page size
            // and page number go as pc and pn.
            url = ConstantConfig.BASE_URL + "query.php?act=alist&cid=" + id + "&pc=" + ConstantConfig.PAGE_SIZE + "&pn=" + page;
        } else if (type == URL_TYPE.E_VIDEO_LIST) {
            url = ConstantConfig.BASE_URL + "query.php?act=vlist&id=" + id + "&pn=" + page + "&pc=" + ConstantConfig.PAGE_SIZE;
        } else if (type == URL_TYPE.E_HOTKEY) {
            url = ConstantConfig.BASE_URL + "query.php?act=hotkey";
        } else if (type == URL_TYPE.E_CONFIG) {
            url = ConstantConfig.BASE_URL + "query.php?act=conf";
        } else if (type == URL_TYPE.E_HOT_LIST) {
            // The four rank lists differ only in the type value; for example, E_HOT_LIST with page
            // 2 gives BASE_URL + "query.php?act=rank&type=play&pc=30&pn=2".
            url = ConstantConfig.BASE_URL + "query.php?act=rank&type=play&pc=" + ConstantConfig.PAGE_SIZE + "&pn=" + page;
        } else if (type == URL_TYPE.E_DOWN_LIST) {
            url = ConstantConfig.BASE_URL + "query.php?act=rank&type=down&pc=" + ConstantConfig.PAGE_SIZE + "&pn=" + page;
        } else if (type == URL_TYPE.E_SHARE_LIST) {
            url = ConstantConfig.BASE_URL + "query.php?act=rank&type=share&pc=" + ConstantConfig.PAGE_SIZE + "&pn=" + page;
        } else if (type == URL_TYPE.E_FAVOR_LIST) {
            url = ConstantConfig.BASE_URL + "query.php?act=rank&type=favor&pc=" + ConstantConfig.PAGE_SIZE + "&pn=" + page;
        }
        return url;
    }

    public static String searchURL(String key,int page) {
        String url = "";
        try {
            // The key is URL-encoded as UTF-8, so "dj mix" becomes "dj+mix". Any exception,
            // including one from a null key, leaves the result as the empty string rather than
            // null.
            String enKey = URLEncoder.encode(key, "UTF-8");
            url = ConstantConfig.BASE_URL + "query.php?act=search" + "&key=" + enKey + "&pn=" + page + "&pc=" + ConstantConfig.PAGE_SIZE;
        } catch (Exception ex) {
        }

        return url;
    }

    /**
     * Only the four E_LOG_ types produce a URL, with rid as the record id; every other type gives
     * null, so callers must check before requesting.
     */
    public static String logUrl(URL_TYPE type, long rid) {
        String url = null;
        if (type == URL_TYPE.E_LOG_PLAY) {
            url = ConstantConfig.BASE_URL + "query.php?act=log&action=play&rid=" + rid;
        } else if (type == URL_TYPE.E_LOG_DOWN) {
            url = ConstantConfig.BASE_URL + "query.php?act=log&action=down&rid=" + rid;
        } else if (type == URL_TYPE.E_LOG_SHARE) {
            url = ConstantConfig.BASE_URL + "query.php?act=log&action=share&rid=" + rid;
        } else if (type == URL_TYPE.E_LOG_FAVOR) {
            url = ConstantConfig.BASE_URL + "query.php?act=log&action=favor&rid=" + rid;
        }

        return url;
    }

    public static String getPostValue() {
        Gson gson = new Gson();
        // Keys go into a HashMap, so their order in the JSON text is not fixed.
        Map map = new HashMap();
        String auth = "YOUR_AUTH_KEY";
        map.put("auth", auth);
        map.put("isAr", "1");
        map.put("channel", App.getChannel());
        map.put("ver", App.getVerName());
        // pkgName joins channel and version, so channel "abc" and version "1.2" give
        // "DJ99_abc_1.2".
        map.put("pkgName", "DJ99_" + App.getChannel() + "_" + App.getVerName());
        return gson.toJson(map);
    }

}
