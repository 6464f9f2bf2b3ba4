package com.brarero.sdk.service.command.signal;

public class GetONURssiSignal extends BaseSignal {
    public GetONURssiSignal() {
        super(0, (byte) 0x02);
    }
}
