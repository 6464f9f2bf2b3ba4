/*
 * Keeps one process-wide instance that runs a logcat child process filtered to this app's pid,
 * with its output redirected into a new time-stamped file. stop destroys that process. Both
 * methods are synchronized and keyed on the process field, so a start while one runs is ignored.
 */
package com.brarero.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies this app's logcat into a file of the log folder (getExternalFilesDir("log")) while
 * started.
 */
public class LogcatHelper {
    private static LogcatHelper instance;
    private final File logDir;
    private Process process;

    private LogcatHelper(Context context) {
        logDir = getLogDir(context);
    }

    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context when there is one, so the singleton does not hold an
            // Activity. Later calls reuse the first instance whatever context they pass.
            instance = new LogcatHelper(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return instance;
    }

    public static File getLogDir(Context context) {
        File dir = context.getExternalFilesDir("log");
        // getExternalFilesDir returns null when external storage is unavailable, so the folder
        // falls back to files/log in internal storage.
        return dir != null ? dir : new File(context.getFilesDir(), "log");
    }

    public synchronized void start() {
        if (process != null) {
            return;
        }
        logDir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log";
        try {
            process = new ProcessBuilder("logcat", "-v", "time", "--pid=" + android.os.Process.myPid())
                    .redirectErrorStream(true)
                    .redirectOutput(new File(logDir, name))
                    .start();
        } catch (IOException e) {
            // A failed start leaves process null, so a later start tries again.
            LogcatUtil.d(e);
        }
    }

    public synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
