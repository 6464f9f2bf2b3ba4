/*
 * Request with operation 1, no payload and the default four zero reserved bytes.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class GetOtdrCalulationResultDataSignal extends BaseSignal {

    public GetOtdrCalulationResultDataSignal() {
        super(1, Command.getOtdrCalulationResultDataRequest);
    }
}
