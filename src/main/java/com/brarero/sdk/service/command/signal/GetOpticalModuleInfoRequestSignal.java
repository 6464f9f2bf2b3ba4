package com.brarero.sdk.service.command.signal;

public class GetOpticalModuleInfoRequestSignal extends BaseSignal {

    public GetOpticalModuleInfoRequestSignal(byte moudleType) {
        super(0, (byte) 0x0b);
        setReserved(new byte[]{moudleType, 0x00, 0x00, 0x00});
    }
}
