/*
 * Shows toasts from any thread by posting to a Handler on the main looper, created along with the
 * eager singleton. The application context comes from utilcode's Utils.getApp.
 */
package com.brarero.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * 提示（任何线程都可调用，在主线程显示）
 */
public class ToastUtil {
    private static final ToastUtil instance = new ToastUtil();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ToastUtil getInstance() {
        return instance;
    }

    public void toastShowS(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public void toastShowL(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private void show(final String msg, final int duration) {
        // post returns at once, so the toast appears only after the main thread handles this
        // message.
        main.post(() -> Toast.makeText(Utils.getApp(), msg, duration).show());
    }
}
