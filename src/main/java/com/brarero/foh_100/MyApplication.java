package com.brarero.foh_100;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;
import com.blankj.utilcode.util.Utils;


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
    }

    public int getPonMode() {
        return ponMode;
    }

    public void setPonMode(int ponMode) {
        this.ponMode = ponMode;
    }
}
