/*
 * Payload-free request with operation 1 and the message type byte 0xfa given directly.
 */
package com.brarero.sdk.service.command.signal;

public class GetOnlyOtdrCalulationResultDataSignal extends BaseSignal {
    public GetOnlyOtdrCalulationResultDataSignal() {
        super(1, (byte) 0xfa);
    }
}
