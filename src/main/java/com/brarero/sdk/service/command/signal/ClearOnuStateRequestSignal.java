package com.brarero.sdk.service.command.signal;

public class ClearOnuStateRequestSignal extends BaseSignal {
    private byte ponMode = 0;

    public ClearOnuStateRequestSignal() {
        super(1, (byte) 0x12);
        setData(new byte[]{ponMode});
    }
}
