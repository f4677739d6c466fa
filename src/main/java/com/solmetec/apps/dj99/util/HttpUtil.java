package com.solmetec.apps.dj99.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmetec.apps.dj99.network.UrlMgr;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * One shared AsyncHttpClient. Every request is a POST whose body is UrlMgr.getPostValue() (auth,
 * channel, version) as JSON.
 */
public class HttpUtil {

    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * headers may be null. The handler's callbacks come on the looper of the thread that created
     * it, the main thread for the app's callers.
     */
    public static void post(Context context, String url, Header[] headers, AsyncHttpResponseHandler responseHandler) {
        StringEntity entity = new StringEntity(UrlMgr.getPostValue(), "UTF-8");
        client.post(context, url, headers, entity, "application/json", responseHandler);
    }
}
