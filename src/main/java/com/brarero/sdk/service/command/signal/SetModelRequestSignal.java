/*
 * Request with operation 0, no payload and four zero reserved bytes.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class SetModelRequestSignal extends BaseSignal {
    public SetModelRequestSignal() {
        super(0, Command.setModelRequest);
    }
}
