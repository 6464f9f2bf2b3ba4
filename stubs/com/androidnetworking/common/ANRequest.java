// Stand-in for Fast Android Networking (com.androidnetworking; no registry serves it): only the
// members this app calls. A download is a real HTTP(S) GET on a worker thread, listeners on the
// main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A download of url into dirPath/fileName. */
public class ANRequest {
    private final DownloadBuilder builder;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AnalyticsListener analyticsListener;
    private DownloadProgressListener progressListener;

    ANRequest(DownloadBuilder builder) {
        this.builder = builder;
    }

    public ANRequest setAnalyticsListener(AnalyticsListener listener) {
        analyticsListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        new Thread(() -> {
            long start = System.currentTimeMillis();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(builder.url).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                long total = connection.getContentLengthLong(), done = 0;
                new File(builder.dirPath).mkdirs();
                File target = new File(builder.dirPath, builder.fileName);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long now = done;
                        if (progressListener != null) {
                            main.post(() -> progressListener.onProgress(now, Math.max(total, now)));
                        }
                    }
                }
                final long received = done;
                main.post(() -> {
                    if (analyticsListener != null) {
                        analyticsListener.onReceived(System.currentTimeMillis() - start, 0, received, false);
                    }
                    listener.onDownloadComplete();
                });
            } catch (IOException e) {
                main.post(() -> listener.onError(new ANError(e)));
            }
        }, "download").start();
    }

    public static class DownloadBuilder {
        final String url, dirPath, fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /**
         * The tag is ignored in this stub, unlike Fast Android Networking, which keeps it so that
         * requests can be cancelled by tag.
         */
        public DownloadBuilder setTag(Object tag) {
            return this;
        }

        /**
         * The priority is ignored here, while the library uses it to order queued requests.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
