package com.brarero.sdk.service.command.signal;

public class GetOtdrResultRawDataSignal extends BaseSignal {
    public GetOtdrResultRawDataSignal() {
        super(1, (byte) 0xf6);
    }
}
