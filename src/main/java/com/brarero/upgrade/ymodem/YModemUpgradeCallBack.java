/*
 * Receives YModem.send's events: startConnect, startSend, sendProgress percents, then sendFinish
 * or onFail.
 */
package com.brarero.upgrade.ymodem;

/**
 * YModem 发送进度
 */
public interface YModemUpgradeCallBack {
    void startConnect();

    void startSend();

    void sendProgress(int percent);

    void sendFinish();

    void onFail(String error);
}
