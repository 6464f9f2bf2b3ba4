/*
 * Skips frame building, so getSignal returns the caller's byte array as given, with no header,
 * length or CRC added.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class TestSignal extends BaseSignal {
    private byte[] bytes;
    public TestSignal(byte[] bytes) {
        super(0, Command.getCardInfoRequest);
        this.bytes=bytes;
    }

    @Override
    public byte[] getSignal() {
        return bytes;

    }

}
