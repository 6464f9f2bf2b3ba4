package com.brarero.foh_100;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The application: gives the static utilities their context and keeps the tester's PON mode
 * (0 = GPON, else EPON).
 */
public class MyApplication extends Application {
    private static MyApplication myApplication;
    private int ponMode;

    public static MyApplication getMyApplication() {
        return myApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
        Utils.init(this);
        AndroidNetworking.initialize(this);
        copyReportPage();
    }

    /** The report page (assets pdf/pdf.html) where PdfActivity loads it: external files, pdf/. */
    private void copyReportPage() {
        File page = new File(getExternalFilesDir(""), "pdf/pdf.html");
        page.getParentFile().mkdirs();
        try (InputStream in = getAssets().open("pdf/pdf.html"); OutputStream out = new FileOutputStream(page)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getPonMode() {
        return ponMode;
    }

    public void setPonMode(int ponMode) {
        this.ponMode = ponMode;
    }
}
