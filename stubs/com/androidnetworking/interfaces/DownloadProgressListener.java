// Stand-in for Fast Android Networking (com.androidnetworking; no registry serves it): only the
// members this app calls. A download is a real HTTP(S) GET on a worker thread, listeners on the
// main thread.
package com.androidnetworking.interfaces;

/** Bytes downloaded so far. */
public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
