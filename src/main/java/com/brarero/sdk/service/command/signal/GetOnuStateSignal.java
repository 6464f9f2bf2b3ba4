/*
 * Request with operation 0 and no payload, and its getSignal override adds nothing to the base
 * frame.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class GetOnuStateSignal extends BaseSignal {

    public GetOnuStateSignal() {
        super(0, Command.getSnFlagRequest);
    }

    @Override
    public byte[] getSignal() {
        return super.getSignal();
    }
}
