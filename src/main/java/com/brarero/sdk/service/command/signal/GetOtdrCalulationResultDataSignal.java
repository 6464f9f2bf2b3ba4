package com.brarero.sdk.service.command.signal;

public class GetOtdrCalulationResultDataSignal extends BaseSignal {

    public GetOtdrCalulationResultDataSignal() {
        super(1, (byte) 0xf8);
    }
}
