package com.brarero.sdk.service.command.signal;

public class SetOtdrPowerSignal extends BaseSignal {
    private byte ponMode;

    public SetOtdrPowerSignal(byte ponMode) {
        super(1, (byte) 0xf0);
    }
}
