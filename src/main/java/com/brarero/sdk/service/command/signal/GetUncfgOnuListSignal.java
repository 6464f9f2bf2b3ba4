package com.brarero.sdk.service.command.signal;

public class GetUncfgOnuListSignal extends BaseSignal {
    public GetUncfgOnuListSignal() {
        super(0, (byte) 0x16);
    }

    @Override
    public byte[] getSignal() {
        return super.getSignal();
    }
}
