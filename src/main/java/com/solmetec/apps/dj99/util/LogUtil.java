package com.solmetec.apps.dj99.util;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.network.URL_TYPE;
import com.solmetec.apps.dj99.network.UrlMgr;

import cz.msebera.android.httpclient.Header;

/**
 * Tells the server that a song was played, downloaded, shared or made a favourite.
 */
public class LogUtil {

    /**
     * type is one of the E_LOG_ types. The server only counts the action, so its answer is not
     * read.
     */
    public static void log(URL_TYPE type, long rid) {
        HttpUtil.post(App.getContext(), UrlMgr.logUrl(type, rid), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                System.out.println("log fail!!!");
            }
        });
    }
}
