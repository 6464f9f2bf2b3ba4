/*
 * Request with operation 0 that sends the module type in the first reserved byte, leaves the other
 * three zero and has no payload.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class GetOpticalModuleInfoRequestSignal extends BaseSignal {

    public GetOpticalModuleInfoRequestSignal(byte moudleType) {
        super(0, Command.getOpticalModuleInfoReq);
        setReserved(new byte[]{moudleType, 0x00, 0x00, 0x00});
    }
}
