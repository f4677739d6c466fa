package com.solmetec.apps.dj99.util;

/**
 * Callbacks of QqxHttpRequest: the cached copy, the server's answer, and a failed request.
 */
public interface HttpRequestListener {

    interface CacheListener<T> {
        void onCacheResult(T result);
    }

    interface RemoteListener<T> {
        void onRemoteResult(T result);
    }

    interface ErrorListener {
        void onError();
    }
}
