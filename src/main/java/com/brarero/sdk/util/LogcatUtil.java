/*
 * Logs under one tag. d turns a Throwable into its full stack trace and any other value, null
 * included, into String.valueOf text.
 */
package com.brarero.sdk.util;

import android.util.Log;

/**
 * 日志
 */
public class LogcatUtil {
    private static final String TAG = "brarero";

    public static void d(Object o) {
        Log.d(TAG, o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o));
    }

    public static void e(String s) {
        Log.e(TAG, String.valueOf(s));
    }
}
