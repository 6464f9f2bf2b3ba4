/*
 * Keeps at most one ProgressDialog in a shared singleton. Showing a dialog or a failure toast
 * first asks dismiss to clear the old dialog. The dismissal runs as a post to the main looper.
 */
package com.brarero.otdr.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The one waiting dialog of the OTDR screens; dismiss may be called from any thread.
 */
public class TipDialogUtil {
    private static final TipDialogUtil instance = new TipDialogUtil();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The dialog last shown, or null; the posted dismiss resets it to null.
     */
    private ProgressDialog dialog;

    public static TipDialogUtil getInstance() {
        return instance;
    }

    public void tipShowLoading(Activity activity, String msg) {
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        // Not cancelable, so the user cannot close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void tipShowFail(Activity activity, String msg) {
        dismiss();
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    public void dismiss() {
        // Posting lets dismiss be called from any thread, because the dialog may only be touched
        // on the main thread.
        main.post(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        });
    }
}
