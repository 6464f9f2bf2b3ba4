/*
 * Payload-free request that uses operation 1 and the default zero reserved bytes.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class GetOtdrResultRawDataSignal extends BaseSignal {
    public GetOtdrResultRawDataSignal() {
        super(1, Command.getOtdrResultRawDataRequest);
    }
}
