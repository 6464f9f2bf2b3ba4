package com.brarero.sdk.service.command.signal;

public class SetPonModeRequestSignal extends BaseSignal {
    private byte ponMode;

    public SetPonModeRequestSignal(byte ponMode) {
        super(1, (byte) 0x05);
        this.ponMode = ponMode;
        setData(new byte[]{ponMode});
    }
}
