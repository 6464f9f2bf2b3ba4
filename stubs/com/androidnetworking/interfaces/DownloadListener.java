// Stand-in for Fast Android Networking (com.androidnetworking; no registry serves it): only the
// members this app calls. A download is a real HTTP(S) GET on a worker thread, listeners on the
// main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** The end of a download. */
public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError error);
}
