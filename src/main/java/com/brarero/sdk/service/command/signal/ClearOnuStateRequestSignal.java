/*
 * Request with operation 1 whose one-byte payload is the ponMode field, which stays zero.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class ClearOnuStateRequestSignal extends BaseSignal {
    private byte ponMode = 0;

    public ClearOnuStateRequestSignal() {
        super(1, Command.clearSnRequest);
        setData(new byte[]{ponMode});
    }
}
