// Stand-in for Fast Android Networking (com.androidnetworking; no registry serves it): only the
// members this app calls. A download is a real HTTP(S) GET on a worker thread, listeners on the
// main thread.
package com.androidnetworking.interfaces;

/** Time and bytes of a finished request. */
public interface AnalyticsListener {
    void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache);
}
