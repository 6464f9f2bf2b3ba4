package com.brarero.sdk.service.command.signal;

public class GetOnuStateSignal extends BaseSignal {

    public GetOnuStateSignal() {
        super(0, (byte) 0x14);
    }

    @Override
    public byte[] getSignal() {
        return super.getSignal();
    }
}
