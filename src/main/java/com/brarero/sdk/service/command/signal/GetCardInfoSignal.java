package com.brarero.sdk.service.command.signal;

public class GetCardInfoSignal extends BaseSignal {
    public GetCardInfoSignal() {
        super(0, (byte) 0x09);
    }
}
