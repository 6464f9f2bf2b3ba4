package com.brarero.sdk.service.command.signal;

public class SetOtdrPowerSignal extends BaseSignal {
    private byte ponMode;

    public SetOtdrPowerSignal(byte ponMode) {
        super(1, (byte) 0xf0);
        this.ponMode = ponMode;
        setReserved(new byte[]{ponMode, 0x00, 0x00, 0x00});
    }
}
