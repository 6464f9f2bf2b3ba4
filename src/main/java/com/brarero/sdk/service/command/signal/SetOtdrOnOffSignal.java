package com.brarero.sdk.service.command.signal;

public class SetOtdrOnOffSignal extends BaseSignal {
    public static final byte START = 0x16;
    public static final byte STOP = 0x17;

    public SetOtdrOnOffSignal(byte action) {
        super(1, (byte) 0xf4);
        setReserved(new byte[]{action, 0x00, 0x00, 0x00});
    }
}
