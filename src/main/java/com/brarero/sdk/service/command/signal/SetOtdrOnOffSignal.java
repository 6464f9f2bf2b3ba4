/*
 * Builds an operation-1 request that carries the START or STOP action byte as the first reserved
 * byte, with no data payload.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class SetOtdrOnOffSignal extends BaseSignal {
    public static final byte START = 0x16;
    public static final byte STOP = 0x17;

    public SetOtdrOnOffSignal(byte action) {
        super(1, Command.setOtdrOnOFFRequest);
        setReserved(new byte[]{action, 0x00, 0x00, 0x00});
    }
}
