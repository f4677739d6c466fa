/*
 * Stand-in for Fast Android Networking, written for this project: the end of a download,
 * delivered on the main thread.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
