/*
 * Operation-1 request that places the given ponMode byte in the first of four reserved bytes and
 * has no payload.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class SetOtdrPowerSignal extends BaseSignal {
    private byte ponMode;

    public SetOtdrPowerSignal(byte ponMode) {
        super(1, Command.setOtdrPowerRequest);
        this.ponMode = ponMode;
        setReserved(new byte[]{ponMode, 0x00, 0x00, 0x00});
    }
}
