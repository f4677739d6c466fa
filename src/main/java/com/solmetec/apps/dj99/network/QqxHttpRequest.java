/*
 * Posts one request to a URL and hands the JSON result to listener callbacks on the main thread,
 * through the App's main-thread Handler. asyncPost stores the URL, listeners and flags in fields
 * and calls getData. getData may first read a cached copy under CATEGORY_HTTP, keyed by the URL,
 * and then posts over HTTP unless a fresh cache hit is allowed to end the request. A successful
 * response is parsed, delivered to the remote listener and written back to the cache; a failure or
 * unparsable body goes to the error listener. The response callbacks read the fields when they
 * run, so one instance should carry one request at a time.
 */
package com.solmetec.apps.dj99.network;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.util.HttpRequestListener;
import com.solmetec.apps.dj99.util.HttpUtil;
import com.solmetec.apps.dj99.util.cache.CacheCategoryNames;
import com.solmetec.apps.dj99.util.cache.CacheMgr;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class QqxHttpRequest {
    private static String TAG = "QqxHttpRequest";

    private String _strUrl;

    private HttpRequestListener.CacheListener<JSONObject> _cacheListener;

    private HttpRequestListener.RemoteListener<JSONObject> _remoteListener;

    private HttpRequestListener.ErrorListener _errorListener;

    /**
     * When true the cache is not read, though a successful response is still written to it.
     */
    private boolean _skipCache;

    /**
     * When true, a cache entry that is not yet out of time ends the request after the cache
     * callback. Otherwise the network request follows, and the caller may get both a cache and a
     * remote callback.
     */
    private boolean _cacheReturn;

    /**
     * When true, a successful response is neither delivered nor cached.
     */
    private boolean _cancelRequest = false;

    private Handler _handler;

    public QqxHttpRequest() {
        _handler = App.getInst().getMainThreadHandler();
    }


    public void asyncPost(String url, HttpRequestListener.CacheListener<JSONObject> cacheListener, boolean cacheReturn,
                          HttpRequestListener.RemoteListener<JSONObject> remoteListener, HttpRequestListener.ErrorListener errorListener, boolean skipcache) {
        _strUrl = url;
        _cacheListener = cacheListener;
        _remoteListener = remoteListener;
        _errorListener = errorListener;
        _skipCache = skipcache;
        _cacheReturn = cacheReturn;

        getData();
    }

    /**
     * The return value only reports whether a cache listener was there to post to; the callback
     * itself runs later on the main thread, not inside this call.
     */
    private boolean cacheHandler(final JSONObject data) {
        if (_cacheListener != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _cacheListener.onCacheResult(data);
                }
            });

            return true;
        }

        return false;
    }


    private void remoteHandler(final JSONObject data) {
        if (_remoteListener != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _remoteListener.onRemoteResult(data);
                }
            });
        }
    }


    private void errorHandler() {
        if (_errorListener != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _errorListener.onError();
                }
            });
        }
    }

    /**
     * The cache is read synchronously on the caller's thread, and only when a cache listener
     * exists to receive it. A cached entry that fails to parse is logged and the request goes on
     * to the network.
     */
    private void getData() {
        if (!_skipCache && _cacheListener != null) {
            byte[] ret = CacheMgr.getInstance().readBytes(CacheCategoryNames.CATEGORY_HTTP, _strUrl);

            if (ret != null) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(ret));
                    cacheHandler(jsonObject);

                    // The cache callback is already posted before freshness is checked, so stale
                    // data is still delivered while the network request refreshes it.
                    Boolean outOfTime = CacheMgr.getInstance().isOutOfTime(CacheCategoryNames.CATEGORY_HTTP, _strUrl);

                    if (_cacheReturn && !outOfTime) {
                        return;
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
        }

        HttpUtil.post(App.getInst(), _strUrl, null, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // A response that is not valid JSON reaches the error listener.
                    if (!_cancelRequest) {
                        // Parsing comes before both delivery and caching, so a body that is not
                        // JSON is never cached. The raw bytes are cached with 24 * 60 * 60 = 86400
                        // seconds of expiry.
                        JSONObject jsonObject = new JSONObject(new String(response));
                        remoteHandler(jsonObject);

                        //cache with expiry one day
                        CacheMgr.getInstance().cache(CacheCategoryNames.CATEGORY_HTTP, 24 * 60 * 60, 1, _strUrl, response);
                    }
                } catch (JSONException ex) {
                    errorHandler();
                }
            }

            // Transport failures and non-success statuses both reach the error listener; the
            // status and body are not passed on.
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                errorHandler();
            }
        });
    }
}
