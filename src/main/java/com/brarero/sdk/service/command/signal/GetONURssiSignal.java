/*
 * Request with operation 0, no payload and zero reserved bytes.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class GetONURssiSignal extends BaseSignal {
    public GetONURssiSignal() {
        super(0, Command.getRssiRequest);
    }
}
