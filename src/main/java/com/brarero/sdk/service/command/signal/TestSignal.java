package com.brarero.sdk.service.command.signal;

public class TestSignal extends BaseSignal {
    private byte[] bytes;
    public TestSignal(byte[] bytes) {
        super(0, (byte) 0x09);
        this.bytes=bytes;
    }

    @Override
    public byte[] getSignal() {
        return bytes;

    }

}
