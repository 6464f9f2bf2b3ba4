// Stand-in for Fast Android Networking (com.androidnetworking; no registry serves it): only the
// members this app calls. A download is a real HTTP(S) GET on a worker thread, listeners on the
// main thread.
package com.androidnetworking.error;

/** Why a request failed. */
public class ANError extends Exception {
    public ANError(Throwable cause) {
        super(cause);
    }
}
