/*
 * Request with operation 1 that puts the action byte, START or STOP, in the first reserved byte
 * and carries no payload.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class NewOtdrOnOffSignal extends BaseSignal {
    public static final byte START = 0x16;
    public static final byte STOP = 0x17;

    public NewOtdrOnOffSignal(byte action) {
        super(1, Command.newOtdrOnOFFRequest);
        setReserved(new byte[]{action, 0x00, 0x00, 0x00});
    }
}
