// Stand-in for MNProgressHUD's progress dialog (com.maning.mndialoglibrary; no registry serves it):
// only the members this app calls, on a horizontal android.app.ProgressDialog.
package com.maning.mndialoglibrary;

import android.app.ProgressDialog;
import android.content.Context;

/** A progress bar with a message. */
public class MProgressBarDialog {
    private final ProgressDialog dialog;

    private MProgressBarDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(false);
    }

    public void showProgress(int progress, String message) {
        dialog.setProgress(progress);
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setStyle(int style) {
            return this;
        }

        public MProgressBarDialog build() {
            return new MProgressBarDialog(context);
        }
    }
}
