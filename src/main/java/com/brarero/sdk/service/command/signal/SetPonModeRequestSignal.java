/*
 * Operation-1 request whose single payload byte is the PON mode, which makes the length byte 10
 * with the default reserved bytes.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class SetPonModeRequestSignal extends BaseSignal {
    private byte ponMode;

    public SetPonModeRequestSignal(byte ponMode) {
        super(1, Command.setPonModeRequest);
        this.ponMode = ponMode;
        setData(new byte[]{ponMode});
    }
}
