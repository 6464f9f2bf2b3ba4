// Stand-in for Fast Android Networking (com.androidnetworking; no registry serves it): only the
// members this app calls. A download is a real HTTP(S) GET on a worker thread, listeners on the
// main thread.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

/** Entry point: initialize once, then build requests. */
public class AndroidNetworking {
    private static Context context;

    public static void initialize(Context context) {
        AndroidNetworking.context = context.getApplicationContext();
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        if (context == null) {
            throw new IllegalStateException("AndroidNetworking.initialize was not called");
        }
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
