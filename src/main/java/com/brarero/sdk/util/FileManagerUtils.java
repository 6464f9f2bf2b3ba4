package com.brarero.sdk.util;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * The app's folders: its external files folder, and the log folder LogcatHelper writes.
 */
public class FileManagerUtils {

    public static String getOurFileRootPath() {
        return Utils.getApp().getExternalFilesDir(null).getPath();
    }

    /** Deletes the saved logs; true when none is left. */
    public static boolean clearLog() {
        File[] logs = LogcatHelper.getLogDir(Utils.getApp()).listFiles();
        boolean deleted = true;
        if (logs != null) {
            for (File log : logs) {
                deleted &= log.delete();
            }
        }
        return deleted;
    }
}
