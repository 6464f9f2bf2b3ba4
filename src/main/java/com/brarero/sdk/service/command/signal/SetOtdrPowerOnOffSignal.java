package com.brarero.sdk.service.command.signal;

public class SetOtdrPowerOnOffSignal extends BaseSignal {
    public static final byte ON = 0x00;
    public static final byte OFF = 0x01;

    public SetOtdrPowerOnOffSignal(byte option) {
        super(1, (byte) 0xf0);
        setReserved(new byte[]{option, 0x00, 0x00, 0x00});
    }
}
