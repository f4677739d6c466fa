/*
 * Stand-in for Fast Android Networking, written for this project: a download's progress,
 * delivered on the main thread. totalBytes is -1 when the server sends no length.
 */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
