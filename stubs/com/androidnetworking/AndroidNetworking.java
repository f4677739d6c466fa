/*
 * Stand-in for Fast Android Networking, written for this project: file downloads over
 * HttpURLConnection, each on a background thread, written to dirPath/fileName (through a
 * temporary file, so the name only appears once the file is whole). Progress, completion and
 * errors are delivered on the main thread. cancel and forceCancel stop the requests with that tag,
 * drop their partial file and deliver nothing more to their listeners.
 */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AndroidNetworking {
    /** Progress is reported at least every this many bytes, and once at the end. */
    private static final int PROGRESS_STEP = 64 * 1024;

    private static final List<DownloadRequest> running = new ArrayList<>();

    public static DownloadBuilder download(String url, String dirPath, String fileName) {
        return new DownloadBuilder(url, dirPath, fileName);
    }

    public static void cancel(Object tag) {
        synchronized (running) {
            for (DownloadRequest request : running) {
                if (tag.equals(request.tag)) {
                    request.cancelled = true;
                }
            }
        }
    }

    /**
     * Same as cancel: a request here is never queued, so there is nothing more to force.
     */
    public static void forceCancel(Object tag) {
        cancel(tag);
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;

        DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The priority is ignored in this stub; the library uses it to order requests waiting for
         * its threads.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }

    public static class DownloadRequest {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private final Object tag;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private DownloadProgressListener progressListener;
        private volatile boolean cancelled;

        DownloadRequest(DownloadBuilder builder) {
            url = builder.url;
            dirPath = builder.dirPath;
            fileName = builder.fileName;
            tag = builder.tag;
        }

        public DownloadRequest setDownloadProgressListener(DownloadProgressListener listener) {
            progressListener = listener;
            return this;
        }

        public void startDownload(final DownloadListener listener) {
            synchronized (running) {
                running.add(this);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        transfer(listener);
                    } finally {
                        synchronized (running) {
                            running.remove(DownloadRequest.this);
                        }
                    }
                }
            }, "download " + fileName).start();
        }

        private void transfer(final DownloadListener listener) {
            File dir = new File(dirPath);
            File part = null;
            HttpURLConnection conn = null;
            try {
                dir.mkdirs();
                part = File.createTempFile(fileName, ".part", dir);
                conn = (HttpURLConnection) new URL(url).openConnection();
                int code = conn.getResponseCode();
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                long total = conn.getContentLengthLong();
                long done = 0;
                long reported = 0;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while (!cancelled && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (done - reported >= PROGRESS_STEP) {
                            reported = done;
                            progress(done, total);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (cancelled) {
                    part.delete();
                    return;
                }
                progress(done, total);
                File file = new File(dir, fileName);
                file.delete();
                if (!part.renameTo(file)) {
                    throw new IOException("cannot move " + part + " to " + file);
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadComplete();
                    }
                });
            } catch (final IOException e) {
                if (part != null) {
                    part.delete();
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new ANError(e.getMessage(), e));
                    }
                });
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void progress(final long done, final long total) {
            if (progressListener == null) {
                return;
            }
            final DownloadProgressListener l = progressListener;
            deliver(new Runnable() {
                @Override
                public void run() {
                    l.onProgress(done, total);
                }
            });
        }

        /** Runs r on the main thread unless the request is cancelled by then. */
        private void deliver(final Runnable r) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        r.run();
                    }
                }
            });
        }
    }
}
