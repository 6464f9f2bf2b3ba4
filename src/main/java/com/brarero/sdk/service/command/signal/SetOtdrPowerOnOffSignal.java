/*
 * Operation-1 request whose first reserved byte is the option, ON as 0x00 or OFF as 0x01, and no
 * payload follows.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class SetOtdrPowerOnOffSignal extends BaseSignal {
    public static final byte ON = 0x00;
    public static final byte OFF = 0x01;

    public SetOtdrPowerOnOffSignal(byte option) {
        super(1, Command.setOtdrPowerRequest);
        setReserved(new byte[]{option, 0x00, 0x00, 0x00});
    }
}
