/*
 * Passes the UI side's Messenger to the service; the value is private, fixed at construction and
 * read through getUiMessenger.
 */
package com.brarero.sdk.service.serviceread;

import android.os.Messenger;

/**
 * 告诉服务界面的 Messenger
 */
public class SetUiMessenger implements IServiceReadMsg {
    private Messenger uiMessenger;

    public SetUiMessenger(Messenger uiMessenger) {
        this.uiMessenger = uiMessenger;
    }

    public Messenger getUiMessenger() {
        return uiMessenger;
    }
}
