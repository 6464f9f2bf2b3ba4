/*
 * Payload-free request with operation 0, and its getSignal override only delegates to the
 * BaseSignal frame builder.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class GetLoidSignal extends BaseSignal {
    public GetLoidSignal() {
        super(0, Command.getLoidRequest);
    }

    @Override
    public byte[] getSignal() {
        return super.getSignal();
    }
}
