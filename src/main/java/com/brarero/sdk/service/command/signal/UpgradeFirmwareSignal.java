package com.brarero.sdk.service.command.signal;

public class UpgradeFirmwareSignal extends BaseSignal {

    public UpgradeFirmwareSignal() {
        super(0, (byte) 0xfd);
    }
}
